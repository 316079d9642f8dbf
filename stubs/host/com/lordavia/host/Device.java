package com.lordavia.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.photoscanner.dblib.ScannerDbHelper;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the media store, storage permission, starting the launcher
 * as a device does, looking at the screen; and clearing the singletons a sandbox keeps between
 * runs.
 */
public final class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a device has before the app starts: native graphics in use, the media store, mounted
     * storage, the file types and storage granted.
     */
    public static void prepare() {
        warmUpGraphics();
        installMediaStore();
        mountStorage();
        knowFileTypes();
        grantStorage();
    }

    /**
     * Native graphics set up their JNI class cache on first use; from a worker thread (a decode in
     * an AsyncTask or Picasso) that can abort the JVM, so the main thread uses them first.
     */
    private static void warmUpGraphics() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(jpeg.toByteArray()));
        decoded.copyPixelsToBuffer(ByteBuffer.allocate(decoded.getByteCount()));
    }

    private static void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * Robolectric reports external storage as removed and keeps the public directories apart
     * from the storage root; a device has it mounted with them inside.
     */
    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    /** The platform's file types, which Robolectric's MimeTypeMap leaves empty. */
    private static void knowFileTypes() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Adds an image file to the gallery, as the camera or a download would. */
    public static Uri addToGallery(File image, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, image.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, image.lastModified());
        return app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the launcher activity of the manifest. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Draws the window into a PNG; real pixels need the NATIVE graphics mode. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews (buttons too), in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Lets background decoding finish (it must not run into the next run's sandbox), then drops
     * the singletons that keep the previous run's Application, and FileProvider's storage roots.
     */
    public static void resetSingletons() throws InterruptedException {
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (picasso != null) {
            Object dispatcher = ReflectionHelpers.getField(picasso, "dispatcher");
            ExecutorService decoders = ReflectionHelpers.getField(dispatcher, "service");
            decoders.shutdown();
            decoders.awaitTermination(10, TimeUnit.SECONDS);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        ScannerDbHelper helper = ReflectionHelpers.getStaticField(ScannerDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(ScannerDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ScannerRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
