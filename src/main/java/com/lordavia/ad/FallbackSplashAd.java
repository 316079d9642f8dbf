/*
 * Splash ad that AdManager returns when no provider creates one; display adds nothing to the root
 * view.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.SplashAd;

public class FallbackSplashAd extends SplashAd {
    public FallbackSplashAd(Activity context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void display(ViewGroup rootView) {

    }
}
