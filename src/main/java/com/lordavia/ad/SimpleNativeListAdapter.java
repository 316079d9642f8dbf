/*
 * Placeholder list adapter that LordaViaAds returns when no network can serve list ads; its load
 * and render methods do nothing.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseNativeAdListAdapter;

public class SimpleNativeListAdapter extends BaseNativeAdListAdapter {
    public SimpleNativeListAdapter(Activity context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void loadNativeAd(ViewGroup root, int loadNum) {

    }

    @Override
    public void renderAd(ViewGroup parent, int position) {

    }

}
