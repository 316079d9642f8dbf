/*
 * Base for small native ads that draw through the renderAd and refreshAd methods a subclass
 * supplies. display passes the container and the current column count to renderAd, so setColumns
 * has to be called before display to take effect. maxCount and autoPlay are stored with defaults
 * of 10 and false, and columns defaults to 1.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

public abstract class NativeSmallAd extends SizedAd implements NativeAdRenderer {

    protected Context context;
    protected ConnectivityManager connectivityManager;
    protected String unitId;

    private int maxCount = 10;
    private boolean autoPlay = false;
    private int columns = 1;
    private boolean ready = false;

    public NativeSmallAd(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
        setAdName("native_small");
        // A null Context is accepted and leaves connectivityManager null, so subclasses need to
        // check it before use.
        if(context != null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void display(ViewGroup parent) {
        this.renderAd(parent, getColumns());
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void release() {
    }

    //////////////////////////////////////////////////////////////////////
    // 自定义属性

    /**
     * 设置广告显示个数
     * @param count
     */
    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    /**
     * 是否可以自动播放
     * @return
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * 设置是否可以自动播放
     * @param autoPlay
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 设置列数
     * @param columns
     */
    public void setColumns(int columns) {
        // No range check is made; the value goes unchanged to renderAd.
        this.columns = columns;
    }

    /**
     * 展示的列数
     * @return
     */
    protected int getColumns() {
        return columns;
    }
}
