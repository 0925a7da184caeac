/*
 * Builds a confirm dialog in code with no window title. It holds a hidden title, a message, a
 * hidden check box, a hidden empty container for extra views and a right-aligned row with cancel
 * and confirm buttons. By default both buttons only dismiss. setPositiveButton and
 * setNegativeButton, and their right/left aliases, swap in a DialogInterface listener with the
 * matching button code, and the visibility setters show the optional parts.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 确认对话框: 标题、消息、可选勾选框、左(取消)右(确定)两个按钮.
 */
public class CustomDialog extends Dialog {

    public TextView titleView;
    public TextView messageView;
    public CheckBox checkBox;
    public LinearLayout extraView;
    public Button leftButton;
    public Button rightButton;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView; the framework rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        // Stays hidden until either setTitle overload or setTitleVisibility shows it.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, dp(8), 0, dp(8));
        root.addView(messageView);

        checkBox = new CheckBox(context);
        // The check box text is fixed here; callers only choose whether it shows and read
        // isChecked().
        checkBox.setText(R.string.dialog_clear_local_data);
        checkBox.setVisibility(View.GONE);
        root.addView(checkBox);

        // Empty here; content comes in through the public field, and setExtraViewVisibility shows
        // it.
        extraView = new LinearLayout(context);
        extraView.setOrientation(LinearLayout.VERTICAL);
        extraView.setVisibility(View.GONE);
        root.addView(extraView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        leftButton = new Button(context);
        leftButton.setText(R.string.cancel);
        rightButton = new Button(context);
        rightButton.setText(R.string.confirm);
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // These default handlers close the dialog as long as no listener has been bound to the
        // button.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation, e.g. at density 1.5
     * dp(16) = 24 and dp(8) = 12.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Both title overloads put the text into titleView and make it visible, since the window title
     * feature is off.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setExtraViewVisibility(int visibility) {
        extraView.setVisibility(visibility);
    }

    private void bind(Button button, int textId, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(textId);
        // Also makes the button visible again if setRightButtonVisibility hid it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it; without
                // one the click just dismisses.
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        bind(rightButton, textId, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        bind(leftButton, textId, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Same as setPositiveButton: the right button reports BUTTON_POSITIVE.
     */
    public void setRightButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
    }

    public void setLeftButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }
}
