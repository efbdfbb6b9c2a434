/*
 * Blurs a bitmap, either in place or on a mutable copy. It does this with two one-dimensional
 * averaging passes, each reading one array and writing a new one.
 */
package com.lorsavia.gudakcamera.utils;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of its (2 * radius + 1) neighbours, across then down.
 */
public class FastBlur {

    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The input is reused only when the caller allows it and it is mutable; otherwise a
        // mutable copy is made so that setPixels can write.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass runs along rows (step 1, rows w apart) and the second down columns (step
        // w, columns 1 apart), with width and height swapped.
        pixels = pass(pass(pixels, w, h, radius, 1, w), h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs along lines of length n with the given step between pixels; lines are lineStep apart.
     */
    private static int[] pass(int[] in, int n, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Near an edge the window is clipped and count shrinks; for example, radius 2 at i
                // = 0 averages only 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Integer division truncates each channel's mean.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return out;
    }
}
