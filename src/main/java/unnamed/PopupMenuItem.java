/*
 * Describes one entry of the plus menu: a key string that the menu handler matches on and a string
 * resource id for its label. The three factories give the fixed entries.
 */
package unnamed;

import com.ralreno.oncon.R;

/**
 * 会话列表 "+" 菜单的一项：键（"CreateGroup"、"Scan"、"Conf"）和显示文字
 */
public class PopupMenuItem {

    public String key;
    public int titleRes;

    public PopupMenuItem(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }

    public static PopupMenuItem createGroup() {
        return new PopupMenuItem("CreateGroup", R.string.menu_create_group);
    }

    public static PopupMenuItem scan() {
        return new PopupMenuItem("Scan", R.string.menu_scan);
    }

    public static PopupMenuItem conf() {
        return new PopupMenuItem("Conf", R.string.menu_conf);
    }
}
