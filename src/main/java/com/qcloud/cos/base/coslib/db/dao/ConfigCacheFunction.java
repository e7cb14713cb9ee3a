/*
 * Wraps a RecordDao as a Function whose apply casts its input to a List, passes it to
 * sortedRecords on that RecordDao, and returns that same list object.
 */
package com.qcloud.cos.base.coslib.db.dao;

import java.util.List;

public final class ConfigCacheFunction implements androidx.arch.core.util.Function {
    public final RecordDao cache;

    public ConfigCacheFunction(RecordDao cache) {
        this.cache = cache;
    }

    @Override
    public final Object apply(Object input) {
        List list = (List) input;
        cache.sortedRecords(list);
        return list;
    }
}
