/*
 * Builds a bottom popup menu in code: a grey vertical root holding a hidden title row, an item
 * container filled by addItem, and a cancel row that dismisses. The wrapped PopupWindow is
 * configured once in the constructor; callers set a title and add items, then call showAtLocation,
 * while isShowing and dismiss pass straight through.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 底部弹出的操作菜单: 可选标题, 若干按钮, 最下面是取消.
 * 包装一个 PopupWindow (只提供 showAtLocation(View,...), 以免 findViewById 的泛型返回值与隐藏重载冲突).
 */
public class ActionSheet {

    public Context context;
    public PopupWindow popupWindow;
    public TextView titleView;
    public LinearLayout itemLayout;
    public TextView cancelView;

    public ActionSheet(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Rows are white while the root is grey, so the margins between rows show as grey
        // dividers.
        root.setBackgroundColor(Color.parseColor("#FFF2F2F2"));

        titleView = createRow(Color.GRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Stays hidden until setTitle makes it visible.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);

        cancelView = createRow(Color.BLACK);
        cancelView.setText(R.string.cancel);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 6dp gap sets the cancel row apart from the items.
        cancelLp.topMargin = dp(6);
        root.addView(cancelView, cancelLp);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Being focusable and outside-touchable with a background drawable lets an outside tap or
        // the back key dismiss the popup; the transparent drawable leaves the root's grey visible.
        popupWindow.setContentView(root);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2.0, dp(14) gives
     * 28.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                context.getResources().getDisplayMetrics());
    }

    private TextView createRow(int textColor) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(0, dp(14), 0, dp(14));
        return tv;
    }

    /** 菜单标题 */
    public void setTitle(int textId) {
        titleView.setText(textId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setHeader(int textId) {
        setTitle(textId);
    }

    /**
     * 添加一项; warning 为 true 时用红色文字(危险操作).
     */
    public void addItem(int textId, View.OnClickListener listener, boolean warning) {
        // Items stack below earlier ones in call order; the listener is attached as given, so
        // tapping an item does not dismiss the sheet unless the listener calls dismiss().
        TextView item = createRow(warning ? Color.RED : Color.BLACK);
        item.setText(textId);
        item.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One raw pixel, not dp, so the divider stays a hairline whatever the density.
        lp.topMargin = 1;
        itemLayout.addView(item, lp);
    }

    public void addButton(int textId, View.OnClickListener listener, boolean warning) {
        addItem(textId, listener, warning);
    }
}
