// Stand-in for the object-storage SDK's bucket ACL read result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

public class GetBucketACLResult extends CosXmlResult {
    public AccessControlPolicy accessControlPolicy;
}
