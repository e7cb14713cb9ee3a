/*
 * Holds one string, returned by getValue; the type parameter T does not affect it.
 */
package com.qcloud.cos.base.ui.value;

public class StringValue<T> extends ValueFactory<T> {
    private String value;

    public String getValue() {
        return value;
    }

    public StringValue(String value) {
        this.value = value;
    }
}
