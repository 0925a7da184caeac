/*
 * Shows pictures through Glide and fills the gifface table from a JSON list. load tries a URL,
 * then a fallback URL, then a drawable. loadImage shows a local file when it exists; otherwise it
 * downloads the file on a new thread with AvatarDownloader and then shows it. importExpressions
 * turns each JSON object into one row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * 图片加载（Glide）以及表情表的导入。
 */
public class ImageLoader {

    /**
     * 加载 url，失败时加载 fallbackUrl（非空时），再失败显示 defaultResId
     */
    public static void load(Context context, String url, String fallbackUrl, int defaultResId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Drawables, not resource ids: Glide's resource-id path needs appcompat classes on the JVM
        android.graphics.drawable.Drawable defaultImage = context.getDrawable(defaultResId);
        RequestOptions options = new RequestOptions().placeholder(defaultImage).error(defaultImage);
        // An empty primary URL promotes the fallback: with url "" and fallback "b", Glide loads
        // "b" and has no second try.
        if (TextUtils.isEmpty(url)) {
            url = fallbackUrl;
            fallbackUrl = null;
        }
        // Both URLs are empty, so the default resource is set directly without going through
        // Glide.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // The application context ties the request to the app's lifetime rather than to the
        // calling screen.
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context.getApplicationContext()).load(url).apply(options);
        if (!TextUtils.isEmpty(fallbackUrl)) {
            // The error request runs only when the primary load fails. It carries the same
            // options, so the default drawable still shows if the fallback fails too.
            request = request.error(Glide.with(context.getApplicationContext()).load(fallbackUrl).apply(options));
        }
        request.into(imageView);
    }

    /**
     * 本地文件 fileName 存在时直接显示，否则下载到该文件后显示
     */
    public static void loadImage(final Context context, final String url, final String fileName, final int defaultResId,
                                 final ImageView imageView) {
        final File f = new File(fileName);
        if (f.exists()) {
            Glide.with(context.getApplicationContext()).load(f).apply(new RequestOptions().error(context.getDrawable(defaultResId))).into(imageView);
            return;
        }
        // The default shows while the download runs on its own thread.
        imageView.setImageResource(defaultResId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AvatarDownloader d = new AvatarDownloader();
                d.url = url;
                d.localPath = fileName;
                // Only a successful download leads to a second load. It is posted to the view so
                // that Glide runs on the UI thread. On failure the default picture stays.
                if (d.download()) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context.getApplicationContext()).load(f).into(imageView);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 把表情清单（JSON 数组，每项的键为 gifface 表的列名）导入 gifface 表；clear 为 true 时先清空
     */
    public static void importExpressions(String content, SQLiteDatabase db, boolean clear) throws Exception {
        if (TextUtils.isEmpty(content) || db == null) {
            return;
        }
        // The JSON is parsed before the table is cleared, so malformed content throws while the
        // old rows are still there.
        JSONArray arr = new JSONArray(content.trim());
        if (clear) {
            db.delete("gifface", null, null);
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (o == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Only keys made of lowercase letters and underscores become columns; other keys
                // are dropped. Values are stored as strings.
                if (k.matches("[a-z_]+")) {
                    v.put(k, o.optString(k));
                }
            }
            // Each object is inserted as its own row, and duplicates are not checked.
            db.insert("gifface", null, v);
        }
    }
}
