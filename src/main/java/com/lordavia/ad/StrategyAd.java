/*
 * Loads and shows one ad from a strategy's list of displays. attach releases the current ad, asks
 * the subclass's selectIndex for a starting index and calls pickAd, which walks the displays
 * circularly and skips any whose channel or country rule excludes this device. loadAd reuses a
 * cached ad or builds one through AdManager, which may fall back to a no-op ad. Created ads stay
 * in loadedAds until destroy releases them, and the listener hears onLoaded or onFailed from each
 * pick.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.AdListener;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.ad.base.SizedAd;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements AdListener so it can register itself on the ad it shows.
 */
public abstract class StrategyAd implements AdListener {
    protected AdStrategy strategy;
    //keep weak slot
    private WeakReference<ViewGroup> container;
    /**
     * Ads this strategy created; loadAd reuses them, attach removes the outgoing one and destroy
     * releases them all.
     */
    protected List<AdBase> loadedAds;

    protected int displayCount = 0;
    private boolean isList = false;

    /**
     * Index of the display that last produced an ad; SequentialStrategyAd starts from it.
     */
    private int currentIndex = 0;
    protected int attempts = 0;
    private AdBase currentAd;
    private AdLoadListener listener;

    /**
     * Reads the position that AdManager.getStrategy set; a position containing "list" makes native
     * displays load small natives.
     */
    public StrategyAd(AdStrategy strategy) {
        this.strategy = strategy;
        isList = strategy.getAdPosition().contains("list");
        if(strategy.getDisplay() != null) {
            displayCount = strategy.getDisplay().size();
        }
        loadedAds = new ArrayList<>();
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public AdBase getCurrentAd() {
        return currentAd;
    }

    public void showCurrent() {
        if(getCurrentAd() != null) {
            getCurrentAd().onShown();
        }
    }

    public void hideCurrent() {
        if(getCurrentAd() != null) {
            // attach makes the same call before releasing the old ad.
            getCurrentAd().onHidden();
        }
    }

    /**
     * Each ad is released and its listeners cleared, and the list is emptied so later picks create
     * fresh ads.
     */
    public void destroy() {
        if(loadedAds != null) {
            for (AdBase ad : loadedAds) {
                if (ad != null) {
                    ad.release();
                    ad.clearListeners();
                }
            }
            loadedAds.clear();
            currentAd = null;
        }
    }

    /**
     * Leaves currentAd holding this display's ad or null, and pickAd treats null as the cue to try
     * the next display.
     */
    private void loadAd(final Context context, final AdDisplay content) {
        AdBase ad = null;
        AdProvider ap;
        String adName;

        String adType = content.getAdType();

        for(AdBase loaded: loadedAds) {
            if(loaded.getUnitId().equals(content.getAdName()) && loaded.getAdName().equals(content.getAdType())) {
                this.currentAd = loaded;
                return;
            }
        }

        adName = content.getAdName();
        // A display whose ad name is "*" is resolved by its ad type, and the display is then
        // rewritten to the concrete id, so later picks of it skip that resolution.
        ap = AdManager.getInstance().getAdForPlacement(adName, adType);
        if(ap != null) {
            if (!adName.equals(ap.getAdId())) {
                content.setAdName(ap.getAdId());
            }

            String unitName = content.getUnitName();

            // An empty unit id for this name and type ends with no ad, so pickAd moves on to the
            // next display.
            String unitId = ap.getChannelSelector().resolveUnitId(unitName, content.getAdType());

            if (TextUtils.isEmpty(unitId)) {
                this.currentAd = null;
                return;
            }

            if ("banner".equals(adType)) {
                ad = AdManager.getInstance().createBannerAd(context, unitId, adName);
            } else if ("splash".equals(adType)) {
                Activity activity = AdBase.findActivity(context);
                ad = AdManager.getInstance().createSplashAd(activity, unitId, adName);
            } else if ("interstitial".equals(adType)) {
                Activity activity = AdBase.findActivity(context);
                ad = AdManager.getInstance().createInterstitialAd(activity, unitId, adName);
            } else if (adType.contains("native")) {
                SizedAd sa;
                if(isList) {
                    NativeSmallAd nativeSmallAd = AdManager.getInstance().createNativeAd(context, unitId, adName);
                    sa = nativeSmallAd;
                    ad = sa;

                    // Caps list natives at the manager's retry interval; zero leaves the ad's own
                    // limit.
                    final int retryInterval = AdManager.getInstance().getRetryInterval();
                    if (retryInterval != 0) {
                        nativeSmallAd.setMaxCount(retryInterval);
                    }
                    nativeSmallAd.setAutoPlay(content.isUseTopMost());
                }else {
                    sa = AdManager.getInstance().createRewardedAd(context, unitId, adName);
                    ad = sa;
                }

                sa.setSizeByName(adType);
            }

            if(ad != null) {
                // The type stored as the ad name is what showIn checks for "native".
                ad.setAdName(adType);
            }
        }

        if(ad != null) {
            // Tags the ad with the strategy position, e.g. "interstitial" when displayInterstitial
            // runs it.
            ad.setChannel(strategy.getAdPosition());
            loadedAds.add(ad);
        }

        this.currentAd = ad;
    }

    /**
     * Null or "*" rule matches all; "@" requires the value, "!" excludes it (a null value is in no
     * list); rules without these prefixes never match.
     */
    private boolean matches(String rule, String value) {
        boolean matched = false;
        if(rule == null) {
            matched = true;
        }else if(rule.equals("*")) {
            matched = true;
        }else if(rule.startsWith("@")) {
            // Membership is a substring test on the whole rule string, e.g. value "ca" matches
            // rule "@us,ca".
            matched = value != null && rule.contains(value);
        }else if(rule.startsWith("!")) {
            matched = value == null || !rule.contains(value);
        }

        return matched;
    }

    /**
     * Tries each display at most once, starting at index and wrapping, e.g. three displays with
     * index 2 are tried in the order 2, 0, 1. An index at or past the end runs no round. The first
     * display whose rules allow this device and that yields an ad becomes current and is reported
     * through onLoaded.
     */
    protected void pickAd(Context context, int index) {
        int rounds = 0;
        // Channel and country are lowercased, while rules are compared as written, so rules need
        // lowercase values to match.
        String channel = AdManager.getInstance().getChannel();
        if(channel != null) {
            channel = channel.toLowerCase();
        }

        String country = Locale.getDefault().getCountry();
        if (country != null) {
            country = country.toLowerCase();
        }

        List<AdDisplay> displays = getStrategy().getDisplay();

        for(int i = index; i < displays.size(); i = (i + 1) % displays.size()) {
            rounds++;
            if(rounds > displays.size()) break;

            boolean canDisplay = false;

            AdDisplay display = displays.get(i);

            if(display != null) {
                canDisplay = true;

                //channel limit
                if (canDisplay) {
                    String displayChannel = display.getChannel();
                    // A display with no channel or country rule is not restricted by it.
                    if(displayChannel != null) {
                        canDisplay = matches(displayChannel, channel);
                    }
                }

                if(canDisplay) {
                    String location = display.getCountry();
                    if(location != null) {
                        canDisplay = matches(location, country);
                    }
                }
            }

            if(canDisplay) {
                loadAd(context, display);

                if(getCurrentAd() != null) {
                    currentIndex = i;
                    Log.d("StrategyAd", String.format(Locale.getDefault(),"active spaceAd adName:%s adtype:%s  unitName:%s",
                            display.getAdName(), display.getAdType(), display.getUnitName()));
                    if(listener != null) {
                        listener.onLoaded(getCurrentAd());
                    }
                    break;
                }
            }
        }

        if(getCurrentAd() == null && listener != null) {
            listener.onFailed();
        }
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Native ads switch the container to wrap-content height before the ad displays itself in it.
     */
    public void showIn(ViewGroup container) {
        attach(container);

        if(getCurrentAd() != null) {
            if(getCurrentAd().getAdName().contains("native")) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(layoutParams);

            }
            getCurrentAd().display(container);
        }
    }

    /**
     * Listeners are cleared before the outgoing ad is hidden and released, so its callbacks no
     * longer reach this object, and it leaves the cache so it is not reused. selectIndex runs
     * before pickAd, so the subclass chooses the starting display.
     */
    private void attach(ViewGroup container) {
        if(container == null) {
            return;
        }

        this.container = new WeakReference<>(container);

        if(getCurrentAd() != null) {
            getCurrentAd().clearListeners();
            getCurrentAd().onHidden();
            getCurrentAd().release();
            if(loadedAds != null) {
                loadedAds.remove(getCurrentAd());
            }
        }

        int index = selectIndex();

        pickAd(container.getContext(), index);

        if(getCurrentAd() != null) {
            // Only the newly picked ad reports back to this object.
            getCurrentAd().addListener(this);
        }
    }

    /**
     * Returns the ad only when it is a small native, which loadAd creates for list positions with
     * a native type; otherwise returns null.
     */
    public NativeSmallAd attachNative(ViewGroup container) {
        attach(container);
        return getCurrentAd() != null && getCurrentAd() instanceof NativeSmallAd ? ((NativeSmallAd)getCurrentAd()) : null;
    }

    /**
     * Starting display index for pickAd; it must be below the display count or nothing loads.
     */
    protected abstract int selectIndex();

    protected int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Receives onLoaded with the picked ad, or onFailed when pickAd ends without one.
     */
    public interface AdLoadListener {
        void onLoaded(AdBase ad);

        void onFailed();
    }
}
