// Stand-in for the object-storage SDK's object header read result (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class HeadObjectResult extends CosXmlResult {
}
