/*
 * Tracks whether the app went to the background and came back, so activities can decide when to
 * show interstitial ads, and forwards loaded ad configuration to AdManager. The inner tracker
 * counts started activities and sets the stopped and should-show flags. BaseAdActivity reads and
 * clears these, along with the top-most and delayed-popup flags, from its onStart and onStop.
 * Lifecycle callbacks reach these fields on the main thread.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;

/**
 * 处理配置加载和存在缓存广告时显示广告的Application基类
 */

public class AdBaseApplication extends MultiDexApplication implements AdsConfigHelper.ConfigListener {

    private ActivityLifecycleTracker lifecycleTracker;

    /**
     * Set only by the tracker when an activity starts after the app had fully stopped;
     * BaseAdActivity clears it on every onStart.
     */
    private boolean shouldShowAd = false;

    private boolean initialized = true;

    private boolean skipRequested = false;

    private boolean appStopped = false;

    private boolean topMostActivityActive = false;

    /**
     * Raised each time the top-most activity is marked inactive, and cleared only by resetAdState.
     */
    private boolean delayedPopupPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().setEventListener(new AdManager.AdEventListener() {

        });
        // Kept in a field so onTerminate can unregister the same instance.
        lifecycleTracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    @Override
    public void onTerminate() {
        if (lifecycleTracker != null) {
            unregisterActivityLifecycleCallbacks(lifecycleTracker);
        }
        super.onTerminate();
    }

    public boolean isShouldShowAd() {
        return shouldShowAd;
    }

    public void clearShouldShowAd() {
        this.shouldShowAd = false;
    }

    private void markShouldShowAd() {
        this.shouldShowAd = true;
    }

    public void markAppStopped() {
        this.appStopped = true;
    }

    public boolean isAppStopped() {
        return appStopped;
    }

    public void clearAppStopped() {
        this.appStopped = false;
    }

    public void markTopMostActive() {
        this.topMostActivityActive = true;
    }

    /**
     * Marking inactive also raises the pending flag, so the next BaseAdActivity onStart schedules
     * a delayed popup.
     */
    public void markTopMostInactive() {
        this.topMostActivityActive = false;
        delayedPopupPending = true;
    }

    public boolean isTopMostActive() {
        return topMostActivityActive;
    }

    public boolean isDelayedPopupPending() {
        return delayedPopupPending;
    }

    /**
     * BaseAdActivity calls this when it starts again after onActivityResult, so returning from a
     * launched activity does not leave a delayed popup pending.
     */
    public void resetAdState() {
        Log.d("AdBaseApplication", "ad base application reset- skip for some activity");
        topMostActivityActive = false;
        appStopped = false;
        delayedPopupPending = false;
        skipRequested = false;
    }

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Number of activities between onStart and onStop; zero means no activity is visible.
         */
        private int startedActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only a start from zero counts as a return to the foreground. For example, stopping
            // the last activity sets appStopped, and the next start then sets shouldShowAd and
            // clears appStopped. The very first launch leaves shouldShowAd false because
            // appStopped starts false.
            if (startedActivityCount == 0) {
                // 显示插屏的标志
                if (isAppStopped()) {
                    markShouldShowAd();
                }
                clearAppStopped();
            }
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            if (startedActivityCount == 0) markAppStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    @Override
    public void onConfigLoaded(AdsConfig config, boolean fromRemote) {
        Log.d("AdBaseApplication", "onConfigurationLoaded,remote:" + fromRemote);
        // Each loaded configuration, local or remote, replaces the one AdManager uses, but only a
        // non-remote load is announced by broadcast.
        AdManager.getInstance().setConfig(config);
        if (!fromRemote) {
            Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onConfigExpired() {
        AdsConfigHelper.loadRemoteConfig(this);
    }
}
