/*
 * Tests PDF conversion and the PDF list. Pages are saved first and then converted, either from the
 * single-document viewer or from a multi-selection on the main screen that passes through a
 * drag-to-reorder screen. Each produced file is read back with iText and checked to be A4 (595x842
 * points), with each page's image placed at an expected offset. Each conversion is recorded in the
 * repository with its source, page count and thumbnail. The PDF list shows recorded files, opens
 * and shares them through the app's content provider, and deletes the file, its thumbnail and its
 * record.
 */
package com.lordavia.photoscanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.lordavia.host.Device;
import com.lordavia.photoscanner.adapter.DraggableDocumentAdapter;
import com.lordavia.photoscanner.component.DocumentsActivity;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.model.PdfFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfTest extends AppTestCase {

    private static File pdfDir() {
        // Converted PDFs go into a PDF folder in public external storage.
        return Environment.getExternalStoragePublicDirectory("PDF");
    }

    private static void assertA4Pages(File pdf, String... placements) throws Exception {
        // Each placement is the "x y" translation expected just before the " cm" matrix operator
        // in a page's content stream; the page size is allowed a tolerance of 1 point.
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(placements.length, reader.getNumberOfPages());
        for (int i = 1; i <= placements.length; i++) {
            Rectangle size = reader.getPageSize(i);
            assertEquals(595, size.getWidth(), 1);
            assertEquals(842, size.getHeight(), 1);
            // PdfReader numbers pages from 1, hence i - 1 when indexing the placements array.
            assertTrue(new String(reader.getPageContent(i)).contains(placements[i - 1] + " cm"));
        }
        reader.close();
    }

    private DocumentsActivity viewer() throws Exception {
        // The viewer shows archive 0; the method waits until its path label equals the file path
        // of the first document the repository lists there.
        Document doc = repository().listDocumentsInArchive(0).get(0);
        Intent intent = new Intent(Device.app(), DocumentsActivity.class)
                .putExtra(com.lordavia.photoscanner.component.fragment.DocumentPagerFragment.EXTRA_ARCHIVE_ID, 0L);
        // The activity is built directly with setup() instead of being opened from the main
        // screen, so no launch() is needed.
        DocumentsActivity viewer = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        until(() -> text(viewer, R.id.tv_path).equals(Uri.parse(doc.getUri()).getPath()));
        return viewer;
    }

    private static DialogFragment converter(DocumentsActivity viewer) {
        // Tapping the PDF button opens the converter dialog, which begins converting without any
        // further input.
        click(viewer, R.id.btn_pdf);
        return (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("PDFConverterDialog");
    }

    @Test
    public void onePageIsConvertedOnceThenShownAtOnceAndViewed() throws Exception {
        save(Uri.fromFile(photo(appFile("page.jpg"), 300, 400)), 0);
        DocumentsActivity viewer = viewer();
        DialogFragment dialog = converter(viewer);
        View view = dialog.getView();
        // layout_pdf becomes visible once the conversion has ended; the failed-conversion test
        // waits on the same view.
        until(() -> view.findViewById(R.id.layout_pdf).getVisibility() == View.VISIBLE);

        File pdf = new File(pdfDir(), "page.pdf");
        // A 300x400 image keeps its size and is centred on A4: (595 - 300) / 2 = 147.5 and (842 -
        // 400) / 2 = 221.
        assertA4Pages(pdf, "147.5 221");
        // The PDF takes the image's file name, with .jpg replaced by .pdf.
        assertEquals("page.pdf", ((TextView) view.findViewById(R.id.title)).getText().toString());
        PdfFile record = repository().getPdfByPath(pdf.getPath());
        assertEquals(appFile("page.jpg").getPath(), record.getSource());
        assertEquals(1, record.getPages());
        assertTrue(new File(record.getThumbnailPath()).length() > 0);

        view.findViewById(R.id.btn_view).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is opened through the app's provider URI, not as a file URI.
        assertEquals("content://com.lordavia.camerascanner.pro.provider/pdf/page.pdf", open.getDataString());

        // Backdating the file by a minute would be undone by any rewrite. The time stays unchanged
        // and the dialog shows its result at once, so the already converted source is not
        // converted again.
        long written = pdf.lastModified();
        pdf.setLastModified(written - 60000);
        DialogFragment again = converter(viewer);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.layout_pdf).getVisibility());
        assertEquals(written - 60000, pdf.lastModified());
        again.getView().findViewById(R.id.btn_close).performClick();
        idle();
        // Close removes the dialog fragment.
        assertFalse(again.isAdded());
    }

    @Test
    public void severalPagesAreReorderedAndConvertedInTheShownOrder() throws Exception {
        save(Uri.fromFile(photo(appFile("tall.jpg"), 300, 400)), 0);
        // The sleeps give each save a distinct time, so on the grid the newest page, huge, sits at
        // row 0, followed by wide and then tall.
        Thread.sleep(5);
        save(Uri.fromFile(photo(appFile("wide.jpg"), 400, 300)), 0);
        Thread.sleep(5);
        save(Uri.fromFile(photo(appFile("huge.jpg"), 1200, 1600)), 0);
        launch();
        RecyclerView list = main.findViewById(R.id.list);
        until(() -> list.getAdapter().getItemCount() == 4);
        row(list, 0).itemView.performLongClick();
        row(list, 1).itemView.performClick();
        row(list, 2).itemView.performClick();
        click(main, R.id.btn_pdf);

        Fragment reorder = main.getSupportFragmentManager().findFragmentByTag("DragDocumentFragment");
        RecyclerView pages = reorder.getView().findViewById(R.id.list);
        // The list's adapter is a wrapper from the drag library, so it is unwrapped to drive the
        // move directly.
        DraggableDocumentAdapter adapter = (DraggableDocumentAdapter) ((com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter) pages.getAdapter()).getWrappedAdapter();
        assertEquals("3", ((TextView) row(pages, 2).itemView.findViewById(R.id.tv_number)).getText().toString());
        // Moving the first page to the end turns huge, wide, tall into wide, tall, huge, and the
        // numbers are redrawn as 1, 2, 3.
        adapter.onMoveItem(0, 2);
        pass(500);
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.toString(i + 1), ((TextView) row(pages, i).itemView.findViewById(R.id.tv_number)).getText().toString());
        }
        assertTrue(adapter.getDocuments().get(2).getUri().endsWith("huge.jpg"));

        reorder.getView().findViewById(R.id.btn_pdf).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PDFConverterDialog");
        until(() -> dialog.getView().findViewById(R.id.layout_pdf).getVisibility() == View.VISIBLE);
        // The progress label finishes at the last page out of 3.
        assertEquals("(3/3) Loading…", ((TextView) dialog.getView().findViewById(R.id.tv_progress)).getText().toString());
        List<PdfFile> pdfs = repository().listPdfs();
        assertEquals(1, pdfs.size());
        // With several sources the file name is four digits followed by five dash-separated
        // two-digit groups, and no single source is recorded.
        assertTrue(new File(pdfs.get(0).getPath()).getName().matches("\\d{4}(-\\d\\d){5}\\.pdf"));
        assertNull(pdfs.get(0).getSource());
        // Pages follow the reordered order. Wide is centred at (97.5, 271), and huge is scaled
        // down to fit, so it sits at x 0.
        assertA4Pages(new File(pdfs.get(0).getPath()), "97.5 271", "147.5 221", "0 24.5");
    }

    @Test
    public void thePdfListOpensSharesAndDeletesRecordedFiles() throws Exception {
        launch();
        click(main, R.id.btn_main_pdf);
        View screen = main.getSupportFragmentManager().findFragmentByTag("PdfListFragment").getView();
        // With no records, the empty view shows the no-PDF tip and its image.
        until(() -> screen.findViewById(R.id.list_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_pdf_tips), ((TextView) screen.findViewById(R.id.txt_empty)).getText().toString());
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.img_empty)).getDrawable() != null);
        main.onBackPressed();
        idle();

        // record() stores a PdfFile without converting anything. gone.pdf keeps its record but
        // loses its file.
        File older = record("older.pdf");
        File newer = record("newer.pdf");
        record("gone.pdf").delete();
        click(main, R.id.btn_main_pdf);
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("PdfListFragment");
        RecyclerView files = list.getView().findViewById(R.id.list);
        // Waits for more than two items: older and newer as rows 0 and 1, and at position 2 an
        // item of a view type other than 0.
        until(() -> files.getAdapter().getItemCount() > 2);
        // The newer record comes first, and its subtitle begins with the size, "6 B" for the six
        // bytes of "%PDF-1".
        assertEquals("newer.pdf", ((TextView) row(files, 0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("older.pdf", ((TextView) row(files, 1).itemView.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row(files, 0).itemView.findViewById(R.id.subtitle)).getText().toString().startsWith("6 B"));
        assertTrue(files.getAdapter().getItemViewType(2) != 0);

        row(files, 0).itemView.performClick();
        assertEquals("content://com.lordavia.camerascanner.pro.provider/pdf/newer.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        row(files, 1).itemView.findViewById(R.id.btn_send).performClick();
        // Share wraps the send intent in a chooser; the inner intent carries the PDF's provider
        // URI as EXTRA_STREAM.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://com.lordavia.camerascanner.pro.provider/pdf/older.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The thumbnail path is read before deleting, because the record is gone afterwards.
        File thumbnail = new File(repository().getPdfByPath(older.getPath()).getThumbnailPath());
        // Confirming delete removes the PDF, its thumbnail and its record, and leaves the other
        // file alone.
        row(files, 1).itemView.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(older.exists());
        assertFalse(thumbnail.exists());
        assertNull(repository().getPdfByPath(older.getPath()));
        assertTrue(newer.exists());
    }

    /**
     * Creates a one-page PDF record directly in the repository, with a six-byte stub file and a
     * one-byte thumbnail in the cache directory.
     */
    private static File record(String name) throws Exception {
        File pdf = new File(pdfDir(), name);
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1".getBytes());
        File thumbnail = new File(Device.app().getCacheDir(), name + ".jpg");
        Files.write(thumbnail.toPath(), new byte[]{1});
        PdfFile file = new PdfFile();
        file.setPath(pdf.getPath());
        file.setThumbnailPath(thumbnail.getPath());
        file.setPages(1);
        repository().savePdf(file);
        return pdf;
    }

    @Test
    public void aPageWhoseFileNameHasNoExtensionNamesThePdfWhole() throws Exception {
        // A page name without an extension gets .pdf appended to the whole name: scan becomes
        // scan.pdf.
        save(Uri.fromFile(photo(appFile("scan"), 300, 400)), 0);
        DialogFragment dialog = converter(viewer());
        until(() -> dialog.getView().findViewById(R.id.layout_pdf).getVisibility() == View.VISIBLE);
        assertEquals("scan.pdf", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aFailedConversionRecordsNoPdfAndTheDialogStillCloses() throws Exception {
        save(Uri.fromFile(photo(appFile("broken.jpg"), 300, 400)), 0);
        // The page is overwritten with text after it was saved, so the conversion reads a file
        // that no longer decodes.
        Files.write(appFile("broken.jpg").toPath(), "no longer an image".getBytes());
        DocumentsActivity viewer = viewer();
        DialogFragment dialog = converter(viewer);
        until(() -> dialog.getView().findViewById(R.id.layout_pdf).getVisibility() == View.VISIBLE);

        // The failed conversion records no PDF, yet Close still removes the dialog.
        assertTrue(repository().listPdfs().isEmpty());
        dialog.getView().findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }
}
