package app.network;

import android.content.Context;

import app.network.watch.NetworkWatcher;
import app.network.watch.StateWatcher;
import app.network.watch.ValidatedWatcher;

/**
 * Combines several watchers into one condition and forwards only state transitions to the
 * GateListener, under one lock.
 */
public class ConnectivityGate implements StateWatcher.StateListener {
    /**
     * Collection of Systemstate watchers.
     */
    private StateWatcher<?>[] watchers;
    private final Object lock;
    private GateListener listener;
    private ChangeTracker tracker;

    static {
        // Loading this class creates the shared ConnectivitySource and registers two watchers with
        // it, so the source fetches its first value before any gate exists.
        new NetworkWatcher();
        new ValidatedWatcher();
    }

    /**
     * New instance that will call back after all preconditions are met.
     */
    public ConnectivityGate(Context context, GateListener listener) {
        this.listener = listener;
        this.lock = new Object();
        this.tracker = new ChangeTracker();
    }

    /**
     * One watcher turning available is not enough; the listener hears of it only once every
     * watcher is satisfied.
     */
    @Override
    public void onAvailable() {
        // Watcher callbacks may arrive from background threads; the lock keeps tracker updates and
        // listener calls in order.
        synchronized (lock) {
            if (listener == null || !isAllSatisfied()) return;
            if (tracker.update(true))
                listener.onAvailable();
        }
    }

    /**
     * A single unsatisfied watcher is enough, so the others are not checked.
     */
    @Override
    public void onUnavailable() {
        synchronized (lock) {
            if (listener == null || !tracker.update(false))
                return;
            listener.onUnavailable();
        }
    }

    /**
     * Returns true when no watcher holds a value that blocks the condition.
     */
    public boolean isAllSatisfied() {
        synchronized (lock) {
            // setWatchers must have run before this; the array is read without a null check.
            for (StateWatcher<?> watcher : watchers) {
                // A watcher still holding null does not block the gate.
                if (watcher.hasBlockingValue())
                    return false;
            }
            return true;
        }
    }

    /**
     * Stops the previous watchers and starts the given ones with this gate as listener.
     */
    public void setWatchers(StateWatcher<?>[] watchers) {
        // Stopping drops each old watcher's registration with its source, so it stops receiving
        // values.
        if (this.watchers != null) {
            for (StateWatcher<?> watcher : this.watchers)
                watcher.stop();
        }

        // Assigned before starting: start() calls back into this gate at once, and that callback
        // reads this array.
        this.watchers = watchers;

        for (StateWatcher<?> watcher : watchers)
            watcher.start(this);
    }

    // Filter out duplicate result
    static class ChangeTracker {
        private boolean firstRun = true;
        private boolean lastValue = false;

        /**
         * Updates the value and indicates if there has been a change.
         */
        boolean update(boolean newValue) {
            // The first update always counts as a change, so an initial false is reported too.
            // Example: update(false) gives true, a second update(false) gives false, then
            // update(true) gives true.
            boolean changed = firstRun || lastValue != newValue;
            firstRun = false;
            lastValue = newValue;
            return changed;
        }
    }
}
