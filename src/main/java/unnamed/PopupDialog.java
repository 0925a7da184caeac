/*
 * Builds a pushed popup dialog in its constructor. Each part is filled when given and hidden when
 * empty, and the image loads through Glide. The detail button opens its URL in a viewer, and both
 * buttons close the dialog before doing anything else.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;

/**
 * A server-pushed popup: image, title, content, a details button opening a URL and a close
 * button. Empty parts are hidden.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(final Context context, int theme, String imgUrl, String title, String content,
                       String detailTitle, final String detailUrl, String closeTitle) {
        super(context, theme);
        setContentView(R.layout.im_popup_dialog);
        ImageView image = (ImageView) findViewById(R.id.im_popup_image);
        TextView titleView = (TextView) findViewById(R.id.im_popup_title);
        TextView contentView = (TextView) findViewById(R.id.im_popup_content);
        Button detail = (Button) findViewById(R.id.im_popup_detail);
        Button close = (Button) findViewById(R.id.im_popup_close);
        // An empty or null image URL hides the image view instead of asking Glide to load nothing.
        if (TextUtils.isEmpty(imgUrl)) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(imgUrl).into(image);
        }
        titleView.setText(title);
        // The text is set before the visibility check, so a null title leaves the view empty and
        // gone.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Without a URL the detail button has nothing to open, so it is hidden and gets no
        // listener, and the detail title is ignored.
        if (TextUtils.isEmpty(detailUrl)) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setText(TextUtils.isEmpty(detailTitle) ? context.getString(R.string.im_popup_detail) : detailTitle);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUrl));
                    // The context may not be an activity, and starting an activity from a
                    // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        // Empty close text falls back to the default close string, the same way the detail text
        // does.
        close.setText(TextUtils.isEmpty(closeTitle) ? context.getString(R.string.im_popup_close) : closeTitle);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
