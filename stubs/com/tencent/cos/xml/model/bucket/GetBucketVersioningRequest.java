// Stand-in for the object-storage SDK's versioning state read request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketVersioningRequest extends CosXmlRequest {

    public GetBucketVersioningRequest(String bucket) {
        this.bucket = bucket;
    }
}
