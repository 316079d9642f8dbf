package com.lordavia.ad.channel;

import android.text.TextUtils;

import java.util.List;

public class ChannelSelector {

    private List<ChannelEntry> entries;

    private String name;

    public String getName() {
        return name;
    }

    /**
     * The units a provider is configured with, in order of preference.
     */
    public void setEntries(List<ChannelEntry> entries) {
        this.entries = entries;
    }

    /**
     * The first configured unit id, or null when none is configured.
     */
    public String getDefaultUnitId() {
        return entries == null || entries.isEmpty() ? null : entries.get(0).getUnitId();
    }

    /**
     * Returns the unit id matched by ad name first, then by ad type. Native types fall back to any
     * entry whose type contains "native". Returns null if nothing matches.
     */
    public String resolveUnitId(String adName, String adType) {
        String unitId = null;
        String unitIdByName = null;
        String unitIdByType = null;
        String unitIdForAnyType = null;
        boolean anyType = adType != null && adType.contains("native");  // native广告支持通配符
        if(entries != null) {
            for(ChannelEntry entry : entries) {
                // Every entry must have a non-null ad name and ad type, or equals will throw.
                if(!TextUtils.isEmpty(adName) && entry.getAdName().equals(adName)) {
                    unitIdByName = entry.getUnitId();
                }
                if(TextUtils.isEmpty(unitIdByType) && !TextUtils.isEmpty(adType) && entry.getAdType().equals(adType)) {
                    unitIdByType = entry.getUnitId();
                }
                // Stops at the first name match; the first type match is kept in case no entry
                // matches by name.
                if(!TextUtils.isEmpty(unitIdByName))
                    break;
            }

            // 按广告位类型找不到的情况下， native广告取type为native的广告
            if(anyType && TextUtils.isEmpty(unitIdByName) && TextUtils.isEmpty(unitIdByType)) {
                for(ChannelEntry entry : entries) {
                    // The first native entry with a non-empty unit id wins.
                    if(entry.getAdType().contains("native")) {
                        unitIdForAnyType = entry.getUnitId();
                        if(!TextUtils.isEmpty(unitIdForAnyType))
                            break;
                    }
                }
            }
        }

        // 按广告位名称优先
        if(unitIdByName != null) {
            unitId = unitIdByName;
        }else if(unitIdByType != null) {
            unitId = unitIdByType;
        }else if(unitIdForAnyType != null) {
            unitId = unitIdForAnyType;
        }
        return unitId;
    }

}
