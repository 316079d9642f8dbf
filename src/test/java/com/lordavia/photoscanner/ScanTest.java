/*
 * Tests the scan flow from the main screen's scan options into the crop activity and its result
 * screen. A page comes either from the camera, which is handed an app provider URI backed by a
 * file under Pictures/CameraScanner, or from the gallery, whose folders and images are listed from
 * the media store. ScanEditActivity finds the corners of the test's light-on-dark JPEG, lets a
 * corner be dragged, and writes an upright cropped page. Skip passes the source on unchanged and
 * is hidden after a camera capture. The result screen can hand the page to an external editor and
 * then saves it into the chosen archive.
 */
package com.lordavia.photoscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.host.Device;
import com.lordavia.photoscanner.adapter.AlbumAdapter;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.model.Album;
import com.lordavia.photoscanner.scan.ScanBaseFragment;
import com.lordavia.photoscanner.scan.ScanEditActivity;
import com.lordavia.photoscanner.scan.ScanFragment;
import com.scanlibrary.PolygonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestCase {

    private static Uri inGallery(String path, long takenAt) throws Exception {
        // A 600x800 page photo whose modification time is set to takenAt; the gallery test's
        // newest-first folder order follows these times.
        File file = photo(gallery(path), 600, 800);
        file.setLastModified(takenAt);
        return Device.addToGallery(file, "image/jpeg");
    }

    private void openScanOption(int button) {
        click(main, R.id.btn_main_scan);
        // The options dialog is found by its tag, and the chosen button is clicked inside its
        // dialog.
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ScanOptionsDialogFragment");
        options.getDialog().findViewById(button).performClick();
        idle();
    }

    private static ScanEditActivity crop(Intent intent) throws Exception {
        ScanEditActivity edit = Robolectric.buildActivity(ScanEditActivity.class, intent).setup().get();
        // Scan becomes enabled once loading has ended, even when nothing decoded, as the junk test
        // shows. The extra 400 ms let layout and corner placement settle.
        until(() -> edit.findViewById(R.id.btn_scan).isEnabled());
        pass(400);
        return edit;
    }

    private static Fragment result(ScanEditActivity edit) throws Exception {
        // The result screen is added only after cropping ends, so its arrival is awaited.
        until(() -> edit.getSupportFragmentManager().findFragmentByTag("ScanResultFragment") != null);
        return edit.getSupportFragmentManager().findFragmentByTag("ScanResultFragment");
    }

    private static Uri resultUri(Fragment result) {
        return result.getArguments().getParcelable(ScanBaseFragment.ARG_URI);
    }

    private static Intent cropIntent(Uri uri, Archive archive) {
        // The target archive travels in the "_archive" extra.
        return new Intent(Device.app(), ScanEditActivity.class).putExtra(ScanBaseFragment.ARG_URI, uri).putExtra("_archive", archive);
    }

    @Test
    public void captureStartsTheCameraAndOpensTheCropWithoutSkip() throws Exception {
        launch();
        openScanOption(R.id.btn_capture);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI of the app's provider rather than a file URI.
        assertEquals("com.lordavia.camerascanner.pro.provider", output.getAuthority());

        File shot = photo(new File(Device.app().getCacheDir(), "shot.jpg"), 600, 800);
        // Writing through the provider URI stands in for the camera; the bytes land in the app
        // folder under the URI's last segment.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        assertTrue(appFile(output.getLastPathSegment()).length() > 0);
        // Delivering RESULT_OK makes the main activity open the crop on the captured file.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanEditActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(Uri.fromFile(appFile(output.getLastPathSegment())), scan.getParcelableExtra(ScanBaseFragment.ARG_URI));
        ScanEditActivity edit = crop(scan);
        // Skip is hidden after a camera capture.
        assertEquals(View.GONE, edit.findViewById(R.id.btn_skip).getVisibility());
        assertTrue(((ImageView) edit.findViewById(R.id.sourceImageView)).getDrawable() != null);
    }

    @Test
    public void galleryListsFoldersNewestFirstAndAnImportedPageEndsOnTheMainScreen() throws Exception {
        // Gallery setup: Camera holds c1 (time 1000) and c2 (2000), Download/sub holds s1 (3000),
        // and Download holds d2.png (4000), d1 (5000) and a GIF stub.
        inGallery("DCIM/Camera/c1.jpg", 1000);
        inGallery("DCIM/Camera/c2.jpg", 2000);
        inGallery("Download/sub/s1.jpg", 3000);
        File png = gallery("Download/d2.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        png.setLastModified(4000);
        Uri d2 = Device.addToGallery(png, "image/png");
        Uri d1 = inGallery("Download/d1.jpg", 5000);
        File gif = gallery("Download/x.gif");
        Files.write(gif.toPath(), "GIF89a".getBytes());
        Device.addToGallery(gif, "image/gif");
        launch();

        openScanOption(R.id.btn_gallery);
        RecyclerView albums = main.getSupportFragmentManager().findFragmentByTag("AlbumFragment").getView().findViewById(R.id.list);
        until(() -> albums.getAdapter().getItemCount() == 4);
        AlbumAdapter albumAdapter = (AlbumAdapter) albums.getAdapter();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) names[i] = ((Album) albumAdapter.getItem(i)).getName();
        // Folders are ordered by their newest image: Download (5000), sub (3000), Camera (2000).
        assertEquals("[Download, sub, Camera]", java.util.Arrays.toString(names));
        // Download counts 2 because the GIF is not counted, only the PNG and the JPEG.
        assertEquals("2", ((TextView) row(albums, 0).itemView.findViewById(R.id.subtitle)).getText().toString());
        // A folder's thumbnail is its newest image, d1, addressed by its media row id with an
        // orientation query.
        assertTrue(((Album) albumAdapter.getItem(0)).getThumbnail().endsWith("/" + d1.getLastPathSegment() + "?orientation=0"));

        row(albums, 0).itemView.performClick();
        idle();
        RecyclerView photos = main.getSupportFragmentManager().findFragmentByTag("PhotoGridFragment").getView().findViewById(R.id.list);
        until(() -> photos.getAdapter().getItemCount() == 3);
        // The photo picker grid uses 4 columns; row 1 is the PNG d2.
        assertEquals(4, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        row(photos, 1).itemView.performClick();

        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(d2, scan.getParcelableExtra(ScanBaseFragment.ARG_URI));
        // A gallery import is flagged as not captured, and the crop then shows Skip.
        assertFalse(scan.getBooleanExtra(ScanFragment.CAPTURED_KEY, true));
        ScanEditActivity edit = crop(scan);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_skip).getVisibility());

        click(edit, R.id.btn_scan);
        result(edit).getView().findViewById(R.id.btn_save).performClick();
        until(edit::isFinishing);
        // Pausing and resuming reloads the main screen with the new page.
        controller.pause().resume();
        until(() -> text(main, R.id.tv_title).equals("Default(1)"));
        idle();
        // An empty back stack and visible main buttons show that the gallery screens closed after
        // the import.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_buttons).getVisibility());
    }

    @Test
    public void cropFindsThePageLetsCornersMoveAndWritesAnUprightPage() throws Exception {
        Uri source = inGallery("DCIM/Camera/page.jpg", 1000);
        ScanEditActivity edit = crop(cropIntent(source, new Archive(0)));
        PolygonView polygon = edit.findViewById(R.id.polygonView);
        ImageView shown = edit.findViewById(R.id.sourceImageView);
        // scale maps image pixels to the shown view. The detected corners match the light
        // rectangle of the 600x800 photo, (120, 133.3) and (480, 666.7), within 3 view pixels.
        float scale = shown.getWidth() / 600f;
        Map<Integer, PointF> corners = polygon.getPoints();
        assertEquals(120 * scale, corners.get(0).x, 3);
        assertEquals(800 / 6f * scale, corners.get(0).y, 3);
        assertEquals(480 * scale, corners.get(3).x, 3);
        assertEquals(800 * 5 / 6f * scale, corners.get(3).y, 3);

        // Touch coordinates include the view's padding while getPoints does not, hence the added
        // pad.
        int pad = polygon.getPaddingLeft();
        PointF corner = new PointF(corners.get(3).x, corners.get(3).y);
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner.x + pad, corner.y + pad, 0));
        // A 20 px drag moves corner 3 by 20 px; dragging it back means the crop uses the detected
        // corners.
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, corner.x + pad - 20, corner.y + pad - 20, 0));
        assertEquals(corner.x - 20, polygon.getPoints().get(3).x, 0.5);
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, corner.x + pad, corner.y + pad, 0));
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, corner.x + pad, corner.y + pad, 0));

        click(edit, R.id.btn_scan);
        Uri cropped = resultUri(result(edit));
        File file = new File(cropped.getPath());
        assertEquals(appFile(file.getName()), file);
        Bitmap page = BitmapFactory.decodeFile(file.getPath());
        // The page is about 180x267, within 4 px. Every sampled pixel, near both corners and at
        // the centre, belongs to the light page, so none of the dark ground was kept.
        assertEquals(180, page.getWidth(), 4);
        assertEquals(267, page.getHeight(), 4);
        for (int[] p : new int[][]{{3, 3}, {page.getWidth() - 4, page.getHeight() - 4}, {page.getWidth() / 2, page.getHeight() / 2}}) {
            assertTrue(Color.red(page.getPixel(p[0], p[1])) > 200);
        }

        // A second crop of the same source: Skip passes the original URI on as the result.
        ScanEditActivity skipped = crop(cropIntent(source, new Archive(0)));
        click(skipped, R.id.btn_skip);
        assertEquals(source, resultUri(result(skipped)));
    }

    @Test
    public void theResultIsEditedAndSavedIntoTheArchiveAndShowsOnTheGrid() throws Exception {
        long bills = repository().createArchive("Bills");
        Archive archive = new Archive(bills);
        archive.setName("Bills");
        launch();
        // Opening Bills first makes it the archive that importUri saves into.
        main.openArchive(archive, false);
        main.importUri(inGallery("Download/p.jpg", 1000));
        ScanEditActivity edit = crop(shadowOf(main).getNextStartedActivity());
        click(edit, R.id.btn_scan);
        Fragment result = result(edit);

        result.getView().findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        // The editor is started for a result with request code 3001 on a provider URI, and it
        // replies with the edited file under "extra-output-uri".
        assertEquals(3001, editor.requestCode);
        assertEquals("com.lordavia.camerascanner.pro.provider", editor.intent.getData().getAuthority());
        File edited = photo(appFile("edited.jpg"), 300, 400);
        shadowOf(edit).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra-output-uri", Uri.fromFile(edited)));
        // The result screen now holds the edited file instead of the crop.
        assertEquals(Uri.fromFile(edited), resultUri(result));

        result.getView().findViewById(R.id.btn_save).performClick();
        until(edit::isFinishing);
        List<Document> saved = repository().listDocumentsInArchive(bills);
        assertEquals(1, saved.size());
        Document doc = saved.get(0);
        // The saved document keeps the edited file's URI and its 300x400 size, is marked as made
        // by the app, and gets a media store row whose id also names its thumbnail.
        assertEquals(Uri.fromFile(edited).toString(), doc.getUri());
        assertEquals(300, doc.getWidth());
        assertEquals(400, doc.getHeight());
        assertTrue(doc.isCreateByMe());
        assertTrue(doc.getMediaStoreUri().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(com.lordavia.photoscanner.helper.ImageUtils.getThumbnailPath(Uri.parse(doc.getMediaStoreUri()).getLastPathSegment(), 0), doc.getThumbnail());

        controller.pause().resume();
        until(() -> text(main, R.id.tv_title).equals("Bills(1)"));
        // Saving the same file into Bills again still leaves 1 document there.
        save(Uri.fromFile(edited), bills);
        assertEquals(1, repository().listDocumentsInArchive(bills).size());
    }

    @Test
    public void aFileThatIsNoImageLeavesNoPageAndCropCannot() throws Exception {
        File junk = gallery("Download/junk.jpg");
        junk.getParentFile().mkdirs();
        Files.write(junk.toPath(), "not an image".getBytes());
        ScanEditActivity edit = crop(cropIntent(Device.addToGallery(junk, "image/jpeg"), new Archive(0)));
        // The junk file decodes to nothing, so no drawable is shown, yet Scan was still enabled.
        assertNull(((ImageView) edit.findViewById(R.id.sourceImageView)).getDrawable());

        click(edit, R.id.btn_scan);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping Scan then shows the can't-crop dialog and adds no result screen.
        assertEquals(edit.getString(R.string.cantCrop), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("ScanResultFragment"));
    }
}
