/*
 * Base for tasks; each instance takes the shared COS API from ComponentHolder when it is
 * constructed.
 */
package com.qcloud.cos.base.coslib.api.tasks;

import com.qcloud.cos.base.coslib.api.cos.COSApi;

import app.bucket.ComponentHolder;

public class COSTask {

    protected COSApi cosApi;

    public COSTask() {
        cosApi = ComponentHolder.getInstance().getCosApi();
    }
}
