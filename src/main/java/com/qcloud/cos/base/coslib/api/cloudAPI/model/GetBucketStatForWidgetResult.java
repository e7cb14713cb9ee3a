/*
 * Result type for the widget bucket statistics request. Its parseResponseBody leaves the body
 * unread, so parsing adds no data and never throws.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

public class GetBucketStatForWidgetResult extends CloudApiResult {
    @Override
    public void parseResponseBody(HttpResponse response) throws QCloudClientException, QCloudServiceException {
    }
}
