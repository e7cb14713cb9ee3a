// Stand-in for the object-storage foundation's credentials type (stubs/, see README).
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {

    String getSecretId();
}
