package com.lordavia.ad.channel;

/**
 * One configured ad unit: the ad name, the ad type and the platform's unit id.
 */
public class ChannelEntry {

    private String adName;
    private String adType;
    private String unitId;

    /**
     * Leaves every field null, and there are no setters, so the getters then return null.
     */
    public ChannelEntry() {
    }

    public ChannelEntry(String adName, String adType, String unitId) {
        this.adName = adName;
        this.adType = adType;
        this.unitId = unitId;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdType() {
        return adType;
    }

    public String getUnitId() {
        return unitId;
    }
}
