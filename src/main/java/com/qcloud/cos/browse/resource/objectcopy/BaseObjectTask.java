/*
 * Base for these object tasks: takes the COSApi from ComponentHolder when constructed and holds a
 * sameBucket flag that subclasses read.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import com.qcloud.cos.base.coslib.api.cos.COSApi;

import app.bucket.ComponentHolder;

public class BaseObjectTask {

    protected COSApi api;
    protected boolean sameBucket;

    public BaseObjectTask() {
        api = ComponentHolder.getInstance().getCosApi();
    }

    public void setSameBucket(boolean sameBucket) {
        this.sameBucket = sameBucket;
    }
}
