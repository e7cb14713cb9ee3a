// Stand-in for the object-storage SDK's object ACL write result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectACLResult extends CosXmlResult {
}
