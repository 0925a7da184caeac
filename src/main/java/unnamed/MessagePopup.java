/*
 * Builds a rounded, dark, horizontal menu of message actions inside a vertical column, with an
 * arrow image above it and another below it. setMenuItems fills the row from MenuItem titles, and
 * a tap dismisses the popup before passing the item's action to listener. Callers place the popup
 * themselves and call setArrowPosition to show one arrow; both arrows start hidden. release drops
 * the listener and the item views.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * 消息长按弹出的横向菜单，带指向消息的小箭头。点一项后关闭并回调其动作名。
 */
public class MessagePopup extends PopupWindow {

    public interface ItemListener {
        void onAction(String action);
    }

    public Context context;
    public View contentView;
    public LinearLayout itemsLayout;
    public ImageView topArrow;
    public ImageView bottomArrow;
    public ItemListener listener;

    public MessagePopup(Context context) {
        super(context);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        topArrow = arrow();
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemsLayout.setBackgroundResource(R.drawable.shape_color_4c4c4c_radius_8);
        bottomArrow = arrow();
        root.addView(topArrow);
        root.addView(itemsLayout);
        root.addView(bottomArrow);
        contentView = root;
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private ImageView arrow() {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.ic_arrow);
        // Each arrow is 12 by 6 dp; setArrowPosition later edits these same LayoutParams to set
        // the left margin.
        iv.setLayoutParams(new LinearLayout.LayoutParams(dp(12), dp(6)));
        iv.setVisibility(View.GONE);
        return iv;
    }

    private int dp(int v) {
        // Converts dp to whole pixels by truncation; for example, 12 dp at density 2.75 is 33 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    public void setMenuItems(List<MenuItem> items) {
        // Removing the old views first lets the same popup be reused for another message's menu.
        itemsLayout.removeAllViews();
        for (final MenuItem item : items) {
            TextView tv = new TextView(context);
            tv.setText(item.titleRes);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dp(12), dp(10), dp(12), dp(10));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onAction(item.action);
                    }
                }
            });
            itemsLayout.addView(tv);
        }
    }

    /**
     * Shows the arrow on top when the menu sits below the message, else at the bottom, moved
     * to x pixels from the menu's left edge.
     */
    public void setArrowPosition(boolean below, int x) {
        topArrow.setVisibility(below ? View.VISIBLE : View.GONE);
        bottomArrow.setVisibility(below ? View.GONE : View.VISIBLE);
        ImageView arrow = below ? topArrow : bottomArrow;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // A negative x is clamped to 0, so the arrow never moves left of the menu's edge.
        lp.leftMargin = Math.max(0, x);
        arrow.setLayoutParams(lp);
        // Both arrows use the same drawable, so the top one is turned 180 degrees to point the
        // opposite way from the bottom one.
        arrow.setRotation(below ? 180 : 0);
    }

    public void release() {
        // With the listener cleared, a click that arrives after release reports nothing.
        listener = null;
        itemsLayout.removeAllViews();
    }
}
