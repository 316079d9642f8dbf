/*
 * Tests the archive list, which opens from the main screen's title. Each row shows an archive's
 * name and file count, and an inline editor creates and renames archives; results are checked both
 * on screen and in the repository. The list's adapter holds one more item than there are stored
 * archives, and openArchives waits for that. Deleting asks for confirmation: cancelling keeps the
 * archive, while confirming removes and empties it and switches the main screen back to Default
 * when that archive was the one shown.
 */
package com.lordavia.photoscanner;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.photoscanner.dblib.Archive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchivesTest extends AppTestCase {

    private Fragment archiveScreen() {
        // Null while the screen is not shown, which is how the tests check that it has closed.
        return main.getSupportFragmentManager().findFragmentByTag("ArchiveFragment");
    }

    private RecyclerView archiveList() {
        return archiveScreen().getView().findViewById(R.id.list);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(archiveList(), position).itemView.findViewById(id)).getText().toString();
    }

    private List<Archive> stored() {
        return repository().listArchives();
    }

    private void openArchives() throws Exception {
        click(main, R.id.tv_title);
        // Waits until the adapter has caught up with the repository: with only Default stored the
        // list holds 2 items, and with Default and Bills it holds 3.
        until(() -> archiveScreen() != null && archiveList().getAdapter().getItemCount() == stored().size() + 1);
    }

    @Test
    public void theListShowsSizesAndCreatesAndRenamesArchives() throws Exception {
        save(Uri.fromFile(photo(appFile("a.jpg"), 300, 400)), 0);
        launch();
        // The title reads name(count), so one saved page in archive 0 shows as Default(1).
        until(() -> text(main, R.id.tv_title).equals("Default(1)"));
        openArchives();
        assertEquals("Default", rowText(0, R.id.title));
        assertEquals("1 files", rowText(0, R.id.subtitle));

        shadowOf(main).clickMenuItem(R.id.item_create);
        pass(300);
        EditText name = archiveScreen().getView().findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, archiveScreen().getView().findViewById(R.id.layout_edit).getVisibility());
        // Saving at once, before any name is typed, animates the field and adds nothing; the store
        // still holds 1 archive.
        archiveScreen().getView().findViewById(R.id.btn_save).performClick();
        assertNotNull(name.getAnimation());
        pass(300);
        assertEquals(1, stored().size());

        name.setText("Bills");
        archiveScreen().getView().findViewById(R.id.btn_save).performClick();
        // Waits on both the repository and the adapter, because the row text is read from the list
        // and the two update separately.
        until(() -> stored().size() == 2 && archiveList().getAdapter().getItemCount() == 3);
        assertEquals("Bills", rowText(1, R.id.title));

        // Rename opens the same editor, prefilled with the row's current name.
        row(archiveList(), 1).itemView.findViewById(R.id.btn_rename).performClick();
        pass(300);
        assertEquals("Bills", name.getText().toString());
        name.setText("Receipts");
        archiveScreen().getView().findViewById(R.id.btn_save).performClick();
        until(() -> "Receipts".equals(stored().get(1).getName()));
        assertEquals("Receipts", rowText(1, R.id.title));

        // Delete followed by the negative button cancels, so the later check still finds Receipts
        // at index 1.
        row(archiveList(), 1).itemView.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main).clickMenuItem(R.id.item_create);
        pass(300);
        name.setText("Notes");
        archiveScreen().getView().findViewById(R.id.btn_save).performClick();
        until(() -> stored().size() == 3);
        assertEquals("Receipts", stored().get(1).getName());

        // Lets the editor's closing animation finish before the editor is opened again.
        pass(300);
        shadowOf(main).clickMenuItem(R.id.item_create);
        pass(300);
        name.setText("Later");
        archiveScreen().getView().findViewById(R.id.btn_save).performClick();
        // Pressing back straight after save still stores the fourth archive and closes the screen.
        main.onBackPressed();
        until(() -> stored().size() == 4);
        pass(300);
        assertNull(archiveScreen());
    }

    @Test
    public void tappingAnArchiveShowsItAndDeletingTheShownOneFallsBackToDefault() throws Exception {
        long bills = repository().createArchive("Bills");
        launch();
        openArchives();

        // Tapping the row body, rather than one of its buttons, shows that archive on the main
        // screen and closes the list.
        row(archiveList(), 1).itemView.performClick();
        until(() -> text(main, R.id.tv_title).equals("Bills(0)"));
        assertNull(archiveScreen());

        openArchives();
        row(archiveList(), 1).itemView.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the positive button makes the title fall back to Default(0), and Bills
        // loses both its row and its documents.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(main, R.id.tv_title).equals("Default(0)"));
        assertEquals(1, stored().size());
        assertEquals(0, repository().listDocumentsInArchive(bills).size());
    }
}
