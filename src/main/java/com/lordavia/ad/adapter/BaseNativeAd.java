/*
 * Base for single native ads that holds the context, unit id, layout resource id, application id
 * and optional loaded and video-click callbacks. loadNativeAd checks the container and keeps it
 * through a WeakReference. getNativeAdContainer later returns that container, or null once the
 * view has been collected. resume, pause and destroy do nothing unless a subclass overrides them.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseNativeAd extends BaseThemeNativeAd implements INativeAd {
    protected Context mContext;
    protected String nativeAdUnitId;
    /**
     * Hides BaseThemeAd's field of the same name; the overrides below read and write this field,
     * not the parent's.
     */
    protected int adLayoutResId;
    private String mAdAppId;

    protected WeakReference<ViewGroup> nativeAdContainer;
    protected OnNativeAdVideoClicked mNativeAdVideoClicked;

    public BaseNativeAd(Activity context, String adUnitId) {
        mContext = context;
        nativeAdUnitId = adUnitId;
    }

    public interface OnNativeAdVideoClicked {
        void onVideoClicked();
    }

    protected OnNativeAdViewLoaded nativeAdViewLoaded;

    public OnNativeAdViewLoaded getNativeAdViewLoaded() {
        return nativeAdViewLoaded;
    }

    public void setNativeAdViewLoaded(OnNativeAdViewLoaded nativeAdViewLoaded) {
        this.nativeAdViewLoaded = nativeAdViewLoaded;
    }

    @Override
    public int getAdLayoutResId() {
        return adLayoutResId;
    }

    /**
     * 设置广告展示的view的layout id,内部按该resId实例化
     */
    @Override
    public void setAdLayoutResId(int adLayoutResId) {
        this.adLayoutResId = adLayoutResId;
    }

    @Override
    public void loadNativeAd(ViewGroup nativeAdContainer) throws Exception {
        // A null container fails fast with a checked Exception.
        if (nativeAdContainer == null) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        }
        // The weak reference keeps this ad from holding the container view, and through it the
        // activity, alive.
        this.nativeAdContainer = new WeakReference<>(nativeAdContainer);
    }

    /**
     * 获取广告view的承载容器
     */
    protected ViewGroup getNativeAdContainer() {
        // Returns null before loadNativeAd has run and after the container view has been garbage
        // collected.
        if(nativeAdContainer != null && nativeAdContainer.get() != null){
            return nativeAdContainer.get();
        }else {
            return null;
        }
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


    /**
     * 设置视频点击时触发的回调
     *
     * @param listener
     */
    public void setNativeAdVideoClicked(OnNativeAdVideoClicked listener) {
        mNativeAdVideoClicked = listener;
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
