// Stand-in for the object-storage SDK's document preview switch-off request (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlRequest;

public class DeleteBucketDPStateRequest extends CosXmlRequest {

    public DeleteBucketDPStateRequest(String bucket, String region) {
        this.bucket = bucket;
        this.region = region;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
