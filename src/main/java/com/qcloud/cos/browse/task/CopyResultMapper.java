/*
 * Raw-typed Transformations function that hands each BatchOperationResult to its task's
 * processResult; getResult maps the task's LiveData through it.
 */
package com.qcloud.cos.browse.task;

import androidx.arch.core.util.Function;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;

public final class CopyResultMapper implements Function {
    public final CopyObjectsTask task;

    public CopyResultMapper(CopyObjectsTask task) {
        this.task = task;
    }

    @Override
    public final Object apply(Object x) {
        return task.processResult((BatchOperationResult) x);
    }
}
