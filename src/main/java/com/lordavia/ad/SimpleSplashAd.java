/*
 * Placeholder splash ad for when no network serves one: show does nothing and isAdLoaded always
 * reports false.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseSplashAd;

public class SimpleSplashAd extends BaseSplashAd {
    public SimpleSplashAd(String splashAdUnitId) {
        super(splashAdUnitId);
    }


    @Override
    public void show(Activity context, ViewGroup splashContainerAdView) {
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }
}
