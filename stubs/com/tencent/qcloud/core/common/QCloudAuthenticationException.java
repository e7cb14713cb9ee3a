// Stand-in for the object-storage foundation's authentication failure (stubs/, see README).
package com.tencent.qcloud.core.common;

public class QCloudAuthenticationException extends QCloudClientException {

    public QCloudAuthenticationException(String message) {
        super(message);
    }
}
