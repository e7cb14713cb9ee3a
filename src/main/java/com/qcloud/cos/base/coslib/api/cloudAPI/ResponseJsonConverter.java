/*
 * Turns a cloud API HTTP response into a result object. convert hands the response to the result
 * instance given at construction, which parses the body into itself, and then returns that same
 * instance.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiResult;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;
import com.tencent.qcloud.core.http.ResponseBodyConverter;

/**
 * 把云 API 生成的结果转换成结果对象
 */

public class ResponseJsonConverter<T extends CloudApiResult> extends ResponseBodyConverter<T> {

    /**
     * Filled in place and returned by each convert call; CloudAPIService builds one converter per
     * request.
     */
    private T cloudApiResult;

    public ResponseJsonConverter(T cloudApiResult) {
        this.cloudApiResult = cloudApiResult;
    }

    @Override
    public T convert(HttpResponse<T> httpResponse) throws QCloudClientException, QCloudServiceException {
        cloudApiResult.parseResponseBody(httpResponse);
        return cloudApiResult;
    }
}
