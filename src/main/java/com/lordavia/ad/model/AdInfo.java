/*
 * Mutable holder for an ad's channel, unit id and name, created lazily by AdBase when a channel or
 * name is first set.
 */
package com.lordavia.ad.model;

public class AdInfo {

    private String channel;
    private String unitId;
    private String adName;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }
}
