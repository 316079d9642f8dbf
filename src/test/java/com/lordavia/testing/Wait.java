package com.lordavia.testing;

import android.os.Looper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * AsyncTasks run on real threads and post their results to the main looper: idle it until the
 * condition holds.
 */
public final class Wait {
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Idles the main looper before each check, so results posted by background threads are applied
     * first; polls every 10 ms and fails after about 10 seconds.
     */
    public static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(10);
        }
    }
}
