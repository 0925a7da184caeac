/*
 * Shows a dark vertical drop-down list of text entries under an anchor view. setItems rebuilds the
 * rows from PopupMenuItem titles and keys. A tap first dismisses the window and then reports the
 * key to menuItemListener, which is read at click time and so may be set before or after setItems.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏 "+" 弹出的竖向菜单，点一项后关闭并回调它的键
 */
public class MenuPopup extends PopupWindow {

    public interface MenuItemListener {
        void onItemSelected(String key);
    }

    public Activity activity;
    public LinearLayout itemsLayout;
    public MenuItemListener menuItemListener;

    public MenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.parseColor("#4C4C4C"));
        setContentView(itemsLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets PopupWindow react to outside touches; with outside
        // touch and focus turned on, a tap outside the menu or the back key closes it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setItems(List<PopupMenuItem> items) {
        // Clearing first means that calling setItems again replaces the rows rather than appending
        // to them.
        itemsLayout.removeAllViews();
        for (final PopupMenuItem item : items) {
            TextView tv = new TextView(activity);
            tv.setText(item.titleRes);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(15);
            // The padding is in raw pixels, while setTextSize(15) is in sp.
            tv.setPadding(40, 28, 60, 28);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (menuItemListener != null) {
                        menuItemListener.onItemSelected(item.key);
                    }
                }
            });
            itemsLayout.addView(tv);
        }
    }

    /** Shows the menu below the anchor, right-aligned. */
    public void show(View anchor) {
        // Gravity.END lines up the menu's end edge with the anchor's end edge.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
