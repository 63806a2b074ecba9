/*
 * Makes a soft blurred copy of a bitmap by shrinking it and running a repeated box blur over its
 * ARGB pixels held in int arrays. blurBitmap owns the flow and the two buffers. blurRowsTransposed
 * does one one-dimensional pass. Swapping the buffers and the dimensions between calls covers both
 * axes.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurHelper {
    private static final int SCALE = 4;
    private static final int RADIUS = 4;
    private static final int PASSES = 3;

    /**
     * A blurred copy at a quarter of the size: three box-blur passes, each horizontal then
     * vertical, which together come close to a Gaussian blur. The input is left unchanged. Null
     * when the bitmap is null or its pixels cannot be read (a hardware bitmap, for example).
     * context is not used.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // Integer division by SCALE. Math.max keeps at least one pixel on each side, so a 3 x
            // 10 bitmap becomes 1 x 2.
            int width = Math.max(1, bitmap.getWidth() / SCALE);
            int height = Math.max(1, bitmap.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
            int[] pixels = new int[width * height];
            int[] buffer = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int pass = 0; pass < PASSES; pass++) {
                // Each call blurs rows and writes them as columns, so two calls blur both ways
                // and bring the image back upright.
                blurRowsTransposed(pixels, buffer, width, height);
                blurRowsTransposed(buffer, pixels, height, width);
            }
            Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurred.setPixels(pixels, 0, width, 0, 0, width, height);
            return blurred;
        } catch (RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Averages each pixel of in (width x height) with RADIUS neighbours either side in its row,
     * edges repeated, and writes the result to out transposed (height x width).
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height) {
        // With RADIUS 4 the window is 9 pixels, so each output channel is the sum of 9 values
        // divided by 9.
        int window = RADIUS * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums for x = 0. Indices below 0 clamp to the first pixel, so the
            // left edge pixel is counted RADIUS + 1 times.
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates; for example, a red sum of 100 gives 11. Writing to
                // out[x * height + y] transposes the image, so row y becomes column y.
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step right: the pixel at x + RADIUS + 1 enters and the
                // pixel at x - RADIUS leaves, each index clamped to the row.
                int added = in[row + Math.min(x + RADIUS + 1, width - 1)];
                int removed = in[row + Math.max(x - RADIUS, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}
