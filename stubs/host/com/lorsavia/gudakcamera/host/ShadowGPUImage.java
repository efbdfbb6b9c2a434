// Host stand-in for the GPU renderer behind GPUImage (the host has no OpenGL ES or EGL): a
// Robolectric shadow, registered for every run in robolectric.properties, that reports OpenGL ES 2
// as supported and renders by returning a copy of the image it was given, unchanged.
package com.lorsavia.gudakcamera.host;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    @RealObject
    private GPUImage realGPUImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /**
     * Returns the image without the filter applied, unlike GPUImage, which renders the set filter.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        Bitmap image = ReflectionHelpers.getField(realGPUImage, "mCurrentBitmap");
        return image.copy(image.getConfig(), true);
    }
}
