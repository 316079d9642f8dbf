/*
 * Tests SkipCounterView, a view that is also a Runnable counting down on its own thread and then
 * calling its time-out listener. A full one-second run must call the listener exactly once, and
 * taking the view off the screen mid-count must stop it from calling at all.
 */
package com.lordavia.core;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lordavia.core.view.SkipCounterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class SkipCounterViewTest {

    /** The badge on a screen with a one-second countdown on its own thread. */
    private static Thread start(FrameLayout screen, AtomicInteger timeOuts) {
        // Created without attributes and attached to the screen before the thread starts, so the
        // count runs while the view is on screen.
        SkipCounterView counter = new SkipCounterView(screen.getContext(), null);
        screen.addView(counter);
        counter.setDuration(1000);
        counter.setOnTimeOutListener(timeOuts::incrementAndGet);
        Thread thread = new Thread(counter);
        thread.start();
        return thread;
    }

    @Test
    public void countsDownAndTimesOutOnceUnlessTakenOffTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);

        AtomicInteger timeOuts = new AtomicInteger();
        // join waits up to five seconds, well past the one-second countdown.
        start(screen, timeOuts).join(5000);
        assertEquals(1, timeOuts.get());

        AtomicInteger earlyTimeOuts = new AtomicInteger();
        Thread thread = start(screen, earlyTimeOuts);
        // After 300 ms, removing the view mid-count must let the thread end without a time-out.
        Thread.sleep(300);
        screen.removeAllViews();
        thread.join(5000);
        assertEquals(0, earlyTimeOuts.get());
    }
}
