/*
 * Picasso request handler for the "thumbnail" scheme. getThumbnailPath builds the address and
 * canHandleRequest claims it. load resolves the id to a media-store file through UriUtils and
 * decodes it at a power-of-two sample size that stays at or above the target size. It then rotates
 * the result by the orientation query value.
 */
package com.lordavia.photoscanner.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Thumbnails of media-store images: an address "thumbnail://images/{id}?orientation={degrees}"
 * that this Picasso request handler loads from the image's file, sampled down and turned upright.
 */
public class ImageUtils extends RequestHandler {
    private static final String SCHEME = "thumbnail";
    /**
     * The target side used when the request carries no resize.
     */
    private static final int DEFAULT_SIZE = 256;
    private final Context context;

    public ImageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getThumbnailPath(String imageId, int orientation) {
        return SCHEME + "://images/" + imageId + "?orientation=" + orientation;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // The last path segment is the image id, appended to the external images uri.
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.uri.getLastPathSegment());
        String path = UriUtils.getFilePath(context, image);
        if (path == null) {
            throw new IOException("no media-store image " + request.uri);
        }
        int width = request.hasSize() ? request.targetWidth : DEFAULT_SIZE;
        int height = request.hasSize() ? request.targetHeight : DEFAULT_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers both target sides. A
        // 4000x3000 photo at 256x256 stops at 8, giving 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Addresses from getThumbnailPath always carry this parameter; parseInt throws
        // NumberFormatException when it is missing.
        int orientation = Integer.parseInt(request.uri.getQueryParameter("orientation"));
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // Rotates into a new filtered bitmap; width and height swap at 90 or 270 degrees.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
