/*
 * Tests the main document grid: its order, its thumbnails, and reloading on resume. They also
 * cover edit mode with selection, deleting and moving selected pages, the one-time edit tips, and
 * what happens without storage permission. Pages are saved through the app's own SaveTask before
 * launch, and each test waits on visible state such as the title's name(count) text or the
 * adapter's item count. In these tests the adapter holds one more item than there are saved pages,
 * so two saved pages give 3 items. The answer to the permission request with code 22 is replayed
 * by calling onRequestPermissionsResult directly.
 */
package com.lordavia.photoscanner;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.host.Device;
import com.lordavia.photoscanner.adapter.DocumentAdapter;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestCase {

    private RecyclerView list() {
        return main.findViewById(R.id.list);
    }

    private DocumentAdapter adapter() {
        return (DocumentAdapter) list().getAdapter();
    }

    private Uri page(String name) throws Exception {
        // Sleeps 5 ms so that files written back to back differ in time, which keeps the
        // newest-first order checked below fixed.
        Thread.sleep(5);
        return Uri.fromFile(photo(appFile(name), 400, 300));
    }

    private int mediaRows() {
        // Counts every row of the external images table; the cursor is closed before the count is
        // returned.
        Cursor cursor = Device.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theGridShowsTheArchiveNewestFirstAndReloadsOnPhotomarked() throws Exception {
        save(page("old.jpg"), 0);
        save(page("new.jpg"), 0);
        launch();
        until(() -> text(main, R.id.tv_title).equals("Default(2)"));

        // The document grid uses 3 columns, while the photo picker grid in ScanTest uses 4.
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // Item 0 is the newest page, so the page saved second comes first.
        assertTrue(((Document) adapter().getItem(0)).getUri().endsWith("new.jpg"));
        assertEquals(View.GONE, main.findViewById(R.id.list_empty_view).getVisibility());
        // Thumbnails load asynchronously, so this waits until row 0's drawable is the image
        // loader's PicassoDrawable rather than nothing.
        until(() -> {
            ImageView thumbnail = row(list(), 0).itemView.findViewById(R.id.thumbnail);
            return thumbnail.getDrawable() != null && thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // A page saved while the activity is paused shows up after resume, moving the title from
        // Default(2) to Default(3), so resuming reloads the grid.
        controller.pause();
        save(page("third.jpg"), 0);
        controller.resume();
        until(() -> text(main, R.id.tv_title).equals("Default(3)"));

        // Casting AsyncTask's default pool gives access to its completed-task count, which tells
        // when the refresh's background work has finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        // Spins until one more pooled task has completed, then takes the activity through pause,
        // stop and destroy, and drains the looper so that results posted after destruction also
        // run.
        main.refresh();
        while (tasks.getCompletedTaskCount() == done) Thread.sleep(5);
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void editModeSelectsWithLongPressAndTapsAndLeavesWithCancelOrBack() throws Exception {
        save(page("a.jpg"), 0);
        save(page("b.jpg"), 0);
        launch();
        until(() -> adapter().getItemCount() == 3);

        // A long press enters edit mode with that row selected, and each tap then toggles a row: 1
        // → 2 selected, and tapping again → 1.
        row(list(), 0).itemView.performLongClick();
        row(list(), 1).itemView.performClick();
        assertEquals("2 selected", text(main, R.id.tv_selection));
        row(list(), 1).itemView.performClick();
        assertEquals("1 selected", text(main, R.id.tv_selection));
        // Lets the toolbar swap animation finish before checking which bar is showing.
        pass(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_toolbar_edit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_toolbar).getVisibility());

        click(main, R.id.btn_cancel);
        assertFalse(adapter().isSelectable());
        row(list(), 0).itemView.performLongClick();
        // The first back only leaves edit mode; the second back finishes the activity.
        main.onBackPressed();
        assertFalse(adapter().isSelectable());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesAndDropsMediaRowsOfUnsharedAppFiles() throws Exception {
        // Both pages are saved into Default, then the document listed first there is saved again
        // into Bills from its media store URI, so one image is shared by two archives. The count
        // of 2 media rows shows that the second save added no media row.
        save(page("own.jpg"), 0);
        Uri shared = page("shared.jpg");
        save(shared, 0);
        long bills = repository().createArchive("Bills");
        Document sharedDoc = repository().listDocumentsInArchive(0).get(0);
        save(Uri.parse(sharedDoc.getMediaStoreUri()), bills);
        assertEquals(2, mediaRows());
        launch();
        until(() -> adapter().getItemCount() == 3);

        row(list(), 0).itemView.performLongClick();
        row(list(), 1).itemView.performClick();
        click(main, R.id.btn_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes both pages from Default. The media rows go from 2 to 1 because only
        // the page that Bills does not hold loses its row, and Bills' document still points at the
        // shared row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(main, R.id.tv_title).equals("Default(0)"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.list_empty_view).getVisibility());
        assertEquals(1, mediaRows());
        List<Document> inBills = repository().listDocumentsInArchive(bills);
        assertEquals(sharedDoc.getMediaStoreUri(), inBills.get(0).getMediaStoreUri());
    }

    @Test
    public void moveChoosesAnotherArchiveAndMovesTheSelection() throws Exception {
        save(page("a.jpg"), 0);
        save(page("b.jpg"), 0);
        long bills = repository().createArchive("Bills");
        launch();
        until(() -> adapter().getItemCount() == 3);

        row(list(), 0).itemView.performLongClick();
        click(main, R.id.btn_move);
        // Move opens the archive chooser, whose item 0 is Bills rather than the Default archive
        // being shown.
        RecyclerView archives = main.getSupportFragmentManager().findFragmentByTag("ArchiveFragment").getView().findViewById(R.id.list);
        until(() -> archives.getAdapter().getItemCount() == 2);
        assertEquals(bills, ((Archive) ((com.lordavia.photoscanner.adapter.ArchiveAdapter) archives.getAdapter()).getItem(0)).getId());
        row(archives, 0).itemView.performClick();
        // Once the one selected page has moved, the title drops to Default(1), a "Saved" toast
        // appears and edit mode ends.
        until(() -> text(main, R.id.tv_title).equals("Default(1)"));

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, repository().listDocumentsInArchive(bills).size());
        assertFalse(adapter().isSelectable());
    }

    @Test
    public void editTipsShowUntilIKnowIsPressed() throws Exception {
        launch();
        until(() -> text(main, R.id.tv_title).equals("Default(0)"));
        // The tips stay hidden while the archive is empty.
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_tips).getVisibility());

        save(page("a.jpg"), 0);
        // loadData reloads the grid without a lifecycle change; with one page present, the tips
        // appear.
        mainFragment().loadData();
        until(() -> main.findViewById(R.id.layout_edit_tips).getVisibility() == View.VISIBLE);
        click(main, R.id.btn_i_know);
        pass(500);
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_tips).getVisibility());

        mainFragment().loadData();
        until(() -> adapter().getItemCount() == 2);
        pass(100);
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_tips).getVisibility());
    }

    @Test
    public void withoutStorageNothingLoadsAndThePermissionDialogLeadsToSettings() throws Exception {
        save(page("a.jpg"), 0);
        // Permission is denied before launch, so the activity asks at start with request code 22
        // and its adapter stays empty.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        assertEquals(22, shadowOf(main).getLastRequestedPermission().requestCode);
        pass(200);
        assertEquals(0, adapter().getItemCount());

        // Replays a refusal: a dialog appears whose positive button opens this app's details page
        // in system settings.
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(com.lordavia.core.R.id.list1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lordavia.photoscanner", settings.getDataString());

        // Granting permission and replaying a granted result makes the screen load the page it
        // skipped.
        Device.grantStorage();
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> text(main, R.id.tv_title).equals("Default(1)"));
    }

    @Test
    public void theAlbumListQueriesOnceStorageIsGranted() throws Exception {
        // A single gallery image exists; once access is granted, the album list holds 2 items.
        Device.addToGallery(photo(gallery("DCIM/Camera/c.jpg"), 40, 30), "image/jpeg");
        launch();
        // Denied after launch, so selecting page 3, the album list, finds no permission and shows
        // nothing until it is granted.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.selectPage(3);
        idle();
        RecyclerView albums = main.getSupportFragmentManager().findFragmentByTag("AlbumFragment").getView().findViewById(R.id.list);
        pass(200);
        assertEquals(0, albums.getAdapter().getItemCount());

        Device.grantStorage();
        main.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> albums.getAdapter().getItemCount() == 2);
    }
}
