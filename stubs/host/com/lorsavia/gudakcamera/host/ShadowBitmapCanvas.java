// Host stand-in for a canvas drawing a bitmap through a matrix into its own bitmap (e.g. the date
// stamp on a developed frame): Robolectric's default (legacy) canvas, the only one it has on Linux
// arm64, only records such a draw. A Robolectric shadow, registered for every run in robolectric.properties,
// that also draws the pixels for a scale-and-translate matrix (nearest pixel, source over).
package com.lorsavia.gudakcamera.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@Implements(Canvas.class)
public class ShadowBitmapCanvas extends ShadowLegacyCanvas {

    @Implementation
    protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        super.drawBitmap(bitmap, matrix, paint);
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        float[] values = new float[9];
        matrix.getValues(values);
        // Rotated, skewed or flipped matrices draw no pixels here, unlike a real Canvas.
        if (target == null || values[Matrix.MSKEW_X] != 0 || values[Matrix.MSKEW_Y] != 0
                || values[Matrix.MSCALE_X] <= 0 || values[Matrix.MSCALE_Y] <= 0) return;
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        for (int y = Math.max(0, Math.round(bounds.top)); y < Math.min(target.getHeight(), Math.round(bounds.bottom)); y++) {
            for (int x = Math.max(0, Math.round(bounds.left)); x < Math.min(target.getWidth(), Math.round(bounds.right)); x++) {
                int source = bitmap.getPixel(Math.min(bitmap.getWidth() - 1, (int) ((x + 0.5f - bounds.left) / values[Matrix.MSCALE_X])),
                        Math.min(bitmap.getHeight() - 1, (int) ((y + 0.5f - bounds.top) / values[Matrix.MSCALE_Y])));
                int a = Color.alpha(source);
                int canvas = target.getPixel(x, y);
                // The paint is ignored when blending, while a real Canvas applies its alpha and
                // filters.
                target.setPixel(x, y, Color.argb(a + Color.alpha(canvas) * (255 - a) / 255,
                        (Color.red(source) * a + Color.red(canvas) * (255 - a)) / 255,
                        (Color.green(source) * a + Color.green(canvas) * (255 - a)) / 255,
                        (Color.blue(source) * a + Color.blue(canvas) * (255 - a)) / 255));
            }
        }
    }
}
