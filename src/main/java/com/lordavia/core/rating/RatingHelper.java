package com.lordavia.core.rating;

import android.content.Context;

import com.lordavia.core.proxy.AppProxy;

/**
 * Opens the app's own market page for a rating.
 */
public class RatingHelper {

    /**
     * Opens the store page of the calling app's own package.
     */
    public static void rate(Context context) {
        AppProxy.getInstance().openMarket(context, context.getPackageName());
    }
}
