// Stand-in for the object-storage foundation's request signer interface (stubs/, see README).
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.QCloudHttpRequest;

public interface QCloudSigner {

    void sign(QCloudHttpRequest request, QCloudCredentials credentials) throws QCloudClientException;
}
