/*
 * Adds a native size type (big, middle or small, small by default) and an ad view width on top of
 * the theme settings; the width stays 0 until set.
 */
package com.lordavia.ad.adapter;

public abstract class BaseThemeNativeAd extends BaseThemeAd{
    public static final int NATIVE_BIG = 1;//大图广告
    public static final int NATIVE_SMALL = 2;//小图广告
    public static final int NATIVE_MIDDLE = 3;//中图广告
    /**
     * 默认为小图广告
     */
    protected int nativeAdType = NATIVE_SMALL;
    /**
     * 广告view的宽度
     */
    private int mNativeAdWidth = 0;

    /**
     * 设置广告的类型
     * @param type NATIVE_BIG，NATIVE_SMALL，NATIVE_MIDDLE
     */
    public void setNativeAdType(int type){
        // Any int is stored; nothing checks it against the three NATIVE_ constants.
        nativeAdType = type;
    }

    public void setNativeAdWidth(int width){
        mNativeAdWidth = width;
    }
    protected int getNativeAdWidth(){
        return mNativeAdWidth;
    }
}
