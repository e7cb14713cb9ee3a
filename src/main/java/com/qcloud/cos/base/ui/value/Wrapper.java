/*
 * Holds one value of type T and returns it from getValue.
 */
package com.qcloud.cos.base.ui.value;

public class Wrapper<T> extends ValueFactory<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public Wrapper(T value) {
        this.value = value;
    }
}
