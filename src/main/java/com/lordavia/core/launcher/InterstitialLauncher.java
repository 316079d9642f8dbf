package com.lordavia.core.launcher;

import android.app.Activity;

import com.lordavia.ad.AdManager;

import java.lang.ref.WeakReference;

/**
 * Shows AdManager's interstitial on an activity that is still alive.
 */
public class InterstitialLauncher {

    public static void show(WeakReference<Activity> activityRef) {
        Activity activity = activityRef.get();
        // A cleared reference or a finishing activity skips the ad without error.
        if (activity != null && !activity.isFinishing()) {
            AdManager.getInstance().showInterstitial(activity);
        }
    }
}
