/*
 * Cuts the largest centred square out of each bitmap, whatever output size Glide asks for.
 * Equality, hash and disk-cache key depend only on the class, so Glide's caches treat every
 * instance as one transformation.
 */
package imagetransform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation: crops the image to its centre square (side = the shorter side). */
public class CropTransformation extends BitmapTransformation {
    /**
     * These bytes go into the disk-cache key, so a crop stored by this class never shares a key
     * with another transformation's output.
     */
    private static final byte[] ID = "imagetransform.CropTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used: a 400×300 bitmap gives side 300, and centerCrop
        // drops 50 pixels from the left and the right.
        int side = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return TransformationUtils.centerCrop(pool, toTransform, side, side);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropTransformation;
    }

    @Override
    public int hashCode() {
        return CropTransformation.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
