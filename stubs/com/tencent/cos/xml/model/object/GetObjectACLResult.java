// Stand-in for the object-storage SDK's object ACL read result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

public class GetObjectACLResult extends CosXmlResult {
    public AccessControlPolicy accessControlPolicy;
}
