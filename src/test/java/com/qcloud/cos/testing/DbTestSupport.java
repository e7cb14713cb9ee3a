/*
 * Helpers for Room tests. onDisk runs work on a throwaway single-thread executor. await waits for
 * a LiveData value, idling the main looper so the value gets dispatched.
 */
package com.qcloud.cos.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Runs Room work off the main thread and waits for LiveData values, as the app's executors do. */
public final class DbTestSupport {

    private DbTestSupport() {
    }

    public static <T> T onDisk(Callable<T> work) throws Exception {
        ExecutorService disk = Executors.newSingleThreadExecutor();
        try {
            // Waits at most 10 s. A timeout or a failure inside work is thrown to the caller, and
            // the executor is shut down either way.
            return disk.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            disk.shutdown();
        }
    }

    public static <T> T await(LiveData<T> live) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        Observer<T> observer = value::set;
        live.observeForever(observer);
        // Up to 500 rounds of 10 ms, about five seconds. Only that limit ends the loop while the
        // value stays null, so null comes back both when no value arrived and when the value was
        // null.
        for (int i = 0; i < 500 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        live.removeObserver(observer);
        return value.get();
    }
}
