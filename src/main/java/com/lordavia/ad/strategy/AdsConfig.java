/*
 * Root of the ad configuration that AdsConfigHelper parses with Gson from cached or bundled JSON:
 * the package name, an update cycle, the ad placements and the names of ads open to analysis. When
 * nothing can be loaded, getSampleAdConfiguration builds a fallback table in code. getUpdateCycle
 * never returns null.
 */
package com.lordavia.ad.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表配置
 */
public class AdsConfig {
    private String packageName;
    private AdUpdateCycle updateCycle;
    private List<AdPlacement> ads;
    // 可进行统计分析的广告
    private List<String> analysisAds;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<AdPlacement> getAds() {
        return ads;
    }

    public void setAds(List<AdPlacement> ads) {
        this.ads = ads;
    }

    /**
     * Fills in a one-day cycle when the JSON had none and keeps it in the field, so later calls
     * return that same object.
     */
    public AdUpdateCycle getUpdateCycle() {
        if(updateCycle == null) {
            updateCycle = new AdUpdateCycle();
            updateCycle.setUnit("day");
            updateCycle.setValue(1);
        }
        return updateCycle;
    }

    public void setUpdateCycle(AdUpdateCycle updateCycle) {
        this.updateCycle = updateCycle;
    }

    /**
     * 产生示例广告配置表
     * @param packageName
     * @return
     */
    public static AdsConfig getSampleAdConfiguration(String packageName) {
        // Builds six placements, splash, main_banner, exit_menu, setting_page, item_list and
        // interstitial, each with a strategy named normal that holds one wildcard AdDisplay.
        // exit_menu and item_list both use native_small. Their retry count of 0 with a one-entry
        // display list makes canRetry true for each.
        AdsConfig config = new AdsConfig();
        config.setPackageName(packageName);
        List<AdPlacement> ads = new ArrayList<>();

        AdPlacement ap = new AdPlacement();
        ap.setPosition("splash");
        AdStrategy as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("splash"));
        ap.setStrategy(as);
        ads.add(ap);

        ap = new AdPlacement();
        ap.setPosition("main_banner");
        as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("banner"));
        ap.setStrategy(as);
        ads.add(ap);

        ap = new AdPlacement();
        ap.setPosition("exit_menu");
        as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("native_small"));
        ap.setStrategy(as);
        ads.add(ap);

        ap = new AdPlacement();
        ap.setPosition("setting_page");
        as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("native_big"));
        ap.setStrategy(as);
        ads.add(ap);

        ap = new AdPlacement();
        ap.setPosition("item_list");
        as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("native_small"));
        ap.setStrategy(as);
        ads.add(ap);

        ap = new AdPlacement();
        ap.setPosition("interstitial");
        as = new AdStrategy();
        as.setName("normal");
        as.setDisplay(getAdDisplay("interstitial"));
        ap.setStrategy(as);
        ads.add(ap);

        config.setAds(ads);
        return config;
    }

    private static List<AdDisplay> getAdDisplay(String adType) {
        List<AdDisplay> adDisplays = new ArrayList<>();

        AdDisplay ad = new AdDisplay();
        ad.setAdType(adType);
        // "*" marks the entry as global, so it applies to every ad of the given type.
        ad.setAdName("*");  // 全局设置
        adDisplays.add(ad);
        return adDisplays;
    }

    public boolean canAnalysisAd(String adName) {
        // False when the configuration had no analysisAds list; names must match exactly.
        return analysisAds != null && analysisAds.contains(adName);
    }
}
