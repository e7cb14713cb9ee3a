// Stand-in for the object-storage SDK's global acceleration read request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketAccelerateRequest extends CosXmlRequest {

    public GetBucketAccelerateRequest(String bucket) {
        this.bucket = bucket;
    }
}
