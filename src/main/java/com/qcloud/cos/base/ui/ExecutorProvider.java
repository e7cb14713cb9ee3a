/*
 * Bundles four Executors so callers can pick one by kind of work: three fixed thread pools and one
 * that posts to the main looper. CosApplication builds a single instance in onCreate and hands it
 * out through getExecutors.
 */
package com.qcloud.cos.base.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Separate pools keep disk, network and other background work from queueing behind each other:
 * 2 threads for disk, 3 for network and 2 for the rest.
 */
public class ExecutorProvider {
    private final Executor diskExecutor;
    private final Executor networkExecutor;
    private final Executor mainThreadExecutor;
    private final Executor computeExecutor;

    private ExecutorProvider(Executor diskExecutor, Executor networkExecutor, Executor mainThreadExecutor, Executor computeExecutor) {
        this.diskExecutor = diskExecutor;
        this.networkExecutor = networkExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
        this.computeExecutor = computeExecutor;
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor mainThread() {
        return mainThreadExecutor;
    }

    public Executor networkIO() {
        return networkExecutor;
    }

    public Executor getBackgroundExecutor() {
        return computeExecutor;
    }

    /**
     * Each new instance creates its own three pools, of 2, 3 and 2 threads.
     */
    public ExecutorProvider() {
        this(Executors.newFixedThreadPool(2),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor(),
                Executors.newFixedThreadPool(2));
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Always posts, even when called on the main thread, so the runnable runs on a later
            // pass of the looper and never inline.
            handler.post(runnable);
        }
    }
}
