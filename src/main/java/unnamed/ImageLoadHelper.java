package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** Glide loading of a picture with a smaller preview first and a placeholder. */
public class ImageLoadHelper {

    public static void loadImage(Context context, String url, String thumbUrl, int placeholder, ImageView view) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).centerCrop();
        Glide.with(context)
                .load(url)
                .thumbnail(Glide.with(context).load(thumbUrl))
                .apply(options)
                .into(view);
    }
}
