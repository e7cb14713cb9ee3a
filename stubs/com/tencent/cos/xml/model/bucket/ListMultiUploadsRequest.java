// Stand-in for the object-storage SDK's in-progress multipart upload listing request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class ListMultiUploadsRequest extends CosXmlRequest {

    public ListMultiUploadsRequest(String bucket) {
        this.bucket = bucket;
    }

    private String maxUploads;

    public void setMaxUploads(String maxUploads) {
        this.maxUploads = maxUploads;
    }

    public String getMaxUploads() {
        return maxUploads;
    }
}
