/*
 * Small native ad that AdManager returns when no provider creates one or the unit id is empty;
 * rendering and refreshing leave the container untouched.
 */
package com.lordavia.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.base.NativeSmallAd;

public class FallbackNativeAd extends NativeSmallAd {

    public FallbackNativeAd(Context context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void renderAd(ViewGroup container, int layoutId) {

    }

    @Override
    public void refreshAd(ViewGroup container, int layoutId) {

    }
}
