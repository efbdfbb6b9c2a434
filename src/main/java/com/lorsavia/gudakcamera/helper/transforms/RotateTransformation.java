/*
 * Glide bitmap transformation that rotates an image by a fixed angle in degrees. equals, hashCode
 * and updateDiskCacheKey are all built from the class ID and the angle. As a result, Glide shares
 * memory and disk cache entries between instances with the same angle and keeps different angles
 * apart.
 */
package com.lorsavia.gudakcamera.helper.transforms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Turns an image by the degrees its EXIF orientation asks for.
 */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "com.lorsavia.gudakcamera.helper.transforms.RotateTransformation";

    private final float rotateRotationAngle;

    public RotateTransformation(Context context, float rotateRotationAngle) {
        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Whole turns such as 0, 360 or -720 return the input bitmap itself, with no copy.
        if (rotateRotationAngle % 360 == 0) return toTransform;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateRotationAngle);
        // createBitmap sizes the result to the rotated bounds, so 90 degrees on a 400x300 image
        // gives 300x400; the filter flag smooths angles that are not right angles.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).rotateRotationAngle == rotateRotationAngle;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(rotateRotationAngle);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes());
        // The angle is written as its 4 raw float bytes, so 90 and 90.0001 give different disk
        // cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(rotateRotationAngle).array());
    }
}
