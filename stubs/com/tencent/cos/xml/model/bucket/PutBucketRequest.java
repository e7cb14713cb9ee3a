// Stand-in for the object-storage SDK's bucket creation request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.model.CosXmlRequest;

public class PutBucketRequest extends CosXmlRequest {

    public PutBucketRequest(String bucket) {
        this.bucket = bucket;
    }

    public void enableMAZ(boolean enable) {
        if (enable) {
            requestHeaders.put("x-cos-bucket-az-type", new java.util.ArrayList<>(java.util.Collections.singletonList("MAZ")));
        } else {
            requestHeaders.remove("x-cos-bucket-az-type");
        }
    }

    public boolean isMAZ() {
        return "MAZ".equals(header("x-cos-bucket-az-type"));
    }

    public void setXCOSACL(COSACL acl) {
        if (acl != null) {
            requestHeaders.put("x-cos-acl", new java.util.ArrayList<>(java.util.Collections.singletonList(acl.getAcl())));
        }
    }

    public String getXCOSACL() {
        return header("x-cos-acl");
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
