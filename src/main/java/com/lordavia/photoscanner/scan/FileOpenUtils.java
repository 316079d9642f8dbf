/*
 * Builds intents that pass a file to other apps. Both public methods send the uri through
 * shareable, which on API 24 and later swaps a file-scheme uri for a FileProvider content uri,
 * then grant the receiving app read access, and write access too when editing.
 */
package com.lordavia.photoscanner.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Intents that hand a file to another app; from API 24 file uris go through the FileProvider.
 */
public class FileOpenUtils {
    /**
     * Must name a provider authority the app declares, or FileProvider.getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.lordavia.camerascanner.pro.provider";

    private static Uri shareable(Context context, Uri uri) {
        // From API 24, handing a file-scheme uri to another app throws FileUriExposedException, so
        // only then is it rewritten; other schemes pass through unchanged.
        if (Build.VERSION.SDK_INT >= 24 && "file".equals(uri.getScheme())) {
            return FileProvider.getUriForFile(context, AUTHORITY, new File(uri.getPath()));
        }
        return uri;
    }

    /**
     * Opens the file in a viewer for its type.
     */
    public static void openFile(Context context, Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // When no MIME type is known for the extension, the generic type lets any viewer offer
        // itself.
        intent.setDataAndType(shareable(context, uri), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A context that is not an Activity has no task to start into, so the new-task flag is
        // needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks a photo editor to edit the image.
     */
    public static Intent createEditIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(shareable(context, uri), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
