// Stand-in for the object-storage SDK's result listing buckets with document preview on (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.DescribeDocProcessBuckets;

public class DescribeDocProcessBucketsResult extends CosXmlResult {
    public DescribeDocProcessBuckets describeDocProcessBuckets;
}
