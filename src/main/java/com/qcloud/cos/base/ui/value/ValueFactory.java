/*
 * Static creators for the three holder subclasses, each storing the given value; ofString always
 * stores a String whatever T is.
 */
package com.qcloud.cos.base.ui.value;

public class ValueFactory<T> {
    public static <T> StringValue<T> ofString(String value) {
        return new StringValue<>(value);
    }

    public static <T> ObjectValue<T> ofObject(T value) {
        return new ObjectValue<>(value);
    }

    public static <T> Wrapper<T> ofWrapper(T value) {
        return new Wrapper<>(value);
    }
}
