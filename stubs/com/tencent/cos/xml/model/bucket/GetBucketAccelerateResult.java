// Stand-in for the object-storage SDK's global acceleration read result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.AccelerateConfiguration;

public class GetBucketAccelerateResult extends CosXmlResult {
    public AccelerateConfiguration accelerateConfiguration;
}
