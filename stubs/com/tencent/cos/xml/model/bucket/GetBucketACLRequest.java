// Stand-in for the object-storage SDK's bucket ACL read request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketACLRequest extends CosXmlRequest {

    public GetBucketACLRequest(String bucket) {
        this.bucket = bucket;
    }
}
