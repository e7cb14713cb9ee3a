// Stand-in for the object-storage SDK's bucket existence check request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class HeadBucketRequest extends CosXmlRequest {

    public HeadBucketRequest(String bucket) {
        this.bucket = bucket;
    }

    @Override
    public String getMethod() {
        return "HEAD";
    }
}
