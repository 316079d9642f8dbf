/*
 * Launches the main activity and checks the first screen: the application class, the default
 * archive titled with its zero count, the empty-list view, and the scan and PDF button labels. The
 * title check goes through until, so it may become true some time after launch returns.
 */
package com.lordavia.photoscanner;

import android.view.View;
import android.widget.TextView;

import com.lordavia.photoscanner.component.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void theLauncherShowsTheDefaultArchiveWithScanAndPdf() throws Exception {
        launch();
        assertTrue(main.getApplication() instanceof ScannerApp);
        until(() -> "Default(0)".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));

        assertTrue(mainFragment() instanceof MainFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_empty_view).getVisibility());
        assertEquals("Scan", ((TextView) main.findViewById(R.id.btn_main_scan)).getText().toString());
        assertEquals("PDF", ((TextView) main.findViewById(R.id.btn_main_pdf)).getText().toString());
    }
}
