package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

/**
 * Pop-up menu under the apps page's title button: scan (R.id.scan_TV) and chip authorisation
 * (R.id.chip_TV). A tap passes the item's view id to the listener.
 */
public class MoreMenu {

    /** Callers implement one of the two names; both are called. */
    public interface MenuItemListener {
        default void onItemClick(int menuId) {
        }

        default void onMenuItemClick(int menuId) {
        }
    }

    public Activity activity;
    public PopupWindow popup;
    public MenuItemListener listener;

    public MoreMenu(Activity activity) {
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.appcenter_more_menu, null);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItemListener l = listener;
                if (l != null) {
                    l.onItemClick(v.getId());
                    l.onMenuItemClick(v.getId());
                }
            }
        };
        content.findViewById(R.id.scan_TV).setOnClickListener(click);
        content.findViewById(R.id.chip_TV).setOnClickListener(click);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    public void setMenuItemListener(MenuItemListener listener) {
        this.listener = listener;
    }

    public void setOnMenuItemClickListener(MenuItemListener listener) {
        this.listener = listener;
    }

    /** Shows the menu at the top right of the page. */
    public void show(FrameLayout anchor) {
        if (!activity.isFinishing()) {
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, 0);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
