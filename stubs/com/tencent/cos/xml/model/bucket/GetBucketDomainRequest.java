// Stand-in for the object-storage SDK's custom domain read request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketDomainRequest extends CosXmlRequest {

    public GetBucketDomainRequest(String bucket) {
        this.bucket = bucket;
    }
}
