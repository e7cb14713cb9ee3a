// Stand-in for the object-storage SDK's multipart upload abort result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class AbortMultiUploadResult extends CosXmlResult {
}
