// Stand-in for the object-storage SDK's global acceleration switch request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutBucketAccelerateRequest extends CosXmlRequest {
    private final boolean enable;

    public PutBucketAccelerateRequest(String bucket, boolean enable) {
        this.bucket = bucket;
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
