/*
 * Robolectric tests for strategy ads and the AdManager's ad creation. StrategyAdFactory picks the
 * strategy class by name; showIn walks the display list from the start, skipping displays whose
 * channel or country rules exclude the current setup, and reports the chosen ad or a failure to
 * its listener. Tests register RecordingAdProvider to see which units were requested, and the
 * default locale is restored afterwards since some tests set it.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.channel.ChannelEntry;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class StrategyTest {
    private Application app;
    private Locale locale;

    @Before
    public void setUp() {
        // Points remote config fetches at a local address instead of a real server.
        AdsConfigHelper.setRemoteBaseUrl("http://127.0.0.1:9/");
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Shared with AdRulesTest; the displays are copied into an ArrayList, a list that can be
     * changed.
     */
    static AdStrategy strategy(String name, String position, AdDisplay... displays) {
        AdStrategy strategy = new AdStrategy();
        strategy.setName(name);
        strategy.setAdPosition(position);
        strategy.setDisplay(new ArrayList<>(Arrays.asList(displays)));
        return strategy;
    }

    @Test
    public void factoryPicksPercentageOnlyByName() {
        // Only the name percentage gives a percentage strategy; any other name, null included,
        // gives the sequential one.
        assertTrue(StrategyAdFactory.create(strategy("percentage", "x")) instanceof PercentageStrategyAd);
        assertTrue(StrategyAdFactory.create(strategy("normal", "x")) instanceof SequentialStrategyAd);
        assertTrue(StrategyAdFactory.create(strategy(null, "x")) instanceof SequentialStrategyAd);
    }

    @Test
    public void pickAdHonoursChannelAndCountryRulesAndFallsToTheNextDisplay() {
        // The US locale puts the country outside cn and jp for the country rules below.
        Locale.setDefault(Locale.US);
        RecordingAdProvider provider = RecordingAdProvider.register(app);
        AdDisplay wrongChannel = new AdDisplay("test", "banner");
        // A leading ! excludes a channel, so this display is skipped under the google_pro channel
        // that register uses.
        wrongChannel.setChannel("!google_pro");
        AdDisplay wrongCountry = new AdDisplay("test", "banner");
        // A leading @ lists allowed countries; the US is not among them, so this one is skipped
        // too.
        wrongCountry.setCountry("@cn,jp");
        AdDisplay allowed = new AdDisplay("test", "banner");
        allowed.setChannel("@google_pro,huawei");
        allowed.setCountry("!cn");
        final List<AdBase> loaded = new ArrayList<>();
        StrategyAd ad = StrategyAdFactory.create(strategy("normal", "main_banner", wrongChannel, wrongCountry, allowed));
        ad.setListener(new StrategyAd.AdLoadListener() {
            @Override
            public void onLoaded(AdBase adBase) {
                loaded.add(adBase);
            }

            @Override
            public void onFailed() {
                throw new AssertionError("no display chosen");
            }
        });

        ad.showIn(new FrameLayout(app));

        // Index 2 is the third display; only one banner was created, with the unit the banner type
        // resolves to, and the listener got that same ad once.
        assertEquals(2, ad.getCurrentIndex());
        assertEquals(Arrays.asList("banner:unit-banner"), provider.created);
        assertEquals(Arrays.asList(ad.getCurrentAd()), loaded);

        // With a null channel the @google_pro,huawei list no longer matches but * does, so the
        // second display is chosen.
        AdManager.init(app, "config.json", null, new EmptyAdsProvider());
        AdDisplay anyChannel = new AdDisplay("test", "banner");
        anyChannel.setChannel("*");
        StrategyAd noChannel = StrategyAdFactory.create(strategy("normal", "main_banner", allowed, anyChannel));
        noChannel.showIn(new FrameLayout(app));
        assertEquals(1, noChannel.getCurrentIndex());
    }

    @Test
    public void aDisplayWhoseUnitNoLongerResolvesFailsInsteadOfReusingTheReleasedAd() {
        RecordingAdProvider provider = RecordingAdProvider.register(app);
        final List<String> events = new ArrayList<>();
        StrategyAd ad = StrategyAdFactory.create(strategy("normal", "main_banner", new AdDisplay("test", "banner")));
        ad.setListener(new StrategyAd.AdLoadListener() {
            @Override
            public void onLoaded(AdBase adBase) {
                events.add("loaded");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }
        });
        ad.showIn(new FrameLayout(app));
        // Replacing the entries leaves no unit for a banner, so the second showIn must report
        // failure and drop the current ad rather than show the one from the first call.
        provider.getChannelSelector().setEntries(Arrays.asList(new ChannelEntry("inter", "interstitial", "unit-inter")));
        ad.showIn(new FrameLayout(app));

        assertEquals(Arrays.asList("loaded", "failed"), events);
        assertNull(ad.getCurrentAd());
    }

    @Test
    public void theManagerAsAProviderCreatesThroughTheRegisteredPlatformOrFallsBack() {
        RecordingAdProvider provider = RecordingAdProvider.register(app);
        AdManager manager = AdManager.getInstance();
        // The manager's own create methods forward to the registered platform, as the recorded
        // calls show.
        manager.createNativeSmall(app, "u");
        manager.createBanner(app, "u");
        assertEquals(Arrays.asList("native_small:u", "banner:u"), provider.created);

        // The platform returns null for UNSUPPORTED, so the manager hands back a fallback native
        // ad instead.
        assertTrue(manager.createNativeAd(app, RecordingAdProvider.UNSUPPORTED, "test") instanceof FallbackNativeAd);
    }

    @Test
    public void withoutAPlatformEveryAdIsAFallbackAndNoNativeIsAttached() {
        RecordingAdProvider.resetAdManager();
        // EmptyAdsProvider registers no platform, so each create method below returns the fallback
        // of its kind, even with a null activity, and a strategy attaches no native view.
        AdManager.init(app, "config.json", "google_pro", new EmptyAdsProvider());
        AdManager manager = AdManager.getInstance();

        assertTrue(manager.createBannerAd(app, "u", "test") instanceof FallbackBannerAd);
        assertTrue(manager.createNativeAd(app, "u", "test") instanceof FallbackNativeAd);
        assertTrue(manager.createRewardedAd(app, "u", "test") instanceof FallbackRewardedAd);
        assertTrue(manager.createInterstitialAd(null, "u", "test") instanceof FallbackInterstitialAd);
        assertTrue(manager.createSplashAd(null, "u", "test") instanceof FallbackSplashAd);
        assertNull(StrategyAdFactory.create(strategy("normal", "item_list", new AdDisplay("*", "native_small")))
                .attachNative(new FrameLayout(app)));
    }

    @Test
    public void interstitialsShowAtOnceThenEveryFifthTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingAdProvider.resetAdManager();
        AdManager.init(app, "config.json", "google_pro", new EmptyAdsProvider());
        // Before any platform is registered, the manager declines to show an interstitial.
        assertFalse(AdManager.getInstance().shouldShowInterstitial(activity));

        RecordingAdProvider provider = RecordingAdProvider.register(app);
        Wait.until(() -> AdManager.getInstance().hasConfig());
        AdManager.getInstance().showInterstitialIfDue(activity, null);
        assertEquals(Arrays.asList("interstitial:unit-inter"), provider.created);

        // Calls two to five show nothing; the sixth creates the second interstitial, so after the
        // first one an interstitial comes every fifth call.
        for (int i = 0; i < 4; i++) {
            AdManager.getInstance().showInterstitialIfDue(activity, null);
        }
        assertEquals(1, provider.created.size());
        AdManager.getInstance().showInterstitialIfDue(activity, null);
        assertEquals(2, provider.created.size());
    }
}
