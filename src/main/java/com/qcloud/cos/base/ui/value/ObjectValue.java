/*
 * Holds one value of type T; ValueFactory.ofObject creates it.
 */
package com.qcloud.cos.base.ui.value;

public class ObjectValue<T> extends ValueFactory<T> {
    private T value;

    public ObjectValue(T value) {
        this.value = value;
    }
}
