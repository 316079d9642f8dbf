/*
 * Splash base that keeps its Activity, unit id and a timeout in milliseconds, and sets "splash" as
 * both name and channel. It holds a single SplashListener, which addListener replaces.
 */
package com.lordavia.ad.base;

import android.app.Activity;

/**
 * 启动页
 */
public abstract class SplashAd extends TypedAd {

    protected SplashListener listener;
    protected Activity activity;
    protected String unitId;
    protected long timeoutMs = 15000;  // default timeout is 15s

    public SplashAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        setAdName("splash");
        setChannel("splash");
    }

    public SplashListener getListener() {
        return listener;
    }

    public void addListener(SplashListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        // The cast selects the SplashListener overload; a bare null would be ambiguous with
        // AdBase.addListener(AdListener).
        addListener((SplashListener) null);
    }

    public interface SplashListener {
    }
}
