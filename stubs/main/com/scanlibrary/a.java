package com.scanlibrary;

import android.net.Uri;

/**
 * Stand-in for the scan library's crop-finished callback (not served by any registry): called
 * with the cropped image, or null when cropping failed.
 */
public interface a {
    void a(Uri uri);
}
