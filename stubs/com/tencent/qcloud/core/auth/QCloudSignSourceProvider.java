// Stand-in for the object-storage foundation's sign-source interface (stubs/, see README).
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;

public interface QCloudSignSourceProvider {

    <T> String source(HttpRequest<T> request) throws QCloudClientException;

    <T> void onSignRequestSuccess(HttpRequest<T> request, QCloudCredentials credentials, String authorization) throws QCloudClientException;
}
