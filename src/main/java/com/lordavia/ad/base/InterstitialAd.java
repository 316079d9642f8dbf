/*
 * Interstitial base that keeps its Activity and unit id, names itself "interstitial", and routes
 * display to the abstract show, ignoring the container that is passed in.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class InterstitialAd extends AdBase {

    protected String unitId;
    protected Activity activity;
    private boolean adShown = false;

    public InterstitialAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        setAdName("interstitial");
    }

    @Override
    public void display(ViewGroup container) {
        show();
    }

    public abstract void show();

}
