/*
 * Polls a condition under Robolectric: after each failed check it runs the tasks queued on the
 * main looper, then sleeps 20 ms so background threads can make progress.
 */
package com.qcloud.cos.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs the main looper until a condition holds, failing after 15 s of wall-clock time. */
public final class Wait {
    public interface Check {
        boolean done() throws Exception;
    }

    private Wait() {
    }

    public static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!check.done()) {
            // The deadline is checked only after a failed check, so a condition that is already
            // true never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle runs any main-thread work posted by the step that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
