/*
 * Glide loads a HeadImageModel or a GroupHeadModel through the loaders registered here. Each
 * loader builds its cache key from HeadCacheManager versions and pairs it with a fetcher that
 * produces the bitmap synchronously. Constructing a HeadImageModel triggers the registration,
 * which runs once per process.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupHeadBitmapData;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * Glide 的模型：某号码的头像。读取本地头像文件（HeadBitmapData），没有时用 defaultResId，
 * 同时按间隔向服务器检查更新；下载到新头像后 HeadBitmapData 通知监听者重新加载。
 * 这里也向 Glide 注册 HeadImageModel 和 GroupHeadModel 的加载器（注解处理未启用，故不用 AppGlideModule）。
 */
public class HeadImageModel {
    public String mobile;
    /**
     * The resource shown when no file bitmap exists; 0 turns this fallback off, so the load fails
     * instead.
     */
    public int defaultResId = ConfigConstants.DEFAULT_HEAD_IMAGE;

    /**
     * Guards register() so later constructions skip the registry; it is set before the factories
     * are added.
     */
    private static boolean registered;

    public HeadImageModel(String mobile) {
        this.mobile = mobile;
        register();
    }

    @Override
    public String toString() {
        return "head:" + mobile;
    }

    static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // prepend puts these factories ahead of Glide's own loaders for the same model classes.
        Glide.get(MyApplication.getInstance()).getRegistry()
                .prepend(HeadImageModel.class, Bitmap.class, new ModelLoaderFactory<HeadImageModel, Bitmap>() {
                    @NonNull
                    @Override
                    public ModelLoader<HeadImageModel, Bitmap> build(@NonNull MultiModelLoaderFactory f) {
                        return new HeadLoader();
                    }

                    @Override
                    public void teardown() {
                    }
                })
                .prepend(GroupHeadModel.class, Bitmap.class, new ModelLoaderFactory<GroupHeadModel, Bitmap>() {
                    @NonNull
                    @Override
                    public ModelLoader<GroupHeadModel, Bitmap> build(@NonNull MultiModelLoaderFactory f) {
                        return new GroupLoader();
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    static class HeadLoader implements ModelLoader<HeadImageModel, Bitmap> {
        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull final HeadImageModel model, int width, int height, @NonNull Options options) {
            // The key embeds the number's version, e.g. "head:u1:2", so markDirty makes Glide miss
            // its caches and call the fetcher again.
            String key = HeadCacheManager.getInstance().getCacheKey(model.mobile);
            return new LoadData<>(new ObjectKey("head:" + key), new BitmapFetcher() {
                @Override
                Bitmap load() {
                    Bitmap bm = null;
                    if (model.mobile != null && model.mobile.length() > 0) {
                        // The number is normalized once and used for both the file read and the
                        // update check.
                        String m = StringUtil2.normalizeMobile(model.mobile);
                        bm = HeadBitmapData.getInstance().loadHeadBitmapFromFile(m);
                        // Asks HeadBitmapData to check for an update at the configured interval,
                        // with no callback; the bitmap returned here is the one already on file.
                        HeadBitmapData.getInstance().loadAndCallbackWhenUpd(m,
                                HeadBitmapData.CHECK_timestamp.interval, null);
                    }
                    // With a null or empty number, only this default is used.
                    if (bm == null && model.defaultResId != 0) {
                        bm = BitmapUtil.toBitmap(MyApplication.getInstance().getResources().getDrawable(model.defaultResId));
                    }
                    return bm;
                }
            });
        }

        @Override
        public boolean handles(@NonNull HeadImageModel model) {
            return true;
        }
    }

    static class GroupLoader implements ModelLoader<GroupHeadModel, Bitmap> {
        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull final GroupHeadModel model, int width, int height, @NonNull Options options) {
            // The key lists the group and each member's version, e.g. "group:g1|u1:0|u2:3", so a
            // change to any member's avatar re-keys the combined image.
            StringBuilder key = new StringBuilder("group:" + model.groupId);
            for (String m : model.mobiles) {
                key.append('|').append(HeadCacheManager.getInstance().getCacheKey(m));
            }
            return new LoadData<>(new ObjectKey(key.toString()), new BitmapFetcher() {
                @Override
                Bitmap load() {
                    return GroupHeadBitmapData.getInstance().loadHeadBitmap(model.groupId, model.mobiles);
                }
            });
        }

        @Override
        public boolean handles(@NonNull GroupHeadModel model) {
            return true;
        }
    }

    abstract static class BitmapFetcher implements DataFetcher<Bitmap> {
        abstract Bitmap load();

        /**
         * Runs load() on the calling Glide thread and reports a null bitmap as a failure, so Glide
         * treats the request as failed rather than receiving null data.
         */
        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                Bitmap bm = load();
                if (bm == null) {
                    callback.onLoadFailed(new Exception("no head bitmap"));
                } else {
                    callback.onDataReady(bm);
                }
            } catch (Exception e) {
                // Exceptions from load() are reported as failures too, rather than thrown.
                callback.onLoadFailed(e);
            }
        }

        /**
         * Nothing is held open and load() cannot be interrupted, so there is nothing to release or
         * cancel.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bitmap was made on the device rather than fetched remotely.
            return DataSource.LOCAL;
        }
    }
}
