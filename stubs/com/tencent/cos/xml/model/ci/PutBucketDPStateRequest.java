// Stand-in for the object-storage SDK's document preview switch-on request (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutBucketDPStateRequest extends CosXmlRequest {

    public PutBucketDPStateRequest(String bucket, String region) {
        this.bucket = bucket;
        this.region = region;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
