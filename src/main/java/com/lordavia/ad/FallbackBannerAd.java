/*
 * A banner ad that passes its context and unit id to BannerAd unchanged.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.base.BannerAd;

public class FallbackBannerAd extends BannerAd {
    public FallbackBannerAd(Context context, String unitId) {
        super(context, unitId);
    }

}
