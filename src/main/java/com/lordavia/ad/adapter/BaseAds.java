package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * Contract each ad network implements; LordaViaAds loads subclasses by class name, so each one
 * needs a public no-arg constructor.
 */
public abstract class BaseAds {

    /**
     * 初始化，主要是为了做后期的广告ID配置,一些广告未配置相关ID就不进行初始化
     * 注：有些广告在配置好以后也会进行初始化，比如：admob
     *
     * @param context
     */
    public abstract void initialize(Context context,String admodAppId);

    public abstract BaseNativeAdListAdapter getNativeAdListAdapter(Activity context, String adUnitId);

    public abstract BaseBannerView getBannerView(Context context);

    public abstract BaseInterstitialAd getInterstitialAd(Activity activity, String adUnitId);

    public abstract BaseNativeAd getNativeAd(Activity activity, String adUnitId);

    public abstract BaseSplashAd getSplashAd(String adUnitId);

    /**
     * The showcase variants fall back to the ordinary native calls unless a network overrides
     * them.
     */
    public BaseNativeAd getNativeAdShowcase(Activity activity, String adUnitId){
        return getNativeAd(activity, adUnitId);
    }
    public BaseNativeAdListAdapter getNativeAdListShowcase(Activity activity, String adUnitId){
        return getNativeAdListAdapter(activity, adUnitId);
    }
}
