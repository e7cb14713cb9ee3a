// Stand-in for the object-storage SDK's custom domain read result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.DomainConfiguration;

public class GetBucketDomainResult extends CosXmlResult {
    public DomainConfiguration domainConfiguration;
}
