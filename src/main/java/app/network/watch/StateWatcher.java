package app.network.watch;

import app.network.ValueListener;
import app.network.source.StateSource;

/**
 * Turns a source value into available or unavailable calls. isBlocking returning true means the
 * condition is not met.
 */
public abstract class StateWatcher<T> implements ValueListener<T> {
    private T value;
    private StateSource<T> source;
    private StateListener listener;

    /**
     * Creates a new instance with given source of information.
     */
    public StateWatcher(StateSource<T> source) {
        this.source = source;
        // Registering here makes the source deliver a value at once; accept stores it without
        // notifying while no listener is set.
        this.source.addListener(this);
    }

    /**
     * notify the listener according to the value assigned.
     */
    private void notifyListener() {
        // Available only for a non-null value that does not block; a null value is reported as
        // unavailable.
        if (value != null && !isBlocking(value))
            listener.onAvailable();
        else
            listener.onUnavailable();
    }

    /**
     * Notify listener with latest value.
     */
    @Override
    public void accept(T value) {
        this.value = value;

        // Values arriving before start() are kept and reported when a listener is set.
        if (listener != null)
            notifyListener();
    }

    /**
     * Called with latest value; returns true if the value means the
     * condition is not met.
     */
    public abstract boolean isBlocking(T value);

    /**
     * Returns whether the watcher holds a value for which isBlocking is true.
     */
    public boolean hasBlockingValue() {
        // Null never counts, so a watcher without a value does not block a gate.
        return value != null && isBlocking(value);
    }

    //To stop the watch for the underlying state.
    public void stop() {
        source.removeListener(this);
    }

    /**
     * To start the watch for the underlying state and
     * the listener is notified whenever it changes.
     */
    public void start(StateListener listener) {
        // Starting again with the same listener sends nothing; a new listener gets the current
        // state right away.
        if (this.listener != listener) {
            this.listener = listener;
            notifyListener();
        }
    }

    public interface StateListener {
        /**
         * To handle availability of a condition that is satisfied.
         */
        void onAvailable();

        /**
         *  To handle unavailability of a condition that is not fulfilled.
         */
        void onUnavailable();
    }
}
