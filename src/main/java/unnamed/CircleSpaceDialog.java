/*
 * Shows a dialog built in code: the given message above an OK button that dismisses it, stacked
 * vertically on a white panel with 20 dp of padding.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 部门群聊提示框：mode 0 为"群存在但你不在群里"，mode 1 为"部门还没有群"。
 * roomId、account 为提示所针对的群和当前账号。
 */
public class CircleSpaceDialog extends Dialog {
    public static final int MODE_NOT_IN_ROOM = 0;
    public static final int MODE_NO_ROOM = 1;

    public String message;
    public int mode;
    public String roomId;
    public String account;

    /**
     * theme is passed to Dialog as its style; mode, roomId and account are only stored.
     */
    public CircleSpaceDialog(Context context, String message, int mode, int theme, String roomId, String account) {
        super(context, theme);
        this.message = message;
        this.mode = mode;
        this.roomId = roomId;
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        // Converts 20 dp to pixels: at a density of 2.0 this is 40 px.
        int pad = (int) (20 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Opaque white background.
        root.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(c);
        text.setText(message);
        root.addView(text);
        Button ok = new Button(c);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        // The content is built in onCreate, so message must be set before the dialog is first
        // shown.
        setContentView(root);
    }
}
