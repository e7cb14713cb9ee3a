package app.network.source;

import android.content.Context;

import com.qcloud.cos.base.ui.CosApplication;

import app.network.ValueListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the latest value of one state and pushes changes to listeners; the hooks bracket the time
 * any listener is registered.
 */
public abstract class StateSource<T> {
    private final Object lock = new Object();
    /**
     * Keeps registration order and ignores a second add of the same listener.
     */
    private final Set<ValueListener<T>> listeners = new LinkedHashSet<>();
    protected final Context appContext;
    T currentValue;

    // Source of the state changes.
    StateSource(Context context) {
        // Only the application context is kept, so a shorter-lived context passed in is not
        // retained.
        appContext = context.getApplicationContext();
    }

    // Invoked when the first listener of the source value is registered.
    public abstract void onFirstListener();

    // Invoked when the last listener of the source value is unregistered.
    public abstract void onLastListener();

    // Fetch the current value of the source.
    public abstract T fetchValue();

    private void dispatch(List<ValueListener<T>> list) {
        for (ValueListener<T> listener : list) listener.accept(currentValue);
    }

    // When a listener is added, the current value of that source is notified.
    // Calling onFirstListener() for initialization of the source.
    public void addListener(ValueListener<T> listener) {
        synchronized (lock) {
            // A duplicate add does nothing, not even a replay of the current value.
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    // Fetched before onFirstListener, so currentValue is set before the hook runs
                    // and before the new listener is called.
                    currentValue = fetchValue();
                    onFirstListener();
                }
                // Runs synchronously on the caller's thread while the lock is held, unlike the
                // dispatch in setValue.
                listener.accept(currentValue);
            }
        }
    }

    // Removes the given listener; onLastListener() is called when none are left.
    public void removeListener(ValueListener<T> listener) {
        synchronized (lock) {
            // The hook fires only when an actual removal empties the set.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                onLastListener();
            }
        }
    }

    // When a new value for the source is set, notifies the listeners.
    public void setValue(T newValue) {
        synchronized (lock) {
            // Equal values are dropped; while the stored value is null every call dispatches,
            // including null over null.
            if (currentValue != null && currentValue.equals(newValue)) return;
            currentValue = newValue;
            // Snapshot of the listeners, so later adds or removes do not affect this dispatch.
            List<ValueListener<T>> copy = new ArrayList<>(listeners);
            CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(() -> dispatch(copy));
        }
    }
}
