/*
 * Test ad platform that logs each create call as type:unitId in created, in call order, and
 * returns a fallback ad. register installs it as the only platform of a fresh AdManager;
 * resetAdManager alone drops the singleton so the next AdManager.init starts from nothing.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.ad.base.SplashAd;
import com.lordavia.ad.channel.ChannelEntry;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ad platform "test" that records every ad it is asked to create; it makes no native ad for
 * the unit UNSUPPORTED.
 */
public class RecordingAdProvider extends AdProvider {
    public static final String UNSUPPORTED = "unsupported";
    public final List<String> created = new ArrayList<>();

    public RecordingAdProvider() {
        // The id test matches the ad name given to displays in the tests.
        setAdId("test");
        // Three entries map name and type to a unit id, so a banner resolves to unit-banner, an
        // interstitial to unit-inter and a native small ad to unit-native.
        getChannelSelector().setEntries(Arrays.asList(
                new ChannelEntry("main", "banner", "unit-banner"),
                new ChannelEntry("inter", "interstitial", "unit-inter"),
                new ChannelEntry("list", "native_small", "unit-native")));
    }

    /** A fresh AdManager with this platform registered. */
    public static RecordingAdProvider register(Context context) {
        resetAdManager();
        final RecordingAdProvider provider = new RecordingAdProvider();
        AdManager.init(context, "config.json", "google_pro", new AdManager.AdsProvider() {
            @Override
            public List<AdProvider> getAds() {
                return Collections.<AdProvider>singletonList(provider);
            }
        });
        return provider;
    }

    public static void resetAdManager() {
        // Sets AdManager's static instance field to null by reflection; tests call this before
        // init to begin with no manager.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
    }

    @Override
    public void initialize(Context context, String adId) {
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId) {
        created.add("interstitial:" + unitId);
        return new FallbackInterstitialAd(activity, unitId);
    }

    @Override
    public SplashAd createSplash(Activity activity, String unitId) {
        created.add("splash:" + unitId);
        return new FallbackSplashAd(activity, unitId);
    }

    @Override
    public BannerAd createBanner(Context context, String unitId) {
        created.add("banner:" + unitId);
        return new FallbackBannerAd(context, unitId);
    }

    @Override
    public NativeSmallAd createNativeSmall(Context context, String unitId) {
        created.add("native_small:" + unitId);
        // Returning null for UNSUPPORTED lets tests reach the caller's fallback path; the call is
        // still recorded.
        return UNSUPPORTED.equals(unitId) ? null : new FallbackNativeAd(context, unitId);
    }

    @Override
    public NativeAd createNative(Context context, String unitId) {
        created.add("native:" + unitId);
        return new FallbackRewardedAd(context, unitId);
    }
}
