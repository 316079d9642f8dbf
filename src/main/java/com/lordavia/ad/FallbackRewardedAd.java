/*
 * NativeAd that createRewardedAd returns when no provider creates one.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.base.NativeAd;

public class FallbackRewardedAd extends NativeAd {
    public FallbackRewardedAd(Context context, String unitId) {
        super(context, unitId);
    }

}
