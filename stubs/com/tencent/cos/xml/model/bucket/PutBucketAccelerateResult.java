// Stand-in for the object-storage SDK's global acceleration switch result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutBucketAccelerateResult extends CosXmlResult {
}
