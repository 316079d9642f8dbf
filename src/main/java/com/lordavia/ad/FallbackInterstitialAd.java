/*
 * Interstitial that AdManager returns when no provider creates one; its show does nothing.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.InterstitialAd;

public class FallbackInterstitialAd extends InterstitialAd {
    public FallbackInterstitialAd(Activity context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void show() { }

}
