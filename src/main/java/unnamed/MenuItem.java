/*
 * Holds one long-press menu entry as an action string plus a string resource id, with a factory
 * method for each fixed entry.
 */
package unnamed;

import com.ralreno.oncon.R;

/**
 * 消息长按菜单的一项：动作名（ChatMessageActions 按它处理）和显示文字
 */
public class MenuItem {

    /**
     * MessagePopup hands this exact text to its listener when the entry is tapped, so changing the
     * text changes what the listener receives.
     */
    public String action;
    /**
     * A string resource id, shown through TextView.setText(int).
     */
    public int titleRes;

    public MenuItem(String action, int titleRes) {
        this.action = action;
        this.titleRes = titleRes;
    }

    /**
     * Each factory returns a new instance, so a caller can change its fields without affecting
     * other menus.
     */
    public static MenuItem copyItem() {
        return new MenuItem("Copy", R.string.msg_long_menu_copy);
    }

    public static MenuItem deleteItem() {
        return new MenuItem("Delete", R.string.delete);
    }

    public static MenuItem collectItem() {
        return new MenuItem("Coll", R.string.msg_menu_collect);
    }

    public static MenuItem repealItem() {
        return new MenuItem("Repeal", R.string.msg_menu_repeal);
    }

    public static MenuItem quoteItem() {
        return new MenuItem("Quoted", R.string.msg_menu_quote);
    }

    public static MenuItem transmitItem() {
        return new MenuItem("Transmit", R.string.msg_menu_transmit);
    }

    public static MenuItem translateItem() {
        return new MenuItem("Translation", R.string.msg_menu_translate);
    }

    public static MenuItem speechToTextItem() {
        return new MenuItem("Totxt", R.string.msg_menu_totxt);
    }

    /** 多选 */
    public static MenuItem chatOnlyItem() {
        return new MenuItem("CopyMore", R.string.msg_menu_more);
    }
}
