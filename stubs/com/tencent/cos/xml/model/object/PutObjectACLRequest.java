// Stand-in for the object-storage SDK's object ACL write request (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.AclRequest;

public class PutObjectACLRequest extends AclRequest {

    public PutObjectACLRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
