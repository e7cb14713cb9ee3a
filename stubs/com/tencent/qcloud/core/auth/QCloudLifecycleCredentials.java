// Stand-in for the object-storage foundation's expiring credentials type (stubs/, see README).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {

    String getSecretKey();

    boolean isValid();
}
