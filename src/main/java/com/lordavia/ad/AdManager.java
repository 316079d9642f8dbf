/*
 * Central singleton that registers ad providers by platform id, creates ads of each format and
 * shows interstitials through configured strategies. init stores the config key, channel and
 * AdsProvider, then initialize sets up each supplied provider, registers it and records the
 * comma-joined platform ids as this object's own ad id before loading the local config. The create
 * methods pick a provider by platform, where "*" means the first registered one, and fall back to
 * a no-op ad when none produces one. Each result is tagged with a placement, a logger and an
 * optional analysis marker. StrategyAd calls back into getAdForPlacement, the create methods,
 * getChannel and getRetryInterval, while getStrategy supplies the strategies it runs.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.ad.base.SplashAd;
import com.lordavia.ad.callback.ChannelCallback;
import com.lordavia.ad.channel.ChannelEntry;
import com.lordavia.ad.model.AdMarker;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AdProvider so it can be used where a single provider is expected; its create overrides
 * all delegate with platform "*".
 */
public class AdManager extends AdProvider {
    /**
     * Created lazily by getInstance or init; StrategyAd reaches the manager only through
     * getInstance, so it sees the providers that init registered.
     */
    private static AdManager instance;
    /**
     * Keyed by provider ad id in registration order; getAd("*") and the platform list passed to
     * setAdId both depend on that order.
     */
    private Map<String, AdProvider> adsByPlatform;
    /**
     * Counts shouldShowInterstitial calls since the last displayInterstitial that found a content
     * view.
     */
    private int showCount = 0;
    /**
     * True until the first displayInterstitial that finds a strategy, so the first
     * showInterstitialIfDue call displays without counting.
     */
    private boolean pendingShow = true;
    /**
     * Every showInterval-th check shows an interstitial; zero or less disables them in
     * showInterstitialWithListener and shouldShowInterstitial.
     */
    private int showInterval = 5;
    /**
     * StrategyAd passes this as the max count of small list natives unless it is zero.
     */
    private int retryInterval = 7;

    private AdEventListener eventListener;
    private ChannelEntry cache = null;
    private ChannelCallback logger;
    private AdsConfig config;
    private String label = "";
    private String channel;
    private String configKey;
    /**
     * Supplies the providers that initialize sets up; it must be set through init before
     * initialize, or nothing is registered.
     */
    private AdsProvider provider;
    private AdMarker analysisCallback;

    public AdManager() {
        cache = new ChannelEntry();
        adsByPlatform = new LinkedHashMap<>();
    }

