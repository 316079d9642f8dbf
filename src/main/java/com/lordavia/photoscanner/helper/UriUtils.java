package com.lordavia.photoscanner.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file behind a file uri, or the media store's DATA column of a content uri; null when
     * the content uri has no such row.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file uri needs no query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null or empty cursor leaves the path null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
