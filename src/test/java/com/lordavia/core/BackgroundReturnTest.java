/*
 * Checks that when the app goes to the background and comes back, an activity built on
 * BaseAdActivity gets an interstitial after a delay between 1.4 and 1.6 seconds.
 * RecordingAdProvider counts created ads, and the main looper clock is advanced by hand to cross
 * the delay.
 */
package com.lordavia.core;

import android.os.Looper;

import com.lordavia.ad.RecordingAdProvider;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.core.ui.BaseAdActivity;
import com.lordavia.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class BackgroundReturnTest {

    /**
     * An empty subclass gives Robolectric a concrete activity to build.
     */
    public static class AdScreen extends BaseAdActivity {
    }

    @Test
    public void comingBackFromTheBackgroundShowsAnInterstitialAfterTheDelay() throws Exception {
        AdsConfigHelper.setRemoteBaseUrl("http://127.0.0.1:9/");
        AdBaseApplication app = (AdBaseApplication) RuntimeEnvironment.getApplication();
        RecordingAdProvider provider = RecordingAdProvider.register(app);
        Wait.until(() -> AdManager.getInstance().hasConfig());
        ActivityController<AdScreen> controller = Robolectric.buildActivity(AdScreen.class).setup();
        // Starting the screen already creates one ad, so later counts start from 1.
        assertEquals(1, provider.created.size());

        controller.pause().stop();
        assertTrue(app.isAppStopped());
        controller.restart().start().resume();
        assertTrue(app.isDelayedPopupPending());

        // At 1400 ms the popup is still pending; 200 ms more passes the delay and a second ad is
        // created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(1, provider.created.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, provider.created.size());
    }
}
