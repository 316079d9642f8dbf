package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.lordavia.ad.channel.ChannelSelector;

/**
 * Ad Provider
 */
public abstract class AdProvider {

    /**
     * Every provider builds its own selector at construction, so getChannelSelector never returns
     * null.
     */
    private ChannelSelector channelSelector = new ChannelSelector();
    /**
     * Starts as an empty string rather than null, so getAdId is non-null until a subclass passes
     * null to setAdId.
     */
    private String adId = "";

    /**
     * 获取渠道选择器
     * @return
     */
    public ChannelSelector getChannelSelector() {
        return channelSelector;
    }

    /**
     * 设置AdId
     * @param adId
     */
    protected void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * 获取AdId
     * @return
     */
    public String getAdId() {
        return adId;
    }

    /**
     * 初始化广告SDK
     * @param context
     */
    public abstract void initialize(Context context, @Nullable String adId);

    /**
     * 生成插入广告
     * @param activity
     * @param unitId
     * @return
     */
    public abstract InterstitialAd createInterstitial(Activity activity, String unitId);

    /**
     * 生成启动页广告
     * @param activity
     * @param unitId
     * @return
     */
    public abstract SplashAd createSplash(Activity activity, String unitId);

    /**
     * 生成横幅广告
     * @param context
     * @param placeId
     * @return
     */
    public abstract BannerAd createBanner(Context context, String placeId);

    /**
     * 生成自定义广告
     * @param placeId
     * @return
     */
    public abstract NativeSmallAd createNativeSmall(Context context, String placeId);

    /**
     * 生成自定义广告
     * @param context
     * @param placeId
     * @return
     */
    public abstract NativeAd createNative(Context context, String placeId);

}
