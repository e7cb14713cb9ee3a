// Stand-in for the object-storage SDK's service error (code, message, HTTP status) (stubs/, see README).
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {
    private String httpMessage;

    /** A service error as the local store reports it, e.g. (404, "Not Found", "NoSuchKey", "The specified key does not exist."). */
    public CosXmlServiceException(int statusCode, String httpMessage, String errorCode, String errorMessage) {
        super(errorMessage);
        this.httpMessage = httpMessage;
        setStatusCode(statusCode);
        setErrorCode(errorCode);
        setServiceName("Cos");
        // Random request ID here; the SDK takes the service's one from the response.
        setRequestId(java.util.UUID.randomUUID().toString());
    }

    public String getHttpMessage() {
        return httpMessage;
    }
}
