package com.lordavia.core.checker;

import com.lordavia.core.region.Region;

import java.util.Locale;

/**
 * Tells whether the device's locale lies in the configured region (china: country CN); any
 * other country belongs to the fallback region.
 */
public class RegionChecker {

    private static RegionChecker instance;
    private final Region region = new Region();

    public static RegionChecker getInstance() {
        if (instance == null) {
            instance = new RegionChecker();
        }
        return instance;
    }

    public boolean isRegionMatched() {
        String country = Locale.getDefault().getCountry();
        // Only country CN maps to "china", ignoring case. Every other country, an empty one
        // included, takes the fallback region.
        String deviceRegion = "CN".equalsIgnoreCase(country) ? "china" : region.getFallbackRegion();
        return deviceRegion.equals(region.getRegion());
    }
}
