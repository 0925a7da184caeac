/*
 * Builds a dialog in code: a vertical column with an image, a title, a text and a row of two
 * equal-width buttons, each part filled from resource ids by its setter. Each button first
 * dismisses the dialog and then runs the listener passed for it, if any.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导新用户建群的弹窗：图片、标题、说明，左右两个按钮（点按钮后弹窗关闭）。
 */
public class CreateGroupPopup extends Dialog {

    public ImageView imageView;
    public TextView titleView;
    public TextView contentView;
    public Button leftButton;
    public Button rightButton;

    public CreateGroupPopup(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Paddings here are raw pixels, not scaled by density.
        root.setPadding(32, 32, 32, 32);
        imageView = new ImageView(activity);
        root.addView(imageView);
        titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setPadding(0, 24, 0, 8);
        root.addView(titleView);
        contentView = new TextView(activity);
        contentView.setPadding(0, 0, 0, 24);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(activity);
        rightButton = new Button(activity);
        // Width 0 with weight 1 gives each button half of the row.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Replaces Dialog.setTitle(int), so the text shows in the content's title view rather than the
     * window title.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setContent(int resId) {
        contentView.setText(resId);
    }

    /**
     * Until this is called the button has no text and no click listener.
     */
    public void setLeftButton(int textRes, View.OnClickListener listener) {
        bind(leftButton, textRes, listener);
    }

    public void setRightButton(int textRes, View.OnClickListener listener) {
        bind(rightButton, textRes, listener);
    }

    private void bind(Button button, int textRes, final View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so a listener that shows another dialog does
                // so after this one is closed.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
