/*
 * Base for native ads placed inside lists, holding the context, unit id and application id plus
 * request-throttling state. loadNativeAd sets a manual-request flag, which subclasses read with
 * isNewAdRequested and clear with resetNewAdRequested. setRenderAdTimestamp records each render.
 * When lazy requests are on, canWakeupAdRequest compares that time against lazyDuration.
 * adItemInterval gives how many list items separate ads.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseNativeAdListAdapter extends BaseThemeNativeAd implements INativeAdListAdapter {
    protected Context mContext;
    protected String nativeAdId;
    private String mAdAppId;
    /**
     * 标记用户是否请求广告(手动请求)
     */
    private boolean newAdRequested = false;
    /**
     * 是否用懒加载方式请求广告
     */
    private boolean useLazyAdRequest = false;
    /**
     * 用懒加载方式请求广告的间隔时间（毫秒）
     */
    private long lazyDuration = 5*60*1000;
    /***
     * 记录渲染广告时的时间
     */
    private long lastRenderTime = 0;
    /**
     * 列表隔多少项添加一条广告
     */
    private int adItemInterval = 10;

    public BaseNativeAdListAdapter(Activity context, String adUnitId) {
        mContext = context;
        nativeAdId = adUnitId;
    }

    protected OnNativeAdViewLoaded onNativeAdViewLoaded;

    public OnNativeAdViewLoaded getOnNativeAdViewLoaded() {
        return onNativeAdViewLoaded;
    }

    public void setOnNativeAdViewLoaded(OnNativeAdViewLoaded onNativeAdViewLoaded) {
        this.onNativeAdViewLoaded = onNativeAdViewLoaded;
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdItemContainer) {
        // The single-argument form asks for one ad.
        loadNativeAd(nativeAdItemContainer, 1);
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer, int loadNum) {
        // This only sets the flag; an override that does not call super leaves it false.
        newAdRequested = true;
    }

    protected boolean isNewAdRequested() {
        return newAdRequested;
    }

    /***
     * 重置newAdRequested为false
     */
    protected void resetNewAdRequested() {
        newAdRequested = false;
    }

    public boolean isUseLazyAdRequest() {
        return useLazyAdRequest;
    }

    /**
     * 设置是否用懒加载方式请求广告
     */
    public void setUseLazyAdRequest(boolean useLazyAdRequest) {
        this.useLazyAdRequest = useLazyAdRequest;
    }

    /***
     * 记录更新广告的时间戳
     */
    protected void setRenderAdTimestamp() {
        lastRenderTime = System.currentTimeMillis();
    }

    /***
     * 是否能再次触发广告请求
     */
    protected boolean canWakeupAdRequest() {
        // Example with lazy requests on and a render at time t: a call at t+299000 returns false
        // and a call at t+300001 returns true. While lastRenderTime is still 0, the first check
        // returns true.
        if (useLazyAdRequest) {
            long currTime = System.currentTimeMillis();
            return (currTime - lastRenderTime) > lazyDuration;
        }
        return true;
    }

    @Override
    public void setAdAppId(String adAppId) {
        mAdAppId = adAppId;
    }

    @Override
    public String getAdAppId() {
        return mAdAppId;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    public void setAdItemInterval(int interval) {
        adItemInterval = interval;
    }

    protected int getAdItemInterval() {
        return adItemInterval;
    }
}
