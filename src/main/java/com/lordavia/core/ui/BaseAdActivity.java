/*
 * Base activity that shows an interstitial when it starts and schedules a delayed popup 1.5
 * seconds later after the top-most activity had been stopped. It shares flags with
 * AdBaseApplication. onStop marks the top-most activity inactive and cancels any scheduled popup.
 * onStart marks it active, clears the should-show flag, and picks an immediate show, a delayed
 * one, or a reset after onActivityResult. Nothing happens when the application is not an
 * AdBaseApplication.
 */
package com.lordavia.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.ad.AdManager;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.launcher.InterstitialLauncher;

import java.lang.ref.WeakReference;

/**
 * 所有需要显示广告的页面的基类
 */

public abstract class BaseAdActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so the popup runs on the UI thread and onStop can remove it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 弹广告或评分的延迟
    private PopupRunnable popupRunnable;
    /**
     * Set by onActivityResult, which runs before onStart, and consumed by the next onStart.
     */
    private boolean returnedFromActivity = false;

    private void logMessage(String message) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof AdBaseApplication) {
            AdBaseApplication adApplication = (AdBaseApplication) getApplication();
            if (adApplication.isTopMostActive()) {
                logMessage("planB last topMostActivityStopped try to reset delay runnable");
                adApplication.markTopMostInactive();
                if (popupRunnable != null) {
                    handler.removeCallbacks(popupRunnable);
                    popupRunnable = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getApplication() instanceof AdBaseApplication) {
            AdBaseApplication adApplication = (AdBaseApplication) getApplication();
            adApplication.markTopMostActive();
            boolean delayed = adApplication.isDelayedPopupPending();
            if (!returnedFromActivity && !adApplication.isShouldShowAd()) {
                // 存在插屏广告就显示
                AdManager.getInstance().showInterstitialIfDue(this, null);
            }
            adApplication.clearShouldShowAd();
            if (returnedFromActivity) {
                adApplication.resetAdState();
            } else if (delayed) {
                logMessage("planB try to delay popup rate or ad ");
                // Any earlier popup is removed first, so at most one is queued per activity.
                if (popupRunnable != null) handler.removeCallbacks(popupRunnable);
                popupRunnable = new PopupRunnable();
                handler.postDelayed(popupRunnable, 1500);
            }
            returnedFromActivity = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromActivity = true;
    }

    private final class PopupRunnable implements Runnable {
        public PopupRunnable() {

        }

        @Override
        public void run() {
            if (getApplication() == null || !(getApplication() instanceof AdBaseApplication)) {
                return;
            }
            showRateOrAd();
        }
    }

    private void showRateOrAd() {
        AdBaseApplication adApplication = (AdBaseApplication) getApplication();
        // Rechecked at run time because the app may have gone to the background during the 1500 ms
        // delay.
        if (!adApplication.isTopMostActive()) {
            logMessage("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showInterstitialAd();
    }

    /**
     * 显示插屏广告
     */
    protected void showInterstitialAd() {
        InterstitialLauncher.show(new WeakReference<Activity>(this));
    }
}
