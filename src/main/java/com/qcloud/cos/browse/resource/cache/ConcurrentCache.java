/*
 * Generic cache type over key and value types whose constructor creates a ConcurrentHashMap.
 */
package com.qcloud.cos.browse.resource.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentCache<K, V> {

    public ConcurrentCache() {
        Map<K, V> map = new ConcurrentHashMap<>();
    }
}
