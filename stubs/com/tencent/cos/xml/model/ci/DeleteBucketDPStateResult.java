// Stand-in for the object-storage SDK's document preview switch-off result (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;

public class DeleteBucketDPStateResult extends CosXmlResult {
}
