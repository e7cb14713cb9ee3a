// Stand-in for the object-storage foundation's response converter base (stubs/, see README).
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

public abstract class ResponseBodyConverter<T> {

    public abstract T convert(HttpResponse<T> response) throws QCloudClientException, QCloudServiceException;
}
