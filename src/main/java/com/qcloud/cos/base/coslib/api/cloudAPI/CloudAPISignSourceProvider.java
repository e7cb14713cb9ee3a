/*
 * Implements the QCloudSignSourceProvider callbacks with no behaviour: source returns null for any
 * request, and onSignRequestSuccess ignores its request, credentials and string.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI;

import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudSignSourceProvider;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;

public class CloudAPISignSourceProvider implements QCloudSignSourceProvider {
    @Override
    public <T> String source(HttpRequest<T> httpRequest) throws QCloudClientException {

        return null;
    }

    @Override
    public <T> void onSignRequestSuccess(HttpRequest<T> httpRequest, QCloudCredentials qCloudCredentials, String s) throws QCloudClientException {

    }
}
