// Stand-in for the object-storage SDK's bucket ACL write request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.AclRequest;

public class PutBucketACLRequest extends AclRequest {

    public PutBucketACLRequest(String bucket) {
        super(bucket, null);
    }
}
