// Stand-in for the object-storage SDK's object ACL read request (stubs/, see README).
package com.tencent.cos.xml.model.object;

public class GetObjectACLRequest extends ObjectRequest {

    public GetObjectACLRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
