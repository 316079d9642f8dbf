/*
 * Robolectric tests for ad rules that need no running manager: unit id lookup in ChannelSelector,
 * rate clamping and picking in PercentageStrategyAd, the analysis allow list in AdsConfig and
 * AdStrategy.canRetry.
 */
package com.lordavia.ad;

import com.google.gson.Gson;
import com.lordavia.ad.channel.ChannelEntry;
import com.lordavia.ad.channel.ChannelSelector;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.core.AdBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AdRulesTest {

    @Test
    public void unitIdsResolveByNameBeforeTypeWithANativeWildcard() {
        ChannelSelector selector = new ChannelSelector();
        selector.setEntries(Arrays.asList(
                new ChannelEntry("main", "banner", "u1"),
                new ChannelEntry("big", "native_big", "u3")));

        // A matching entry name wins over type: main gives u1 though the type is native_big; with
        // no name, native_big finds u3 by type; native_middle also finds u3 since any native type
        // matches a native entry; splash matches nothing and gives null; the default id is the
        // first entry's.
        assertEquals("u1", selector.resolveUnitId("main", "native_big"));
        assertEquals("u3", selector.resolveUnitId(null, "native_big"));
        assertEquals("u3", selector.resolveUnitId("other", "native_middle"));
        assertNull(selector.resolveUnitId("other", "splash"));
        assertEquals("u3", selector.resolveUnitId("big", "banner"));
        assertEquals("u1", selector.getDefaultUnitId());
    }

    @Test
    public void percentageWeightsClampRatesAndNeverPickRatesUnderATenth() {
        AdDisplay rare = new AdDisplay("a", "banner");
        rare.setRate(0.05f);
        AdDisplay big = new AdDisplay("b", "banner");
        big.setRate(5);
        AdDisplay negative = new AdDisplay("c", "banner");
        negative.setRate(-1);
        PercentageStrategyAd ad = new PercentageStrategyAd(StrategyTest.strategy("percentage", "x", rare, big, negative));

        assertEquals(1f, big.getRate(), 0);
        assertEquals(0f, negative.getRate(), 0);
        for (int i = 0; i < 50; i++) {
            assertEquals("b", ad.getStrategy().getDisplay().get(ad.selectIndex()).getAdName());
        }
    }

    @Test
    public void analysisIsAllowedOnlyForListedAds() {
        // A config with no analysisAds list allows none; a parsed list allows only the names in
        // it.
        assertFalse(new AdsConfig().canAnalysisAd("admob"));
        AdsConfig config = new Gson().fromJson("{\"analysisAds\":[\"admob\"]}", AdsConfig.class);
        assertTrue(config.canAnalysisAd("admob"));
        assertFalse(config.canAnalysisAd("facebook"));
    }

    @Test
    public void retryNeedsPositiveTimesOrDisplaysAtZero() {
        AdStrategy strategy = new AdStrategy();
        strategy.setRetryTimes(2);
        assertTrue(strategy.canRetry());
        strategy.setRetryTimes(0);
        assertFalse(strategy.canRetry());
        strategy.setDisplay(Collections.singletonList(new AdDisplay("*", "banner")));
        assertTrue(strategy.canRetry());
        strategy.setRetryTimes(-1);
        assertFalse(strategy.canRetry());
    }
}
