/*
 * Generic single-method callback that receives one value of type T.
 */
package net.belderix;

public interface Callback<T> {
    void onResult(T t);
}
