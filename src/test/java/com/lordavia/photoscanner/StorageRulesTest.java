/*
 * Exercises the storage layer through the repository and helper classes: archive ids and counts,
 * linking one document to several archives, which gallery files the app owns and removes on
 * delete, PDF records, thumbnail loading and size helpers. Images are written by photo() either to
 * app storage or to a gallery path. save() then links them to an archive id, and the repository
 * lists are read back for the assertions. Deletion runs a DeleteTask and waits on a flag set by
 * its callback.
 */
package com.lordavia.photoscanner;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordavia.host.Device;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.helper.ImageUtils;
import com.lordavia.photoscanner.helper.UriUtils;
import com.lordavia.photoscanner.model.PdfFile;
import com.lordavia.photoscanner.scan.DeleteTask;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.BitmapUtils;
import com.lordavia.photoscanner.util.FormatUtils;
import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest extends AppTestCase {

    /**
     * Queries the resolver for the row behind a media URI and reports whether the cursor has at
     * least one row; the cursor is closed before returning.
     */
    private static boolean mediaRowExists(String uri) {
        android.database.Cursor cursor = Device.app().getContentResolver().query(Uri.parse(uri), null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    private static void delete(List<Document> documents) throws Exception {
        // A one-element array lets the callback lambda set a flag that this method reads, since
        // captured locals must be effectively final.
        final boolean[] done = {false};
        AsyncTaskUtils.execute(new DeleteTask(Device.app(), documents, result -> done[0] = true));
        // Blocks until the task's callback has fired, so callers assert on a finished deletion.
        until(() -> done[0]);
    }

    @Test
    public void archivesGetTheNextIdAndCountTheirDocuments() throws Exception {
        // Archive 0 is the built-in default, so the first created archive gets id 1 and the next
        // id 2.
        assertEquals(1, repository().createArchive("Bills"));
        assertEquals(2, repository().createArchive("Notes"));
        save(Uri.fromFile(photo(appFile("a.jpg"), 30, 40)), 2);
        List<Archive> archives = repository().listArchives();
        // Listing returns the default first, then the created archives in id order: 0, 1, 2.
        assertEquals(Arrays.asList(0L, 1L, 2L), Arrays.asList(archives.get(0).getId(), archives.get(1).getId(), archives.get(2).getId()));
        // Bills stays empty while Notes, id 2, counts the one image saved into it.
        assertEquals(0, archives.get(1).getSize());
        assertEquals(1, archives.get(2).getSize());
    }

    @Test
    public void aSavedImageIsOneDocumentLinkedOncePerArchiveAndMovesBetweenThem() throws Exception {
        Uri image = Uri.fromFile(photo(appFile("a.jpg"), 30, 40));
        long bills = repository().createArchive("Bills");
        save(image, 0);
        // Saving the same image twice into archive 0 must still leave a single link there.
        save(image, 0);
        save(image, bills);
        Document doc = repository().listDocumentsInArchive(0).get(0);
        assertEquals(1, repository().listDocumentsInArchive(0).size());
        assertEquals(doc.getId(), repository().listDocumentsInArchive(bills).get(0).getId());
        // Being linked to both the default and Bills archives makes the document report as
        // multi-archive.
        assertEquals(Collections.singletonList(doc.getId()), repository().findMultiArchiveDocumentIds(Collections.singletonList(doc)));

        long notes = repository().createArchive("Notes");
        Archive target = new Archive(notes);
        // After adding the document to Notes, the default archive no longer lists it and Notes
        // holds it once.
        repository().addDocumentsToArchive(Collections.singletonList(doc), target);
        assertTrue(repository().listDocumentsInArchive(0).isEmpty());
        assertEquals(1, repository().listDocumentsInArchive(notes).size());
        // Adding documents already in the target changes nothing: Notes still holds one.
        repository().addDocumentsToArchive(repository().listDocumentsInArchive(notes), target);
        assertEquals(1, repository().listDocumentsInArchive(notes).size());
    }

    @Test
    public void galleryImagesAreTheAppsOnlyUnderCameraScannerAndDeletingKeepsOthersFiles() throws Exception {
        // The DCIM camera image stands for an imported photo; the other is written to app storage
        // and then registered with the gallery.
        Uri imported = Device.addToGallery(photo(gallery("DCIM/Camera/x.jpg"), 30, 40), "image/jpeg");
        Uri own = Device.addToGallery(photo(appFile("y.jpg"), 30, 40), "image/jpeg");
        save(imported, 0);
        save(own, 0);
        List<Document> docs = repository().listDocumentsInArchive(0);
        // List order is not relied on; each document is matched by its media-store URI.
        Document ownDoc = docs.get(0).getMediaStoreUri().equals(own.toString()) ? docs.get(0) : docs.get(1);
        Document importedDoc = ownDoc == docs.get(0) ? docs.get(1) : docs.get(0);
        assertTrue(ownDoc.isCreateByMe());
        assertFalse(importedDoc.isCreateByMe());
        // For the imported image the stored URI is the file URI of the path behind its gallery
        // row.
        assertEquals("file://" + gallery("DCIM/Camera/x.jpg").getPath(), importedDoc.getUri());

        // Deleting both documents empties the archive but removes only the row and file the app
        // created; the imported photo and its row survive.
        delete(docs);
        assertTrue(repository().listDocumentsInArchive(0).isEmpty());
        assertTrue(mediaRowExists(imported.toString()));
        assertFalse(mediaRowExists(own.toString()));
        assertTrue(gallery("DCIM/Camera/x.jpg").exists());
        assertFalse(appFile("y.jpg").exists());
    }

    @Test
    public void pdfRecordsAreKeptOncePerPathAndFoundBySourceOrPath() {
        PdfFile pdf = new PdfFile();
        pdf.setPath("/pdf/a.pdf");
        pdf.setSource("/img/a.jpg");
        pdf.setThumbnailPath("/thumb/a.jpg");
        pdf.setPages(1);
        repository().savePdf(pdf);
        pdf.setPages(3);
        // Saving a record with the same path again updates it: pages become 3 and no second record
        // appears.
        repository().savePdf(pdf);

        assertEquals(1, repository().listPdfs().size());
        assertEquals(3, repository().getPdfBySource("/img/a.jpg").getPages());
        assertEquals("/thumb/a.jpg", repository().getPdfByPath("/pdf/a.pdf").getThumbnailPath());
        repository().deletePdf(pdf);
        assertNull(repository().getPdfByPath("/pdf/a.pdf"));
    }

    @Test
    public void thumbnailsAreSampledAndTurnedByTheirOrientation() throws Exception {
        File file = photo(gallery("DCIM/Camera/wide.jpg"), 400, 200);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The row records a 90-degree orientation, which the thumbnail path below repeats.
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri row = Device.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ImageUtils handler = new ImageUtils(Device.app());

        // The thumbnail URI is built from the row id and rotation; a 100 by 100 request on the 400
        // by 200 image yields 100 by 200, that is turned to 200 by 400 and halved.
        Request turned = new Request.Builder(Uri.parse(ImageUtils.getThumbnailPath(row.getLastPathSegment(), 90))).resize(100, 100).build();
        assertTrue(handler.canHandleRequest(turned));
        Bitmap thumbnail = handler.load(turned, 0).getBitmap();
        assertEquals(100, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());

        // Plain file URIs are not claimed by this handler.
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.fromFile(file)).build()));
        try {
            // A thumbnail for a media id with no row must fail with IOException.
            handler.load(new Request.Builder(Uri.parse(ImageUtils.getThumbnailPath("999", 0))).build(), 0);
            fail("a missing image loads");
        } catch (IOException expected) {
        }
        // getFilePath resolves a media row to its DATA path, passes a file URI's path through, and
        // gives null for an id with no row.
        assertEquals(file.getPath(), UriUtils.getFilePath(Device.app(), row));
        assertEquals(file.getPath(), UriUtils.getFilePath(Device.app(), Uri.fromFile(file)));
        assertNull(UriUtils.getFilePath(Device.app(), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
    }

    @Test
    public void sizesFitWithoutGrowingAndFileSizesReadInBinaryUnits() {
        // fitSize scales the first size into the second keeping the ratio: 2000x1000 into 1000x400
        // takes factor 0.4, giving 800x400; 1000x2000 into 1000x600 takes 0.3, giving 300x600.
        assertArrayEquals(new int[]{800, 400}, BitmapUtils.fitSize(new int[]{2000, 1000}, new int[]{1000, 400}));
        assertArrayEquals(new int[]{300, 600}, BitmapUtils.fitSize(new int[]{1000, 2000}, new int[]{1000, 600}));
        // A size already inside the bounds is kept rather than enlarged, and a zero width passes
        // through unchanged.
        assertArrayEquals(new int[]{300, 400}, BitmapUtils.fitSize(new int[]{300, 400}, new int[]{595, 842}));
        assertArrayEquals(new int[]{0, 400}, BitmapUtils.fitSize(new int[]{0, 400}, new int[]{10, 10}));
        // Scaling a 400 square toward 300 by 100 with the flag false gives 100 by 100: the ratio
        // is kept and the tighter bound wins.
        Bitmap square = BitmapUtils.scaleBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 300, 100, false);
        assertArrayEquals(new int[]{100, 100}, new int[]{square.getWidth(), square.getHeight()});
        // Units step by 1024: 1536 bytes reads 1.5 KB, and plain bytes show no decimal.
        assertEquals("512 B", FormatUtils.formatFileSize(512));
        assertEquals("1.5 KB", FormatUtils.formatFileSize(1536));
        assertEquals("2.0 MB", FormatUtils.formatFileSize(2 * 1024 * 1024));
    }
}
