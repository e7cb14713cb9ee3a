/*
 * Base for every cloud API result; each subclass fills its own fields from the HTTP response in
 * parseResponseBody.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

public abstract class CloudApiResult {
    public abstract void parseResponseBody(HttpResponse response) throws QCloudClientException, QCloudServiceException;
}
