/*
 * Plain mutable holder of a region name, which defaults to "china", and a fallback region name,
 * which defaults to "other".
 */
package com.lordavia.core.region;

/**
 * 区域配置
 */

public class Region {
    private String region = "china";
    private String fallbackRegion = "other";

    public String getFallbackRegion() {
        return fallbackRegion;
    }

    public String getRegion() {
        return region;
    }

    public void setFallbackRegion(String fallbackRegion) {
        this.fallbackRegion = fallbackRegion;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
