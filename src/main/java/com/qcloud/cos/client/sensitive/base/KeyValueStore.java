/*
 * Abstract key-value storage: set stores an Object under a String key, and get reads it back.
 */
package com.qcloud.cos.client.sensitive.base;

public interface KeyValueStore {
    /**
     * Set存储值
     */
    void set(String key, Object value);
    /**
     * Get获取存储中的值
     */
    Object get(String key);
}
