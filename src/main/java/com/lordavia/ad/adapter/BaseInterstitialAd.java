/*
 * Base for interstitials that stores the activity, unit id and application id. It reports loaded
 * by default, and show(container) forwards to the no-argument show, so subclasses that have no use
 * for a container can implement only show().
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

public abstract class BaseInterstitialAd implements IInterstitialAd {
    private String mAdAppId;
    protected String mAdUnitId;
    protected Activity mActivity;

    public BaseInterstitialAd(Activity acc, String adUnitId) {
        mActivity = acc;
        mAdUnitId = adUnitId;
    }

    /**
     * 默认为true
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * 此方法为各子类提供，子类可根据需要自行选择实现
     * @param adContainer
     */
    @Override
    public void show(RelativeLayout adContainer) {
        show();
    }

    @Override
    public void setAdAppId(String adAppId) {
        mAdAppId = adAppId;
    }
    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

}
