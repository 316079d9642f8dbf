/*
 * Base for splash ads that keeps the unit id, a loaded flag, the application id and an optional
 * SplashAdListener for load, skip, failure and video-click events. Subclasses supply show, which
 * places the ad into the given container.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class BaseSplashAd extends BaseThemeAd implements  IAppAd{
    public interface SplashAdListener {
        void onAdLoaded();

        void requestSkip();

        void onFailed(String message);

        void onVideoClicked();
    }

    protected String splashAdUnitId;
    /**
     * Stays false until a subclass sets it; SimpleSplashAd overrides isAdLoaded to return false
     * regardless.
     */
    protected boolean isAdLoaded = false;
    protected SplashAdListener splashAdListener;
    private String mAdAppId;

    public BaseSplashAd(String splashAdUnitId){
        this.splashAdUnitId = splashAdUnitId;
    }

    protected SplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    public boolean isAdLoaded(){
        return isAdLoaded;
    }
    /**
     * 展示开屏广告
     * @param splashContainerAdView
     */
    public abstract void show(Activity context, ViewGroup splashContainerAdView);

    @Override
    public void setAdAppId(String adAppId) {
        mAdAppId = adAppId;
    }
    @Override
    public String getAdAppId() {
        return mAdAppId;
    }
}
