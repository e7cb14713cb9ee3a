// Stand-in for the object-storage SDK's versioning switch request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutBucketVersioningRequest extends CosXmlRequest {

    public PutBucketVersioningRequest(String bucket) {
        this.bucket = bucket;
    }

    private boolean enable;

    public void setEnableVersion(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableVersion() {
        return enable;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
