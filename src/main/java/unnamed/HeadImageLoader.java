/*
 * Entry points for showing avatars and icons: loadHead builds a Glide request for a
 * HeadImageModel, and load hands network icons on to ImageLoader.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.oncon.application.MyApplication;

/**
 * 用 Glide 显示头像或图标。
 */
public class HeadImageLoader {

    /**
     * 某号码的圆形头像
     */
    public static void loadHead(ImageView imageView, String mobile) {
        if (imageView == null) {
            return;
        }
        HeadImageModel model = new HeadImageModel(mobile);
        // The signature is the number's cache key, so after HeadCacheManager.markDirty the request
        // no longer matches the cached image and is loaded again.
        RequestOptions options = new RequestOptions()
                // a Drawable, not a resource id: Glide's resource-id path needs appcompat classes on the JVM
                .placeholder(imageView.getContext().getDrawable(ConfigConstants.DEFAULT_HEAD_IMAGE))
                .transform(new CircleTransformation())
                .signature(new ObjectKey(HeadCacheManager.getInstance().getCacheKey(mobile)));
        // Glide is bound to the application rather than to the view's screen, so the request
        // follows the application's lifecycle.
        Glide.with(MyApplication.getInstance()).load(model).apply(options).into(imageView);
    }

    /**
     * 网络图标；url 为空时用 fallbackUrl，都为空时显示 defaultResId
     */
    public static void load(String url, String fallbackUrl, int defaultResId, ImageView imageView) {
        ImageLoader.load(MyApplication.getInstance(), url, fallbackUrl, defaultResId, imageView);
    }
}
