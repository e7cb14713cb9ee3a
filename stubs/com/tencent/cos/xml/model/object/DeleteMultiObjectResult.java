// Stand-in for the object-storage SDK's multi-object removal result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.DeleteResult;

public class DeleteMultiObjectResult extends CosXmlResult {
    public DeleteResult deleteResult;
}
