/*
 * Shared theme and layout settings for ads: a light or dark theme, dark unless changed, and a
 * layout resource id to inflate, 0 until set.
 */
package com.lordavia.ad.adapter;

public abstract class BaseThemeAd {
    public static final int THEME_LIGHT = 1;//白色背景
    public static final int THEME_DARK = 2;//黑色背景
    /**
     * 默认为黑色背景
     */
    protected int adTheme = THEME_DARK;
    protected int adLayoutResId;

    public int getAdLayoutResId() {
        return adLayoutResId;
    }

    /**
     * 设置广告展示的view的layout id,内部按该resId实例化
     */
    public void setAdLayoutResId(int adLayoutResId) {
        this.adLayoutResId = adLayoutResId;
    }

    protected int getAdTheme() {
        return adTheme;
    }

    /**
     * Any int is stored; nothing checks it against THEME_LIGHT or THEME_DARK.
     */
    public void setAdTheme(int theme) {
        adTheme = theme;
    }
}
