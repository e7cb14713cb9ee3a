// Stand-in for the object-storage SDK's version listing result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListVersionResult;

public class GetBucketObjectVersionsResult extends CosXmlResult {
    public ListVersionResult listVersionResult;
}
