// Stand-in for the object-storage SDK's versioning state read result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.VersioningConfiguration;

public class GetBucketVersioningResult extends CosXmlResult {
    public VersioningConfiguration versioningConfiguration;
}
