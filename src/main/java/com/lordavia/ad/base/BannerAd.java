/*
 * Banner base that names itself "banner", keeps its unit id and fetches a ConnectivityManager;
 * unlike the native bases, it needs a non-null Context here.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Banner Ad
 */
public abstract class BannerAd extends AdBase {

    protected String unitId;
    protected ConnectivityManager connectivityManager;

    public BannerAd(Context context, String unitId) {
        this.setAdName("banner");
        this.unitId = unitId;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

}
