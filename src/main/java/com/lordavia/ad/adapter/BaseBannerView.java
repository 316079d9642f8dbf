/*
 * Base for network banner views: a RelativeLayout carrying the application id stamped by
 * LordaViaAds, an initial height (WRAP_CONTENT unless a subclass changes it) and an optional
 * loaded callback.
 */
package com.lordavia.ad.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseBannerView extends RelativeLayout implements IBanner {
    private String mAdAppId;
    protected int mInitialHeight = LayoutParams.WRAP_CONTENT;

    public BaseBannerView(Context context) {
        super(context);
    }

    public BaseBannerView(Context context, AttributeSet attr) {
        super(context, attr);

    }

    @Override
    public void setAdAppId(String adAppId) {
        mAdAppId = adAppId;
    }

    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

    public int getInitialHeight() {
        return mInitialHeight;
    }

    /**
     * Stays null until setOnBannerAdViewLoaded is called, so subclasses must check it before
     * calling onLoaded.
     */
    private IBanner.OnBannerAdViewLoaded bannerAdViewLoaded;
    protected IBanner.OnBannerAdViewLoaded getBannerAdViewLoaded(){
        return this.bannerAdViewLoaded;
    }

    public void setOnBannerAdViewLoaded(IBanner.OnBannerAdViewLoaded onBannerAdViewLoaded) {
        bannerAdViewLoaded = onBannerAdViewLoaded;
    }
}
