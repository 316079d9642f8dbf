/*
 * Renders or refreshes native ads into a parent view across a given number of columns.
 */
package com.lordavia.ad.base;

import android.view.ViewGroup;

public interface NativeAdRenderer {

    void renderAd(ViewGroup parent, int columns);
    void refreshAd(ViewGroup parent, int columns);

}
