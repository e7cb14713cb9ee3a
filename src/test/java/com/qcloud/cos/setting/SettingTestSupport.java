package com.qcloud.cos.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

/** Waits for work on the app's executors and presses dialog buttons, for the setting screens' tests. */
final class SettingTestSupport {
    private SettingTestSupport() {
    }

    static void waitUntil(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void confirm(FragmentActivity activity, String tag) {
        dialog(activity, tag).getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
