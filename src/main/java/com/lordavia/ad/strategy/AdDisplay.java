/*
 * Data entry pairing an ad name and type with the country, channel, unit name and rate used to
 * show it. Instances sit in an AdStrategy's display list, either read from the configuration or
 * built by AdsConfig for its sample table, where adName is the wildcard "*".
 */
package com.lordavia.ad.strategy;

/**
 * 广告渠道与比例信息
 */
public class AdDisplay {

    // 国家配置
    private String country;

    // 广告渠道配置
    private String channel;

    // 广告名称
    // 全局广告用: "*" 表示
    private String adName;

    // 广告类型
    private String adType;

    // 广告位名称与比例
    private String unitName;
    /**
     * Reads as 0 when the configuration gives no rate.
     */
    private float rate = 0;

    /**
     * Off unless the configuration sets it.
     */
    private boolean useTopMost = false;

    /**
     * Leaves every string null; AdsConfig's sample builder uses it and then sets the type and
     * name.
     */
    public AdDisplay() {
        super();
    }

    /**
     * Sets only name and type; country, channel, unit name and rate stay unset.
     */
    public AdDisplay(String adName, String adType) {
        super();
        this.adName = adName;
        this.adType = adType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public boolean isUseTopMost() {
        return useTopMost;
    }

    public void setUseTopMost(boolean useTopMost) {
        this.useTopMost = useTopMost;
    }
}
