// Stand-in for the object-storage SDK's object copy result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class CopyObjectResult extends CosXmlResult {
    public String eTag;
    public String lastModified;
}
