package com.lordavia.core.config;

import com.lordavia.ad.AdManager;

/**
 * 应用配置: the distribution channel set at start and the app's feature flags. Ads are on only
 * when AdManager has a registered ad platform.
 */
public class AppConfig {

    private static AppConfig instance;
    /**
     * Static, so a channel set before getInstance() is seen by every instance. It stays null until
     * setChannel is called.
     */
    private static String channel;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isTutorialEnabled() {
        return true;
    }

    /**
     * Read on each call, so it follows AdManager's current state. The interstitial and native
     * flags mirror it.
     */
    public boolean isAdEnabled() {
        return AdManager.getInstance().hasAds();
    }

    public boolean isInterstitialEnabled() {
        return isAdEnabled();
    }

    public boolean isNativeAdEnabled() {
        return isAdEnabled();
    }
}
