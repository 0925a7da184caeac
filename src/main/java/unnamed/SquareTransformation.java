/*
 * A Glide bitmap transformation that center-crops to a square whose side is the smaller requested
 * dimension, so a 300×200 target gives 200×200.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 变换：居中裁成正方形。
 */
public class SquareTransformation extends BitmapTransformation {
    /**
     * This id feeds the disk cache key, and equals and hashCode treat all instances as one, so
     * Glide shares cached squares between instances. Changing the crop without changing the id
     * would serve the old cached results.
     */
    private static final String ID = "unnamed.SquareTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        return TransformationUtils.centerCrop(pool, toTransform, size, size);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
