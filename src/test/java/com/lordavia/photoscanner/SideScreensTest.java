/*
 * Drives the main screen's share, tutorial and get-more buttons under Robolectric and checks the
 * intents each one starts, read back in start order from the shadow of the main activity. The
 * chooser helper unwraps the intent the user would pick. That lets the share and feedback tests
 * assert on the real action and extras rather than on the chooser. The tutorial test taps the same
 * button twice on one launch. Before the second tap it registers a browser for the web link and
 * turns on activity checking, so the fallback branch is reached.
 */
package com.lordavia.photoscanner;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lordavia.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest extends AppTestCase {

    /**
     * Pops the oldest intent recorded since the last call, so successive calls in a test read
     * successive launches; it returns null once none are left.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the wrapped target intent stored under
     * EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheAppThroughAChooser() throws Exception {
        launch();
        click(main, R.id.btn_share);
        Intent share = chosen(next());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the suffix is checked: the shared text must end with the store details link for
        // this app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lordavia.photoscanner"));
    }

    @Test
    public void tutorialOpensTheVideoAppElseTheWebPage() throws Exception {
        launch();
        click(main, R.id.btn_tutorial);
        // With no app registered for the web link yet, the first tap is expected to start the
        // video-app URI.
        assertEquals("vnd.youtube:beFkud5LPgs", next().getDataString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=beFkud5LPgs")), browser);
        // With activity checking on, the shadow application rejects intents that nothing resolves,
        // so the video-app URI fails and the second tap must fall back to the web link the browser
        // resolves.
        shadowOf(Device.app()).checkActivities(true);
        click(main, R.id.btn_tutorial);
        assertEquals("http://www.youtube.com/watch?v=beFkud5LPgs", next().getDataString());
    }

    @Test
    public void getMoreStartsRateFeedbackDownloadAndMoreApps() throws Exception {
        launch();
        click(main, R.id.btn_more);
        View screen = main.getSupportFragmentManager().findFragmentByTag("GetMoreFragment").getView();
        // The ad container must stay hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_container).getVisibility());

        screen.findViewById(R.id.btn_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.photoscanner", next().getDataString());
        screen.findViewById(R.id.btn_download_directly).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.camerascanner.pro", next().getDataString());
        screen.findViewById(R.id.btn_get_more_app).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/search?q=M.T%20Player&c=apps"), next().getData());

        screen.findViewById(R.id.btn_feedback).performClick();
        Intent mail = chosen(next());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must carry the app name with its version name and code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Camera Scanner 1.22 (23)"));
    }
}
