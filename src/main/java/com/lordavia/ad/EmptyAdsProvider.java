/*
 * Supplies no ad providers, so AdManager.initialize registers nothing from it.
 */
package com.lordavia.ad;

import com.lordavia.ad.base.AdProvider;

import java.util.List;

public class EmptyAdsProvider implements AdManager.AdsProvider {
    @Override
    public List<AdProvider> getAds() {
        return null;
    }
}
