/*
 * Wraps an ObjectDao as a Function whose apply casts its input to a List, passes it to
 * getSortedObjects on that ObjectDao, and returns that same list object.
 */
package com.qcloud.cos.base.coslib.db.dao;

import java.util.List;

public final class PathCacheFunction implements androidx.arch.core.util.Function {
    public final ObjectDao cache;

    public PathCacheFunction(ObjectDao cache) {
        this.cache = cache;
    }

    @Override
    public final Object apply(Object result) {
        List list = (List) result;
        cache.getSortedObjects(list);
        return list;
    }
}
