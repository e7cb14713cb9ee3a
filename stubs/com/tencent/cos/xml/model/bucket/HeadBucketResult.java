// Stand-in for the object-storage SDK's bucket existence check result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;

public class HeadBucketResult extends CosXmlResult {
}
