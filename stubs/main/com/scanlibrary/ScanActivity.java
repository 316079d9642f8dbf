package com.scanlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the scan library's base activity (not served by any registry). getPoints finds a
 * light page on a darker ground; getScannedBitmap warps a quadrilateral to a rectangle.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Corners of the brightest region, as four x values then four y values, in the order
     * top-left, top-right, bottom-left, bottom-right; the whole image when nothing stands out.
     */
    public float[] getPoints(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            histogram[pixels[i]]++;
        }
        int threshold = otsuThreshold(histogram, pixels.length);
        float[] best = {0, w - 1, 0, w - 1, 0, 0, h - 1, h - 1};
        float[] score = {Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean found = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] <= threshold) continue;
                found = true;
                if (x + y < score[0]) { score[0] = x + y; best[0] = x; best[4] = y; }
                if (x - y > score[1]) { score[1] = x - y; best[1] = x; best[5] = y; }
                if (y - x > score[2]) { score[2] = y - x; best[2] = x; best[6] = y; }
                if (x + y > score[3]) { score[3] = x + y; best[3] = x; best[7] = y; }
            }
        }
        return found ? best : new float[]{0, w - 1, 0, w - 1, 0, 0, h - 1, h - 1};
    }

    private static int otsuThreshold(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) sum += (long) i * histogram[i];
        long sumBelow = 0;
        int countBelow = 0;
        double bestVariance = -1;
        int threshold = 255;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            sumBelow += (long) t * histogram[t];
            int countAbove = total - countBelow;
            if (countBelow == 0 || countAbove == 0) continue;
            double meanBelow = (double) sumBelow / countBelow;
            double meanAbove = (double) (sum - sumBelow) / countAbove;
            double variance = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * The quadrilateral top-left (x1,y1), top-right (x2,y2), bottom-left (x3,y3), bottom-right
     * (x4,y4) of the source, perspective-corrected into an upright rectangle.
     */
    public Bitmap getScannedBitmap(Bitmap source, float x1, float y1, float x2, float y2,
                                   float x3, float y3, float x4, float y4) {
        int width = (int) Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3));
        int height = (int) Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2));
        if (width < 1 || height < 1) return null;
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(new float[]{x1, y1, x2, y2, x3, y3, x4, y4}, 0,
                new float[]{0, 0, width, 0, 0, height, width, height}, 0, 4)) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }
}
