/*
 * Common base for every ad type: it holds the ad's AdInfo, a listener list and settings such as
 * placement, marker and logger, and supplies default lifecycle hooks that subclasses override.
 * AdInfo is created lazily by setChannel or setAdName, so getAdName and getUnitId return null
 * until one of them has run. release here only clears the listeners.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.lordavia.ad.callback.ChannelCallback;
import com.lordavia.ad.model.AdInfo;
import com.lordavia.ad.model.AdMarker;

import java.util.ArrayList;
import java.util.List;

public abstract class AdBase {

    protected List<AdListener> listeners;
    protected AdInfo adInfo;

    private String placement;
    private AdMarker marker;
    private ChannelCallback logger;
    private boolean autoRefresh = false;  // 是否自动刷新

    public void setChannel(String channel) {
        if(adInfo == null) {
            adInfo = new AdInfo();
        }
        adInfo.setChannel(channel);
    }

    public String getAdName() {
        return adInfo == null ? null : adInfo.getAdName();
    }

    public void setAdName(String adName) {
        if(adInfo == null) {
            adInfo = new AdInfo();
        }
        adInfo.setAdName(adName);
    }

    public String getUnitId() {
        return adInfo == null ? null : adInfo.getUnitId();
    }

    public void addListener(AdListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        // A null listener is ignored, though the list is still created first.
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        if(listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity appears; returns null
     * once it reaches a context that is not a wrapper, or a null context.
     */
    public static Activity findActivity(Context context)  {
        while (context instanceof ContextWrapper)  {
            if (context instanceof Activity)  {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 设置广告位名称， 用于区分在哪里显示的广告
     * @param placement
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public void release() {
        // 释放资源
        clearListeners();
    }

    public void display(ViewGroup container) {
        // The base display only turns automatic refresh off; subclasses supply the actual showing.
        setAutoRefresh(false);
    }

    /**
     * 设置渠道解析监听
     * @param callback
     */
    public void setLogger(ChannelCallback callback) {
        this.logger = callback;
    }

    protected void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setMarker(AdMarker marker) {
        this.marker = marker;
    }

}
