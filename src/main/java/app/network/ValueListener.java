/*
 * Receives each value that a StateSource pushes; StateWatcher implements it.
 */
package app.network;

public interface ValueListener<T> {
    void accept(T value);
}
