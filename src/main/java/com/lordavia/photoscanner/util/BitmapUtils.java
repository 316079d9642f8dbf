/*
 * Decodes, downsizes and straightens images. decodeSampledBitmap reads the bounds of the image
 * behind a content URI, picks a power-of-two sample size from the requested or screen size,
 * decodes again and rotates by the angle getExifRotation reads from the URI path. scaleBitmap
 * redraws a bitmap into a smaller one with the same aspect ratio, and fitSize computes such a size
 * from numbers alone.
 */
package com.lordavia.photoscanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Returns a new bitmap fitted inside dstWidth by dstHeight at the source's aspect ratio, the
     * same bitmap when nothing is scaled, or null for a null input or one with a non-positive
     * side. Without allowLargerSize it only shrinks, and only when both sides exceed the box.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean allowLargerSize) {
        if (bitmap != null) {
            final float srcWidth = bitmap.getWidth();
            final float srcHeight = bitmap.getHeight();
            if (srcWidth <= 0 || srcHeight <= 0) {
                bitmap = null;
            } else if (allowLargerSize || (dstWidth < srcWidth && dstHeight < srcHeight)) {
                float targetWidth = dstWidth;
                float targetHeight = dstHeight;
                // The side that overflows the box more is pinned to it and the other follows the
                // ratio. Example: a 400x800 source into 200x200 gives r=2 and a 100x200 target.
                float r = srcHeight / srcWidth;
                if (r > targetHeight / targetWidth) {
                    targetWidth = targetHeight / r;
                } else {
                    targetHeight = targetWidth * r;
                }
                int width = (int) targetWidth;
                int height = (int) targetHeight;
                // Truncation can round a thin side to zero; then the source comes back unscaled.
                if (width > 0 && height > 0) {
                    Bitmap scaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    float cx = targetWidth / 2.0f;
                    float cy = targetHeight / 2.0f;
                    Matrix matrix = new Matrix();
                    // The source is drawn centred on (cx, cy) and scaled about that point, so it
                    // covers the new bitmap.
                    matrix.setScale(targetWidth / srcWidth, targetHeight / srcHeight, cx, cy);
                    Canvas canvas = new Canvas(scaleBitmap);
                    canvas.setMatrix(matrix);
                    canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2, cy - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
                    return scaleBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null if the stream can't be opened or decoded or the bounds pass finds no size; a
     * non-positive requested side means fit to the screen in dp.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        float reqWidth = dstWidth;
        float reqHeight = dstHeight;
        boolean needSmaller = true;
        if (reqWidth <= 0 || reqHeight <= 0) {
            // Without a requested size, fall back to the screen size in dp
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.density;
            float screenHeight = dm.heightPixels / dm.density;
            // An image smaller than the screen on both sides is decoded whole with default
            // options.
            if (width < screenWidth && height < screenHeight) {
                // No need to make smaller
                options.inJustDecodeBounds = false;
                needSmaller = false;
            } else {
                reqWidth = screenWidth;
                reqHeight = screenHeight;
            }
        }
        if (needSmaller) {
            // Each requested side is capped at the image's side and the larger cap bounds the
            // longest side. Example: 4000x3000 asked for 1000x1000 gives reqSize 1000; max halves
            // 4000 to 2000 to 1000, so scale is 4.
            float reqSize = Math.max(reqHeight > height ? height : reqHeight, reqWidth > width ? width : reqWidth);
            int max = width > height ? width : height;
            int scale = 1;
            while (max > reqSize) {
                max /= 2;
                width /= 2;
                height /= 2;
                scale <<= 1;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // 读取EXIF中的rotation属性来旋转图像使之摆正
            int angle = getExifRotation(uri.getPath());
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, missing, unreadable and
     * mirrored orientations all give 0.
     */
    public static int getExifRotation(String path) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int exifRot = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : 0;
        if (exifRot != 0 && exifRot != ExifInterface.ORIENTATION_NORMAL) {
            if(exifRot == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if(exifRot == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if(exifRot == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        }
        return rotation;
    }

    /**
     * Fits srcSize {width, height} inside maxSize at the same ratio without enlarging; sizes
     * within bounds or with a non-positive side are returned as is. Example: 4000x3000 into
     * 1000x1000 has ratio 1.33 and gives 1000x750.
     */
    public static int[] fitSize(int[] srcSize, int[] maxSize) {
        int outW = srcSize[0];
        int outH = srcSize[1];

        if (outW <= 0 || outH <= 0) {
            return new int[]{outW, outH};
        }

        float ratio = (float) outW / (float) outH;
        int maxW = maxSize[0];
        int maxH = maxSize[1];

        if (outW > maxW) {
            int tarH = (int) (maxW / ratio);
            if (tarH > maxH) {
                outW = (int) (maxH * ratio);
                outH = maxH;
            } else {
                outW = maxW;
                outH = tarH;
            }
        } else if (outH > maxH) {
            outW = (int) (maxH * ratio);
            if (outW > maxW) {
                outH = (int) (maxW / ratio);
                outW = maxW;
            } else {
                outH = maxH;
            }
        }

        return new int[] {outW, outH};
    }

}
