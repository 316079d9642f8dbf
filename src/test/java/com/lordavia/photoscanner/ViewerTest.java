/*
 * Covers the document viewer opened from the main grid, and the detail screen reached from the
 * reorder screen. pages() saves the given number of photos into the default archive and launches
 * the main activity, waiting until its title shows that count. view() taps one grid row and checks
 * that the started intent targets DocumentsActivity. It then builds that activity from the intent
 * and waits until its pager has pages. Tests drive the viewer's bar buttons, the description
 * prompt, the editor result and deletion, comparing against documents read back from the
 * repository.
 */
package com.lordavia.photoscanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lordavia.host.Device;
import com.lordavia.photoscanner.component.DocumentsActivity;
import com.lordavia.photoscanner.component.fragment.DocumentPagerFragment;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.util.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends AppTestCase {

    private void pages(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Sleeping a few milliseconds between saves keeps the save times of documents created
            // in one loop apart.
            Thread.sleep(5);
            save(Uri.fromFile(photo(appFile("p" + i + ".jpg"), 300, 400)), 0);
        }
        launch();
        // The grid must report the full count before any test taps a row.
        until(() -> text(main, R.id.tv_title).equals("Default(" + count + ")"));
    }

    private List<Document> stored() {
        return repository().listDocumentsInArchive(0);
    }

    /** Taps a document on the main grid and opens the viewer it asks for. */
    private DocumentsActivity view(int position) throws Exception {
        RecyclerView list = main.findViewById(R.id.list);
        row(list, position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DocumentsActivity> viewer = Robolectric.buildActivity(DocumentsActivity.class, intent).setup();
        // Returning before the pager has pages would let the caller's assertions run against an
        // empty viewer.
        until(() -> ((ViewPager) viewer.get().findViewById(R.id.pager)).getAdapter().getCount() > 0);
        return viewer.get();
    }

    private static void tap(View view) {
        // A DOWN and an UP at one point 20 ms apart form a single tap; 400 ms are then passed so
        // tap handling that waits out a possible second tap can run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        pass(400);
    }

    @Test
    public void theViewerPagesFromTheTappedDocumentWithItsDetailsAndBars() throws Exception {
        pages(3);
        DocumentsActivity viewer = view(1);
        Document shown = stored().get(1);
        // The indicator is one-based: position 1 of 3 shows (2/3).
        assertEquals("(2/3)", text(viewer, R.id.tv_indicator));
        assertEquals("Documents", text(viewer, R.id.tv_title));
        assertTrue(text(viewer, R.id.tv_time).startsWith("Created at "));
        String path = Uri.parse(shown.getUri()).getPath();
        assertEquals(path, text(viewer, R.id.tv_path));
        assertEquals(FormatUtils.formatFileSize(new File(path).length()), text(viewer, R.id.tv_size));
        // No description is stored yet, so its view stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_description).getVisibility());

        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        assertEquals("(3/3)", text(viewer, R.id.tv_indicator));

        pass(100);
        View image = pager.getChildAt(0).findViewById(R.id.thumbnail);
        // One tap hides both the app bar and the footer; the next tap restores them.
        tap(image);
        assertEquals(View.GONE, viewer.findViewById(R.id.app_bar_layout).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_footbar_detail).getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.app_bar_layout).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_footbar_detail).getVisibility());

        // The title acts as a back control and finishes the viewer.
        click(viewer, R.id.tv_title);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aDescriptionIsPromptedRefusedWhenEmptyAndKept() throws Exception {
        pages(1);
        DocumentsActivity viewer = view(0);
        click(viewer, R.id.tv_edit);
        DialogFragment prompt = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        EditText field = prompt.getDialog().findViewById(R.id.edit_text);
        assertEquals("", field.getText().toString());
        // Saving empty text is refused: the field gets an animation and the dialog stays open.
        prompt.getDialog().findViewById(R.id.btn_save).performClick();
        assertNotNull(field.getAnimation());
        assertTrue(prompt.getDialog().isShowing());

        field.setText("Invoice 42");
        prompt.getDialog().findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tv_description).getVisibility());
        assertEquals("Invoice 42", text(viewer, R.id.tv_description));
        // The description is written through to the repository, not just shown.
        assertEquals("Invoice 42", stored().get(0).getDescription());

        // Reopening the viewer loads the stored description and pre-fills the prompt with it.
        DocumentsActivity again = view(0);
        assertEquals("Invoice 42", text(again, R.id.tv_description));
        click(again, R.id.tv_edit);
        DialogFragment second = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        assertEquals("Invoice 42", ((EditText) second.getDialog().findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void shareSendsTheImageThroughTheFileProvider() throws Exception {
        // An archive id with no documents: each bar button must then do nothing, so no activity is
        // started.
        Intent emptyArchive = new Intent(Device.app(), DocumentsActivity.class).putExtra(DocumentPagerFragment.EXTRA_ARCHIVE_ID, 7L);
        DocumentsActivity empty = Robolectric.buildActivity(DocumentsActivity.class, emptyArchive).setup().get();
        for (int id : new int[]{R.id.btn_share, R.id.btn_edit, R.id.btn_delete, R.id.btn_pdf}) {
            click(empty, id);
        }
        assertNull(shadowOf(empty).getNextStartedActivity());

        pages(1);
        DocumentsActivity viewer = view(0);
        click(viewer, R.id.btn_share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider under its pictures path, named
        // after the saved file.
        assertEquals("content://com.lordavia.camerascanner.pro.provider/pictures/p0.jpg", stream.toString());
        // Read permission is granted so the receiving app can open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theEditorsAnswerIsSavedToTheArchiveAndTheViewerReloads() throws Exception {
        pages(1);
        DocumentsActivity viewer = view(0);
        click(viewer, R.id.btn_edit);
        ShadowActivity.IntentForResult editor = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        // The editor is started for a result with request code 3001, and the result below is
        // delivered against it.
        assertEquals(3001, editor.requestCode);
        // The editor is given the document's media-store URI.
        assertEquals(stored().get(0).getMediaStoreUri(), editor.intent.getDataString());

        File edited = photo(appFile("edited.jpg"), 400, 300);
        // The edited file comes back in the extra-output-uri extra.
        shadowOf(viewer).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("extra-output-uri", Uri.fromFile(edited)));
        // The edited image is saved as a new document, so the pager grows to two pages; it is
        // stored first and shown as (1/2).
        until(() -> ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        assertEquals(Uri.fromFile(edited).toString(), stored().get(0).getUri());
        assertEquals("(1/2)", text(viewer, R.id.tv_indicator));
    }

    @Test
    public void deleteAsksThenShowsTheNeighbourAndTheLastOneClosesTheViewer() throws Exception {
        pages(2);
        DocumentsActivity viewer = view(1);
        // Delete asks for confirmation, and the positive button confirms it.
        click(viewer, R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deleting the second of two documents, the remaining one is shown as (1/1).
        until(() -> text(viewer, R.id.tv_indicator).equals("(1/1)"));
        assertEquals(1, stored().size());

        click(viewer, R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last document finishes the viewer.
        until(viewer::isFinishing);
        // The main activity is paused and resumed, as on return from the viewer, after which its
        // title must show Default(0).
        controller.pause().resume();
        until(() -> text(main, R.id.tv_title).equals("Default(0)"));
    }

    @Test
    public void aDocumentFromTheReorderScreenShowsInDetail() throws Exception {
        pages(2);
        Document doc = stored().get(1);
        doc.setDescription("Receipt");
        // The description is set directly in the repository and the grid reloaded, so the detail
        // screen can be checked for it.
        repository().updateDocument(doc);
        mainFragment().loadData();
        until(() -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        RecyclerView list = main.findViewById(R.id.list);
        // A long press selects the row, and PDF then opens the reorder screen, whose first row is
        // the selected document.
        row(list, 1).itemView.performLongClick();
        click(main, R.id.btn_pdf);
        Fragment reorder = main.getSupportFragmentManager().findFragmentByTag("DragDocumentFragment");
        RecyclerView documents = reorder.getView().findViewById(R.id.list);
        row(documents, 0).itemView.performClick();
        idle();

        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("DocumentDetailFragment");
        String path = Uri.parse(doc.getUri()).getPath();
        assertEquals(path, text(main, R.id.tv_path));
        assertEquals(FormatUtils.formatFileSize(new File(path).length()), text(main, R.id.tv_size));
        assertEquals("Receipt", text(main, R.id.tv_description));
        assertTrue(text(main, R.id.tv_time).startsWith("Created at "));
        // The detail title goes back, leaving the reorder fragment in the container again.
        detail.getView().findViewById(R.id.tv_title).performClick();
        idle();
        assertEquals(reorder, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
