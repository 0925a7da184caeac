/*
 * A popup whose layout is built in code: a message over a cancel and a confirm button. Callers
 * attach click listeners through the setters and choose where to show it. Clicking a button does
 * not dismiss the popup by itself, so a listener must call dismiss.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 隐私协议提示弹窗 (底部弹出): 说明文字、同意和取消.
 */
public class DialogHelper extends PopupWindow {
    public TextView messageView;
    public TextView confirmView;
    public TextView cancelView;

    public DialogHelper(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16dp converted to pixels; for example, at density 3 this gives 48px of padding on every
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        messageView = new TextView(context);
        messageView.setText(context.getString(R.string.read_privacy_before_login));
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons align to the end edge; cancel is added first, so confirm sits outermost.
        buttons.setGravity(Gravity.END);
        cancelView = new TextView(context);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(pad, pad, pad, pad);
        confirmView = new TextView(context);
        confirmView.setText(R.string.confirm);
        confirmView.setPadding(pad, pad, pad, pad);
        buttons.addView(cancelView);
        buttons.addView(confirmView);
        root.addView(buttons);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background lets PopupWindow close on an outside touch or back press on older
        // Android releases.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Replaces the default privacy text that the constructor set.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
