/*
 * One-method callback that answers true or false for an object key.
 */
package com.qcloud.cos.base.coslib.api;

public interface COSFilter {
    boolean filter(String key);
}
