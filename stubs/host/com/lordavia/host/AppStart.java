package com.lordavia.host;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app from its launcher as a device would, with storage
 * granted and the media store in place, writes the screen to target/start-screen.png and prints
 * the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() throws InterruptedException {
        Device.resetSingletons();
    }

    @Test
    public void start() throws Exception {
        Device.prepare();
        Activity activity = Device.launch().get();
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        File png = new File("target/start-screen.png");
        Device.screenshot(activity, png);
        List<String> texts = new ArrayList<>();
        Device.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Started " + activity.getClass().getName() + "; screen: " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
