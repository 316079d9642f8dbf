/*
 * Robolectric tests for where AdManager takes its ad config from: the bundled asset, JSON cached
 * in the remote_config preferences, a built-in sample when both fail, and a remote fetch once the
 * cached timestamp is old. Each test points the remote base url at a MockWebServer and clears the
 * AdManager singleton first; init loads in the background, so tests wait for hasConfig before
 * asserting.
 */
package com.lordavia.ad;

import android.app.Application;
import android.content.SharedPreferences;

import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AdConfigTest {
    /**
     * Defines only the position remote_only, so finding it, and not the asset's item_list, shows
     * that this JSON was used.
     */
    private static final String REMOTE_JSON =
            "{\"ads\":[{\"position\":\"remote_only\",\"strategy\":{\"name\":\"percentage\"}}]}";
    private MockWebServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        AdsConfigHelper.setRemoteBaseUrl(server.url("/").toString());
        RecordingAdProvider.resetAdManager();
        app = RuntimeEnvironment.getApplication();
        // ads_strategy holds the cached JSON and ads_update_time its save time in seconds, as the
        // tests below write them.
        prefs = app.getSharedPreferences("remote_config", 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void initAndWait(String asset) throws Exception {
        AdManager.init(app, asset, "google_pro", new EmptyAdsProvider());
        Wait.until(() -> AdManager.getInstance().hasConfig());
    }

    @Test
    public void assetConfigIsLoadedAtStart() throws Exception {
        initAndWait("config.json");

        assertEquals("native_small", AdManager.getInstance().getStrategy("item_list").getDisplay().get(0).getAdType());
        assertEquals("item_list", AdManager.getInstance().getStrategy("item_list").getAdPosition());
        assertNull(AdManager.getInstance().getStrategy("main_banner"));
        // No request reached the mock server during this load.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void cachedRemoteJsonWinsOverTheAsset() throws Exception {
        prefs.edit().putString("ads_strategy", REMOTE_JSON)
                .putLong("ads_update_time", System.currentTimeMillis() / 1000).commit();

        initAndWait("config.json");

        assertNotNull(AdManager.getInstance().getStrategy("remote_only"));
        assertNull(AdManager.getInstance().getStrategy("item_list"));
    }

    @Test
    public void missingOrBrokenConfigFallsBackToTheSample() throws Exception {
        // Any fetch attempt gets a 404, so the remote source fails too.
        server.enqueue(new MockResponse().setResponseCode(404));
        initAndWait("missing.json");
        assertNotNull(AdManager.getInstance().getStrategy("main_banner"));

        RecordingAdProvider.resetAdManager();
        // Unparseable cached JSON must not stop loading; a usable config is still expected.
        prefs.edit().putString("ads_strategy", "{broken").commit();
        server.enqueue(new MockResponse().setResponseCode(404));
        initAndWait("config.json");
        assertNotNull(AdManager.getInstance().getStrategy("exit_menu"));
    }

    @Test
    public void expiredConfigIsFetchedRemotelyAndCached() throws Exception {
        // A save time two days old marks the config as expired, so the remote copy is fetched and
        // written back to ads_strategy.
        prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000 - 2 * 86400).commit();
        server.enqueue(new MockResponse().setBody(REMOTE_JSON));

        AdManager.init(app, "config.json", "google_pro", new EmptyAdsProvider());
        Wait.until(() -> AdManager.getInstance().getStrategy("remote_only") != null);

        RecordedRequest request = server.takeRequest();
        // The remote file name is expected to be the package name with dots turned into
        // underscores.
        assertEquals("/com_lordavia_photoscanner.json", request.getPath());
        assertEquals(REMOTE_JSON, prefs.getString("ads_strategy", null));
    }
}
