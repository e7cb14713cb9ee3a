// Stand-in for the object-storage SDK's intelligent tiering read request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketIntelligentTieringRequest extends CosXmlRequest {

    public GetBucketIntelligentTieringRequest(String bucket) {
        this.bucket = bucket;
    }
}
