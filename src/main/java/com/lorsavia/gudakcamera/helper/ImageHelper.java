/*
 * Static wrapper around Glide that loads images into ImageView instances: remote URLs with a
 * center crop, drawable resources or URLs cropped and then blurred, and local files turned upright
 * from their EXIF orientation before being cropped or fitted. Every load, clear and cache call
 * goes through the shared mContext, so init must run before any of them, and isInit tells whether
 * it has. Each setter only builds RequestOptions and hands the request to Glide, which loads
 * asynchronously. Any exception thrown while building the request is printed and swallowed.
 * recycleBitmap, clear and the two cache methods release what the loaders produced.
 */
package com.lorsavia.gudakcamera.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorsavia.gudakcamera.helper.transforms.RotateTransformation;
import com.lorsavia.gudakcamera.utils.CommonUtils;
import com.lorsavia.gudakcamera.utils.FastBlur;

import java.io.File;

public class ImageHelper {

    /**
     * Context shared by every Glide call here; because the field is static, whatever is passed to
     * init is held for the life of the process.
     */
    private static Context mContext;

    private final static String TAG = "ImageLoader";
    private final static boolean DEBUG = false;

    /**
     * Synchronized read of mContext; only the two rotating local-image loaders use it, to build
     * their RotateTransformation.
     */
    private synchronized static Context getContext() {
        return mContext;
    }

    public static boolean isInit() {
        return mContext != null;
    }

    /**
     * Stores the context used by all later calls; calling it again replaces the previous one.
     */
    public static void init(Context context) {
        mContext = context;

    }

