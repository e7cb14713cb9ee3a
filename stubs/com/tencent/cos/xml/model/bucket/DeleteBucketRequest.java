// Stand-in for the object-storage SDK's bucket removal request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class DeleteBucketRequest extends CosXmlRequest {

    public DeleteBucketRequest(String bucket) {
        this.bucket = bucket;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
