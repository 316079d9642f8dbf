/*
 * Robolectric tests for PermissionDialog: the permission rows it lists for the default locale, the
 * single link in its tips text, and the buttons that call the host's PermissionDialogListener. The
 * host activity records each callback so their order can be checked; the ad manager is cleared
 * before each test and the locale restored afterwards.
 */
package com.lordavia.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lordavia.ad.RecordingAdProvider;
import com.lordavia.core.ui.PermissionDialog;
import com.lordavia.core.ui.PermissionDialogListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class PermissionDialogTest {

    /**
     * The dialog is built on this activity, and the tests expect its buttons to call back into it.
     */
    public static class Host extends AppCompatActivity implements PermissionDialogListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSetPermission() {
            calls.add("set");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    private Locale locale;
    private Host host;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        RecordingAdProvider.resetAdManager();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private AlertDialog show() {
        new PermissionDialog(host).show();
        // Reads the dialog back from Robolectric's record of the latest shown dialog, so show must
        // open exactly one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> rows(Dialog dialog) {
        // Binds each adapter position into a fresh holder of view type 0 and reads its text, so
        // row views are expected to be TextViews.
        RecyclerView list = dialog.findViewById(R.id.list1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsThePermissionsForTheRegion() {
        // Outside China three rows are expected, from Phone to Write storage; under the China
        // locale only the Location row remains.
        Locale.setDefault(Locale.US);
        List<String> outside = rows(show());
        assertEquals(3, outside.size());
        assertTrue(outside.get(0).startsWith("Phone"));
        assertTrue(outside.get(2).startsWith("Write storage"));

        Locale.setDefault(Locale.CHINA);
        List<String> inside = rows(show());
        assertEquals(1, inside.size());
        assertTrue(inside.get(0).startsWith("Location"));
    }

    @Test
    public void linksOpenThroughTheBrowserAndButtonsReachTheListener() {
        AlertDialog dialog = show();
        TextView tips = dialog.findViewById(R.id.tv_tips);
        Spanned text = (Spanned) tips.getText();
        // The tips text must hold exactly one clickable span; clicking it starts an ACTION_VIEW
        // intent for the privacy page, read from the shadow application.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(tips);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://privacy.example/camerascanner", opened.getDataString());

        // Positive calls onSetPermission; idling the main looper lets the dismissal run before
        // isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A second dialog is needed because the first is gone; its negative button calls onCancel.
        AlertDialog second = show();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals("[set, cancel]", host.calls.toString());
    }
}