    /**
     * Loads url center-cropped and decoded at width by height, caching both the downloaded data
     * and the transformed result on disk. A null or empty url clears the view's tag and image
     * without starting a request.
     */
    public static void setWebImage(ImageView imageView, String url, int width, int height) {

        try {
            if (CommonUtils.IsNullOrEmpty(url)) {
                imageView.setTag(null);
                imageView.setImageDrawable(null);
                return;
            }

            // Any URL containing no_image is loaded as an empty string instead of the original
            // address.
            if (url.contains("no_image")) {
                url = "";
            }

            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.override(width, height);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a drawable resource, crops it to the view's size and blurs the cropped bitmap by
     * blurRadius.
     */
    public static void setBlurImage(ImageView imageView, int imageResId, int blurRadius) {

        try {

            // Blurring runs inside the crop transformation, after super.transform, so only the
            // pixels that will be shown are blurred and the blurred bitmap is the transformed
            // result that gets cached.
            RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop() {
                @Override
                protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

                    Bitmap croppedBitmap = super.transform(pool, toTransform, outWidth, outHeight);

                    return FastBlur.blur(croppedBitmap, blurRadius, true);
                }

            });
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            // The request first shows a half-size version of itself (thumbnail 0.5, e.g. 200 by
            // 200 for a 400 by 400 view), which the full load replaces when it completes.
            Glide.with(mContext)
                    .load(imageResId)
                    .apply(options)
                    .thumbnail(0.5f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome callback for the listener variant of setBlurImage: finish when the image is ready,
     * error when loading fails.
     */
    public interface ImageLoading {
        void finish();
        void error();
    }

    /**
     * Same blurred load as the resource variant above, but reports the outcome to imageLoading,
     * which may be null.
     */
    public static void setBlurImage(ImageView imageView, final int imageResId, final int blurRadius, final ImageLoading imageLoading) {

        try {

            RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop() {
                @Override
                protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

                    Bitmap croppedBitmap = super.transform(pool, toTransform, outWidth, outHeight);

                    return FastBlur.blur(croppedBitmap, blurRadius, true);
                }

            });
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext)
                    .load(imageResId)
                    .apply(options)
                    .thumbnail(0.5f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false after notifying still lets Glide apply its own error
                            // handling to the view.
                            if (imageLoading != null) {
                                imageLoading.error();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (imageLoading != null) {
                                imageLoading.finish();
                            }
                            return false;
                        }

                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurred load from a URL; no size override is set, so the crop size comes from the view's own
     * dimensions.
     */
    public static void setBlurImage(ImageView imageView, String url, int blurRadius) {

        try {

            RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop() {
                @Override
                protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

                    Bitmap croppedBitmap = super.transform(pool, toTransform, outWidth, outHeight);

                    return FastBlur.blur(croppedBitmap, blurRadius, true);
                }

            });
            options.diskCacheStrategy(DiskCacheStrategy.ALL);

            if (url.contains("no_image")) {
                url = "";
            }

            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .thumbnail(0.5f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a local file rotated to the orientation stored in its EXIF data, then center-crops it
     * to width by height. When no file exists at path, any pending request on the view is
     * cancelled and nothing is loaded.
     */
    @SuppressLint("CheckResult")
    public static void setLocalImageCenterCrop(ImageView imageView, String path, int width, int height) {
        File f = new File(path);
        if (!f.exists()) {
            clear(imageView);
            return;
        }

        try {

            String uri = "file://" + path;
            // Stays 0 when the EXIF data cannot be read, so the image is then shown as stored.
            int imageRotation = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                // A missing tag defaults to ORIENTATION_NORMAL; CommonUtils turns the tag into the
                // degrees that RotateTransformation applies.
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                imageRotation = CommonUtils.exifOrientationToDegrees(exifOrientation);
            } catch (Exception e) {}

            if (CommonUtils.IsNullOrEmpty(path)) {
                imageView.setTag(null);
                imageView.setImageDrawable(null);
                return;
            }

            RequestOptions options = new RequestOptions();
            // centerCrop sets the downsampling; the transform then takes the rotation and the crop
            // together, so the image is turned upright before cropping.
            options.centerCrop();
            options.transform(new RotateTransformation(getContext(), imageRotation), new CenterCrop());
            options.override(width, height);
            // No disk cache, so each load decodes the file again; the memory cache stays enabled
            // for repeated loads.
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(false);
            Glide.with(mContext)
                    .load(uri)
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setLocalImageCenterCrop, except that the upright image is scaled to fit inside width
     * by height without cropping.
     */
    @SuppressLint("CheckResult")
    public static void setLocalImageFitCenter(ImageView imageView, String path, int width, int height) {
        File f = new File(path);
        if (!f.exists()) {
            clear(imageView);
            return;
        }

        try {
            String uri = "file://" + path;
            int imageRotation = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                imageRotation = CommonUtils.exifOrientationToDegrees(exifOrientation);
            } catch (Exception e) {}

            if (CommonUtils.IsNullOrEmpty(path)) {
                imageView.setTag(null);
                imageView.setImageDrawable(null);
                return;
            }

            RequestOptions options = new RequestOptions();
            options.fitCenter();
            // Rotation runs before FitCenter so the fit uses the rotated dimensions; e.g. a 4000
            // by 3000 photo rotated 90 degrees becomes 3000 by 4000 before it is fitted.
            options.transform(new RotateTransformation(getContext(), imageRotation), new FitCenter());
            options.override(width, height);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(false);

            Glide.with(mContext)
                    .load(uri)
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a local file decoded at width by height with no explicit transformation, showing a
     * half-size thumbnail first.
     */
    @SuppressLint("CheckResult")
    public static void setLocalImage(ImageView imageView, String path, int width, int height) {
        File f = new File(path);
        if (!f.exists()) {
            clear(imageView);
            return;
        }

        try {
            String uri = "file://" + path;
            try {
                ExifInterface exif = new ExifInterface(path);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                CommonUtils.exifOrientationToDegrees(exifOrientation);
            } catch (Exception e) {}

            if (CommonUtils.IsNullOrEmpty(path)) {
                imageView.setTag(null);
                imageView.setImageDrawable(null);
                return;
            }

            RequestOptions options = new RequestOptions();
            options.override(width, height);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(false);

            Glide.with(mContext)
                    .load(uri)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels Glide's request on the view, then recycles the bitmap behind any BitmapDrawable
     * still set as its image or background, skipping bitmaps already recycled, and detaches each
     * drawable's callback so it no longer refers to the view. A recycled bitmap must not be drawn
     * again.
     */
    public static void recycleBitmap(ImageView imageView) {
        clear(imageView);
        if (imageView.getDrawable() != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            drawable.setCallback(null);
        }
        if (imageView.getBackground() != null) {
            Drawable background = imageView.getBackground();
            if (background instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) background).getBitmap();
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            background.setCallback(null);
        }
    }

    /**
     * Cancels any pending Glide load for the view and releases the resource it was showing.
     */
    public static void clear(ImageView imageView) {
        Glide.with(mContext).clear(imageView);
    }

    /**
     * Clears Glide's in-memory caches; Glide requires this call on the main thread.
     */
    public static void clearMemoryCache() {
        Glide.get(mContext).clearMemory();
    }

    /**
     * Glide rejects clearDiskCache on the main thread, so it runs on a new thread, and this method
     * returns before the clearing finishes.
     */
    public static void clearCache() {
        Thread diskCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
            }
        });
        diskCacheThread.start();
    }
}
