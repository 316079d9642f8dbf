/*
 * Central ad facade that stores each network's AdUnits and BaseAds implementation in
 * insertion-ordered maps keyed by network name. initialize loads the implementations by class
 * name. Each get* call is routed to the network named by adName, or to the main network when
 * adName is null. If ads are off, the network is missing or the unit id is empty, the getter
 * returns a Simple* placeholder instead, and every result is stamped with the main network's
 * application id. A counter and a frequency decide when an interstitial may be shown next.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.adapter.BaseAds;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.ad.adapter.BaseInterstitialAd;
import com.lordavia.ad.adapter.BaseNativeAd;
import com.lordavia.ad.adapter.BaseNativeAdListAdapter;
import com.lordavia.ad.adapter.BaseSplashAd;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LordaViaAds extends BaseAds {
    public static final String AD_ADMOB = "admob";
    public static final String AD_OPPO = "oppo";
    public static final String AD_XIAOMI = "xiaomi";
    public static final String AD_FACEBOOK = "facebook";
    public static final String AD_QQ = "gdt";

    /**
     * Returned by getAdUnits for any name never added, so callers receive an AdUnits object
     * instead of null for unknown networks.
     */
    private AdUnits blankUnits = null;
    /**
     * Counts canInterstitialAdShowNext calls since the last forced show; only
     * forceShowInterstitialAd resets it to 0.
     */
    private int mInterstitialAdCounter = 0;
    /**
     * Network used whenever adName is null; setMainAdTypeName limits which names it can hold.
     */
    private String mainAdTypeName = AD_ADMOB;// 主广告类型
    private Map<String, AdUnits> adUnitsMap = new LinkedHashMap<>();// 各广告商的广告ID
    private boolean showAd = false;// 是否显示广告
    /**
     * canInterstitialAdShowNext returns true once the counter reaches this value; 0 or less turns
     * interstitials off here and in forceShowInterstitialAd.
     */
    private int interstitialFrequency = 3;// 插页广告显示频率,非0显示，0不显示.
    private int listNativeFrequency = 15;// 原生列表广告显示频率
    private OnInterstitialAdRequestListener mInterstitialAdRequestListener;// 插页广告请求返回监听器
    /**
     * Filled by initialize and addAds and read only through getBaseAds; the same name replaces the
     * earlier entry.
     */
    private Map<String, BaseAds> baseAdsList = new LinkedHashMap<>();

    private static final String TAG = "LordaViaAds";
    private static LordaViaAds _instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static LordaViaAds getInstance() {
        if (_instance == null) _instance = new LordaViaAds();
        return _instance;
    }

    public LordaViaAds() {
        blankUnits = new AdUnits();
    }

    public void forceShowInterstitialAd(Activity activity) {
        forceShowInterstitialAd(activity, null);
    }

    /**
     * Skips the counter check but still needs a positive frequency and showAd on. Resetting the
     * counter makes the next canInterstitialAdShowNext interval start again from zero. The
     * one-argument overload passes a null container.
     */
    public void forceShowInterstitialAd(Activity activity, RelativeLayout adContainer) {
        if (getInterstitialFrequency() > 0 && isShowAd()){
            mInterstitialAdCounter = 0;
            // This overload passes a null adName, so the main network serves the ad, using the
            // main network's interstitial unit id.
            BaseInterstitialAd interstitialAd = getInterstitialAd(activity, getAdUnits().getInterstitialId());
            if (interstitialAd != null){
                interstitialAd.show(adContainer);
                if (mInterstitialAdRequestListener != null){
                    // The listener fires only after show has been called, and only on this forced
                    // path.
                    mInterstitialAdRequestListener.onRequested();//插页广告展示时触发
                }
            }
        }
    }
    /**
     * 设置插页广告请求返回监听器
     * @param onInterstitialAdRequestListener
     */
    public void setInterstitialAdRequestListener(OnInterstitialAdRequestListener onInterstitialAdRequestListener){
        mInterstitialAdRequestListener = onInterstitialAdRequestListener;
    }

    /**
     * 广告是否显示插页广告
     *
     * @return true显示，false不显示
     */
    public boolean canInterstitialAdShowNext(Activity acc) {
        // Example with frequency 3: three calls return false, false, true, and later calls keep
        // returning true until forceShowInterstitialAd resets the counter. When ads are off the
        // counter does not move.
        int freqV = getInterstitialFrequency();
        if (freqV > 0 && isShowAd()) {
            mInterstitialAdCounter += 1;
            if (mInterstitialAdCounter >= freqV) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取adName列表，可配合AdUnit添加ad广告类型
     */
    public Set<String> getAdNames() {
        // The key set is backed by the map, so later addAdUnits calls appear in it, in insertion
        // order.
        return adUnitsMap.keySet();
    }

    /**
     * 添加广告的具体配置id
     *
     * @param adName
     * @param adUnits
     */
    public void addAdUnits(String adName, AdUnits adUnits) {
        // A name already present has its units replaced.
        adUnitsMap.put(adName, adUnits);
    }

    /**
     * 获取广告的具体配置id
     *
     * @param adName
     */
    public AdUnits getAdUnits(String adName) {
        // Names that were never added return the shared blankUnits object.
        if (adUnitsMap.containsKey(adName)) {
            return adUnitsMap.get(adName);
        }
        return blankUnits;
    }

    /**
     * 获取广告的具体配置id
     */
    public AdUnits getAdUnits() {
        return getAdUnits(mainAdTypeName);
    }

    /**
     * 当前是否显示广告
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setInterstitialFrequency(int value) {
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public int getListNativeFrequency() {
        return listNativeFrequency;
    }

    public void setListNativeFrequency(int listNativeFrequency) {
        this.listNativeFrequency = listNativeFrequency;
    }

    /**
     * 设置主广告
     */
    public void setMainAdTypeName(String adName) {
        // Only admob, facebook, gdt and xiaomi are accepted; any other name, oppo included, is
        // ignored and the previous main network stays. A null adName throws NullPointerException.
        if (adName.equals(AD_ADMOB) ||
                adName.equals(AD_FACEBOOK) ||
                adName.equals(AD_QQ) ||
                adName.equals(AD_XIAOMI))
            mainAdTypeName = adName;
    }

    public String getMainAdTypeName() {
        return mainAdTypeName;
    }

    public void addAds(String adName, BaseAds ads) {
        baseAdsList.put(adName, ads);
    }

    @Override
    public void initialize(Context context, String appId) {
        // Tries all five networks in this fixed order on every call.
        String[] adsList = {AD_ADMOB, AD_OPPO, AD_XIAOMI, AD_FACEBOOK, AD_QQ};
        for (String ad : adsList) {
            // getAdUnits falls back to blankUnits, so a network with no added units is still
            // loaded and initialized with blankUnits' application id.
            AdUnits adUnits = getAdUnits(ad);
            if (adUnits == null) continue;
            try {
                // The admob class is the default, so any name the branches below do not match maps
                // to it.
                String className = "com.lordavia.ad.admob.AdmobAds";
                if (AD_OPPO.equals(ad)) {
                    className = "com.lordavia.ad.oppo.OppoAds";
                } else if (AD_XIAOMI.equals(ad)) {
                    className = "com.lordavia.ad.xiaomi.XiaoMiAds";
                } else if (AD_FACEBOOK.equals(ad)) {
                    className = "com.lordavia.ad.facebook.FacebookAds";
                } else if (AD_QQ.equals(ad)) {
                    className = "com.lordavia.ad.qq.QQAds";
                }
                // Reflection needs a public no-arg constructor. A class that can't be found or
                // created throws; the catch logs it and leaves that network out of baseAdsList.
                BaseAds baseAd = (BaseAds) Class.forName(className).newInstance();
                baseAd.initialize(context, adUnits.getApplicationId());
                // Replaces any implementation added earlier with addAds under the same name.
                baseAdsList.put(ad, baseAd);
            } catch (Exception e) {
                // getMessage() can be null, which Log.e rejects.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

        }
    }

    /**
     * The overridden getters pass a null adName, which getBaseAds resolves to the main network.
     */
    @Override
    public BaseNativeAdListAdapter getNativeAdListAdapter(Activity context, String adNativeListItemId) {
        return getNativeAdapter(null, context, adNativeListItemId);
    }

    @Override
    public BaseBannerView getBannerView(Context context) {
        return getBannerView(null, context);
    }

    @Override
    public BaseInterstitialAd getInterstitialAd(Activity activity, String intId) {
        return getInterstitialAd(null, activity, intId);
    }

    @Override
    public BaseNativeAd getNativeAd(Activity activity, String adNativeId) {
        return getNativeAd(null, activity, adNativeId);
    }

    @Override
    public BaseSplashAd getSplashAd(String adSplashId) {
        return getSplashAd(null, adSplashId);
    }

    private BaseAds getBaseAds(String adName) {
        BaseAds baseAds = null;
        // Returns null while ads are off, so every getter then falls back to its placeholder.
        if (isShowAd()){
            if (adName != null && baseAdsList.containsKey(adName)) {
                baseAds = baseAdsList.get(adName);
            } else if (adName == null && baseAdsList.size() > 0) {//只在adName为null的情况下取默认值，而不能是错误的参数
                // This can still be null when the main network failed to load or was never added.
                baseAds = baseAdsList.get(mainAdTypeName);
            }
        }
        return baseAds;
    }

    public BaseNativeAdListAdapter getNativeAdapter(String adName, Activity context, String adNativeListItemId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseNativeAdListAdapter adapter;
        // The placeholder here is built with a null activity and a null unit id.
        if (baseAds == null || TextUtils.isEmpty(adNativeListItemId)) {
            adapter = new SimpleNativeListAdapter(null, null);
        } else {
            adapter = baseAds.getNativeAdListAdapter(context, adNativeListItemId);
        }
        // The application id always comes from the main network's units, even when adName selects
        // another network.
        adapter.setAdAppId(getAdUnits().getApplicationId());
        return adapter;
    }

    public BaseBannerView getBannerView(String adName, Context context) {
        BaseAds baseAds = getBaseAds(adName);
        BaseBannerView bannerView = null;
        if (baseAds != null) {
            bannerView = baseAds.getBannerView(context);
        }
        // Also covers a network implementation that returns null.
        if (bannerView == null) {
            bannerView = new SimpleBannerView(context);
        }
        bannerView.setAdAppId(getAdUnits().getApplicationId());
        return bannerView;
    }

    public BaseInterstitialAd getInterstitialAd(String adName, Activity activity, String intId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseInterstitialAd interstitial = null;
        // An empty unit id skips the network entirely and goes straight to the placeholder.
        if (baseAds != null && !TextUtils.isEmpty(intId)) {
            interstitial = baseAds.getInterstitialAd(activity, intId);
        }
        if (interstitial == null) {
            interstitial = new SimpleInterstitialAd(activity, intId);
        }

        interstitial.setAdAppId(getAdUnits().getApplicationId());
        return interstitial;
    }

    public BaseNativeAd getNativeAd(String adName, Activity activity, String adNativeId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseNativeAd nativeAd = null;
        if (baseAds != null && !TextUtils.isEmpty(adNativeId)) {
            nativeAd = baseAds.getNativeAd(activity, adNativeId);
        }
        if (nativeAd == null) {
            nativeAd = new SimpleNativeAd(activity, adNativeId);
        }
        nativeAd.setAdAppId(getAdUnits().getApplicationId());
        return nativeAd;
    }

    public BaseSplashAd getSplashAd(String adName, String adSplashId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseSplashAd splashAd = null;
        if (baseAds != null && !TextUtils.isEmpty(adSplashId)) {
            splashAd = baseAds.getSplashAd(adSplashId);
        }
        if (splashAd == null) {
            splashAd = new SimpleSplashAd(adSplashId);
        }
        splashAd.setAdAppId(getAdUnits().getApplicationId());
        return splashAd;
    }

    public BaseNativeAd getNativeAdShowcase(String adName, Activity activity, String adNativeId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseNativeAd nativeAd = null;
        if (baseAds != null && !TextUtils.isEmpty(adNativeId)) {
            // BaseAds' default showcase method delegates to getNativeAd, so networks that don't
            // override it behave like getNativeAd.
            nativeAd = baseAds.getNativeAdShowcase(activity, adNativeId);
        }
        if (nativeAd == null) {
            nativeAd = new SimpleNativeAd(activity, adNativeId);
        }
        nativeAd.setAdAppId(getAdUnits().getApplicationId());
        return nativeAd;
    }

    public BaseNativeAdListAdapter getNativeAdListShowcase(String adName, Activity activity, String adNativeListItemId) {
        BaseAds baseAds = getBaseAds(adName);
        BaseNativeAdListAdapter adapter = null;
        if (baseAds != null && !TextUtils.isEmpty(adNativeListItemId)) {
            // BaseAds' default delegates to getNativeAdListAdapter.
            adapter = baseAds.getNativeAdListShowcase(activity, adNativeListItemId);
        }
        if (adapter == null) {
            adapter = new SimpleNativeListAdapter(activity, adNativeListItemId);
        }
        adapter.setAdAppId(getAdUnits().getApplicationId());
        return adapter;
    }

    /**
     * Notified after forceShowInterstitialAd shows an interstitial.
     */
    public interface OnInterstitialAdRequestListener {
        void onRequested();
    }
}
