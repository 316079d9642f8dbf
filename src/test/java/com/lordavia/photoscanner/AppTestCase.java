/*
 * Base for the Robolectric tests of the scanner app. Before each test the device is prepared, and
 * after each test its singletons are reset. A test then calls launch(), which sets the main and
 * controller fields that the helpers and subclasses read. The helpers drive the main looper (idle,
 * pass), wait on conditions that other threads make true (until), click views, lay out
 * RecyclerView rows, and write files and JPEG pages into public storage. mainFragment, row and
 * text need launch() to have run first, while save uses only the application and works before any
 * launch.
 */
package com.lordavia.photoscanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.host.Device;
import com.lordavia.photoscanner.component.MainActivity;
import com.lordavia.photoscanner.component.fragment.MainFragment;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.scan.SaveTask;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start: ScannerApp, the media store and storage granted, the launcher; with
 * helpers to act on it as a person would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    /**
     * Set by launch() and null until then, so any helper that reads it needs a launched activity.
     */
    protected MainActivity main;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startDevice() throws Exception {
        // Set before Device.prepare(), so the ads config already holds this local base URL while
        // the app is being prepared.
        AdsConfigHelper.setRemoteBaseUrl("http://127.0.0.1:9/");
        Device.prepare();
    }

    @After
    public void resetSingletons() throws InterruptedException {
        // Runs after every test, so state held in singletons does not carry over into the next
        // test.
        Device.resetSingletons();
    }

    protected MainActivity launch() throws Exception {
        // The controller is kept so that tests can drive lifecycle steps such as pause, resume and
        // destroy on the launched activity.
        controller = Device.launch();
        main = (MainActivity) controller.get();
        return main;
    }

    protected MainFragment mainFragment() {
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    protected static void idle() {
        // Runs all work already queued on the main looper without moving the clock, so delayed
        // posts stay pending; pass() is the helper that moves time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and posted work run for that long. */
    protected static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails at once when the view has no click listener to run, so a missed tap does not
        // surface later as a timeout. The looper is idled afterwards so that work the click posts
        // has run.
        if (!view.performClick()) throw new AssertionError("not clickable: " + view);
        idle();
    }

    protected static void until(Wait.Condition condition) throws Exception {
        Wait.until(condition);
    }

    /** A page file under Pictures/CameraScanner, where the app keeps what it makes. */
    protected static File appFile(String name) {
        // For example, appFile("a.jpg") gives Pictures/CameraScanner/a.jpg under external storage;
        // the name may also contain subfolders.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraScanner/" + name);
    }

    /** A file in the public storage root, where the gallery's folders are. */
    protected static File gallery(String path) {
        // A null type returns the public storage root itself, so gallery("DCIM/Camera/c.jpg")
        // resolves to a file under that root.
        return new File(Environment.getExternalStoragePublicDirectory(null), path);
    }

    protected static ScannerRepository repository() {
        return ScannerRepository.getInstance(Device.app());
    }

    /** Saves an image as a document of the archive through the app's own SaveTask. */
    protected static void save(Uri image, long archiveId) throws Exception {
        // A one-element array lets the callback lambda set a flag that the waiting lambda reads,
        // since locals captured by lambdas must be effectively final.
        final boolean[] done = {false};
        AsyncTaskUtils.execute(new SaveTask(Device.app(), image, archiveId, -1, result -> done[0] = true));
        until(() -> done[0]);
    }

    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Gives posted adapter updates 50 ms to run before the list is measured.
        pass(50);
        // Measures and lays out the list again at its current size so that view holders exist for
        // freshly added items; without this, findViewHolderForAdapterPosition can return null for
        // rows that are not yet bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Still returns null for a position that lies outside the laid-out area.
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A JPEG of a light page on a darker ground, as a camera would take it. */
    protected static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A dark ground fills the frame, then a near-white rectangle covers the middle. For
        // 600x800 the rectangle spans x 120..480 and y 133.3..666.7.
        canvas.drawColor(Color.rgb(60, 60, 70));
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(245, 245, 240));
        canvas.drawRect(width / 5f, height / 6f, width * 4 / 5f, height * 5 / 6f, paint);
        // Creates any missing folders so that writing a new gallery path cannot fail; the result
        // is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a JPEG at quality 90; try-with-resources closes the stream even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