    /**
     * Creates a bare instance on first call; init must still run before any provider is
     * registered.
     */
    public static AdManager getInstance() {
        if(instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public interface AdEventListener {

    }

    public interface AdsProvider {
        List<AdProvider> getAds();
    }

    public boolean hasAds() {
        return !adsByPlatform.isEmpty();
    }

    public void showInterstitial(Activity activity) {
        showInterstitialWithListener(activity, null);

    }

    /**
     * Returns without calling the listener when the activity is null, interstitials are disabled
     * or no provider is registered.
     */
    public void showInterstitialWithListener(Activity activity, final StrategyAd.AdLoadListener listener) {
        if(activity == null || getShowInterval() <= 0 || !hasAds()) return;

        displayInterstitial(activity, listener);
    }

    /**
     * Shows the "interstitial" strategy inside the activity's content view. Without a content view
     * nothing happens and the listener is not called; without a strategy the listener gets
     * onFailed.
     */
    public void displayInterstitial(Activity activity, final StrategyAd.AdLoadListener listener) {
        View decor = activity.findViewById(android.R.id.content);
        if (decor != null) {
            // Restarts the interval count: with showInterval 5, the next four
            // shouldShowInterstitial calls return false and the fifth returns true.
            showCount = 0;
            final AdStrategy strategy = AdManager.getInstance().getStrategy("interstitial");

            if (strategy != null) {
                StrategyAd strategyAd = StrategyAdFactory.create(strategy);
                strategyAd.setListener(listener);
                // showIn releases any current ad, picks a display and adds that ad's view to the
                // content view; load failures reach the listener through StrategyAd.
                strategyAd.showIn((ViewGroup)decor);
                //show sth success
                pendingShow = false;
            }else {
                if(listener != null) {
                    listener.onFailed();
                }
            }
        }
    }

    /**
     * The first call displays because pendingShow starts true; short-circuiting means the counter
     * only advances once pendingShow is false.
     */
    public void showInterstitialIfDue(Activity activity, final StrategyAd.AdLoadListener listener) {
        if(pendingShow || shouldShowInterstitial(activity)) {
            displayInterstitial(activity, listener);
        }
    }

    public AdManager setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public AdManager setLogger(ChannelCallback logger) {
        this.logger = logger;
        return this;
    }

    private ChannelCallback getLogger() {
        return this.logger;
    }

    /**
     * Advances the counter on every call that gets past the guard, including the one that returns
     * true; only displayInterstitial resets it.
     */
    public boolean shouldShowInterstitial(Activity activity) {
        final int showInterval = getShowInterval();

        if(showInterval <= 0 || !hasAds()) {
            return false;
        }

        showCount++;

        return showCount >= showInterval;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getRetryInterval() {
        return this.retryInterval;
    }

    /**
     * A repeated id replaces the earlier provider but keeps its original position in the map.
     */
    public void registerAd(String adId, AdProvider ap) {
        adsByPlatform.put(adId, ap);
    }

    /**
     * Reuses an existing instance if getInstance already made one. The fields are set first
     * because initialize reads provider and syncConfig reads configKey. A context that implements
     * AdMarker becomes the analysis marker for ads whose platform the config allows.
     */
    public static void init(Context context, String configKey, String channel, AdsProvider adsProvider) {
        if(instance == null) {
            instance = new AdManager();
        }

        instance.configKey = configKey;
        instance.provider = adsProvider;
        instance.channel = channel;
        if(context instanceof AdMarker) {
            instance.setAnalysisCallback((AdMarker)context);
        }

        instance.initialize(context, null);
    }

    @Override
    public void initialize(Context context, String unitId) {
        if(this.provider == null) {
            // No logger may be set yet, since the no-op default is installed only in the loop below.
            if (getLogger() != null) getLogger().onUnitResolved("LordaViaAds", "adsProvider cannot be null");
            return;
        }

        // Each provider with a non-empty ad id is initialized with its channel selector's default
        // unit id and then registered; one that throws before registration is logged and left out,
        // and the rest still run.
        List<AdProvider> aps = provider.getAds();
        if(aps != null) {
            for (AdProvider ap : aps) {
                try {
                    String adId = ap.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        // The empty logger is installed once a provider has an id, so created ads
                        // and later log calls have a logger to use.
                        if (getLogger() == null) {
                            setLogger(new ChannelCallback() {
                                @Override
                                public void onUnitResolved(String tag, String actual) {
                                }
                            });
                        }
                        ap.initialize(context, ap.getChannelSelector().getDefaultUnitId());
                        registerAd(adId, ap);
                    }
                } catch (Exception e) {
                    getLogger().onUnitResolved("LordaViaAds", e.getMessage());
                }
            }
        }

        // Joins the ids in registration order and drops the trailing comma, e.g. ids x then y give
        // "x,y"; isPositionEnabled searches this string.
        if (adsByPlatform.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String key : adsByPlatform.keySet()) {
                sb.append(key).append(",");
            }
            String platforms = sb.substring(0, sb.length() - 1);
            setAdId(platforms);
        }

        // Runs whenever a provider is set, even if no platform was registered.
        syncConfig(context);
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Each create override passes platform "*", so the first registered provider builds the ad.
     */
    @Override
    public NativeSmallAd createNativeSmall(Context context, String unitId) {
        return createNativeAd(context, unitId, "*");
    }

    @Override
    public BannerAd createBanner(Context context, String unitId) {
        return createBannerAd(context, unitId, "*");
    }

    @Override
    public InterstitialAd createInterstitial(Activity context, String unitId) {
        return createInterstitialAd(context, unitId, "*");
    }

    /**
     * Delegates to createRewardedAd, the method that builds NativeAd instances.
     */
    @Override
    public NativeAd createNative(Context context, String unitId) {
        return createRewardedAd(context, unitId, "*");
    }

    @Override
    public SplashAd createSplash(Activity context, String unitId) {
        return createSplashAd(context, unitId, "*");
    }

    /**
     * Resolves "*" to the first registered id, in registration order, that the hard-coded rules
     * below do not exclude for this placement. Placement matching uses substrings, so
     * "native_list" counts as native. If every id is excluded, adName stays "*" and getAd still
     * returns the first provider. adName must not be null.
     */
    public AdProvider getAdForPlacement(String adName, String placement) {
        if(adName.equals("*")) {
            for (String k : adsByPlatform.keySet()) {
                if(k.equals("admob") && (placement.contains("native") || placement.contains("splash"))) continue;
                if(k.equals("facebook") && (placement.contains("banner") || placement.contains("interstitial"))) continue;
                if(k.contains("jd") && (placement.contains("splash"))) continue;
                adName = k;
                break;
            }

        }

        if (TextUtils.isEmpty(adName)) {
            return null;
        }

        return getAd(adName);
    }


    /**
     * Returns null for a null or unregistered id and whenever nothing is registered; "*" returns
     * the earliest registered provider.
     */
    public AdProvider getAd(String platform) {
        AdProvider ap = null;
        if (!hasAds()) return null;

        if (platform != null) {
            if ("*".equals(platform)) {
                ap = adsByPlatform.values().iterator().next();
            } else if (adsByPlatform.containsKey(platform)) {
                ap = adsByPlatform.get(platform);
            }
        }
        return ap;
    }

    /**
     * Placement is the chosen platform's default unit id, or null when the platform is unknown.
     * The analysis marker is attached only when a config exists and allows the platform, and it is
     * null unless init received an AdMarker context.
     */
    public NativeSmallAd createNativeAd(Context context, String unitId, String platform) {
        NativeSmallAd ad = null;

        final AdProvider ap = getAd(platform);

        // A missing platform, an empty unit id or a platform that makes no ad yields a fallback
        // ad, so callers always get a non-null ad.
        if(ap != null && !TextUtils.isEmpty(unitId)) {
            ad = ap.createNativeSmall(context, unitId);
        }
        if (ad == null) {
            ad = new FallbackNativeAd(context, unitId);
        }

        ad.setPlacement(getUnitId(platform));

        if (config != null && config.canAnalysisAd(platform)) {
            ad.setMarker(analysisCallback);
        }

        ad.setLogger(getLogger());

        return ad;
    }

    /**
     * Looks the platform up again and reads its channel selector's default unit id, so "*" yields
     * the first provider's default.
     */
    private String getUnitId(String platform) {
        String unitId = null;

        if(!TextUtils.isEmpty(platform)) {
            AdProvider ap = getAd(platform);

            if(ap != null) {
                if(ap.getChannelSelector() != null) {
                    unitId = ap.getChannelSelector().getDefaultUnitId();
                }
            }
        }
        return unitId;
    }

    /**
     * Unlike the other create methods, this one passes an empty unit id on to the provider; the
     * fallback is used only when no provider matches or the provider returns null.
     */
    public BannerAd createBannerAd(Context context, String unitId, String platform) {
        BannerAd ad = null;

        final AdProvider ap = getAd(platform);

        if(ap != null) {
            ad = ap.createBanner(context, unitId);
        }

        if (ad == null) {
            ad = new FallbackBannerAd(context, unitId);
        }

        ad.setPlacement(getUnitId(platform));

        if (config != null && config.canAnalysisAd(platform)) {
            ad.setMarker(analysisCallback);
        }

        ad.setLogger(getLogger());

        return ad;
    }

    /**
     * Same flow as createNativeAd: a provider ad for a non-empty unit id, otherwise a
     * FallbackInterstitialAd, then placement, marker and logger.
     */
    public InterstitialAd createInterstitialAd(Activity context, String unitId, String platform) {

        InterstitialAd ad = null;

        final AdProvider ap = getAd(platform);

        if(ap != null && !TextUtils.isEmpty(unitId)) {
            ad = ap.createInterstitial(context, unitId);
        }

        if (ad == null) {
            ad = new FallbackInterstitialAd(context, unitId);
        }

        ad.setPlacement(getUnitId(platform));

        if (config != null && config.canAnalysisAd(platform)) {
            ad.setMarker(analysisCallback);
        }

        ad.setLogger(getLogger());

        return ad;
    }


    /**
     * Builds NativeAd instances for createNative and for non-list native displays;
     * FallbackRewardedAd covers a missing provider, an empty unit id or a null result.
     */
    public NativeAd createRewardedAd(Context context, String unitId, String platform) {
        final AdProvider ap = getAd(platform);
        NativeAd ad = null;

        if(ap != null && !TextUtils.isEmpty(unitId)) {
            ad = ap.createNative(context, unitId);
        }

        if (ad == null) {
            ad = new FallbackRewardedAd(context, unitId);
        }

        ad.setPlacement(getUnitId(platform));

        ad.setLogger(getLogger());

        if (config != null && config.canAnalysisAd(platform)) {
            ad.setMarker(analysisCallback);
        }

        return ad;
    }

    /**
     * Needs an Activity, like createInterstitialAd; StrategyAd obtains one with
     * AdBase.findActivity.
     */
    public SplashAd createSplashAd(Activity context, String unitId, String platform) {
        final AdProvider ap = getAd(platform);
        SplashAd ad = null;

        if(ap != null && !TextUtils.isEmpty(unitId)) {
            ad = ap.createSplash(context, unitId);
        }

        if(ad == null){
            ad = new FallbackSplashAd(context, unitId);
        }

        ad.setPlacement(getUnitId(platform));

        if (config != null && config.canAnalysisAd(platform)) {
            ad.setMarker(analysisCallback);
        }

        ad.setLogger(getLogger());

        return ad;
    }

    /**
     * Only ads created after this call receive the marker.
     */
    public AdManager setAnalysisCallback(AdMarker analysisCallback) {
        this.analysisCallback = analysisCallback;
        return this;
    }


    /**
     * Until a config is set, getStrategy finds nothing and no marker is attached, so
     * displayInterstitial reports onFailed.
     */
    public void setConfig(AdsConfig config) {
        this.config = config;
    }

    private void syncConfig(Context context) {
        AdsConfigHelper.loadLocalConfig(context, configKey);
    }


    public boolean hasConfig() {
        return config != null;
    }

    /**
     * Returns the strategy of the first placement whose position equals the argument, or null when
     * there is no config or no match. The position is written back into the strategy because
     * StrategyAd reads it to detect list placements and to set each ad's channel.
     */
    public AdStrategy getStrategy(String position) {
        AdStrategy strategy;
        AdPlacement bestPlacement = null;

        if (config != null) {

            for (AdPlacement placement : config.getAds()) {
                if (placement.getPosition().equals(position)) {
                    bestPlacement = placement;
                    break;
                }
            }
        }

        strategy = bestPlacement != null ? bestPlacement.getStrategy() : null;

        if(strategy != null) {
            strategy.setAdPosition(position);
        }

        return strategy;
    }

    /**
     * Plain substring test on the comma-joined platform ids set in initialize, so a position
     * matching part of any id counts.
     */
    public boolean isPositionEnabled(String position) {
        return getAdId() != null && getAdId().contains(position);
    }
}
