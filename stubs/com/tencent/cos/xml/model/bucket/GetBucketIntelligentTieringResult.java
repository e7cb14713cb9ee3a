// Stand-in for the object-storage SDK's intelligent tiering read result (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.IntelligentTieringConfiguration;

public class GetBucketIntelligentTieringResult extends CosXmlResult {
    private IntelligentTieringConfiguration configuration;

    public IntelligentTieringConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IntelligentTieringConfiguration configuration) {
        this.configuration = configuration;
    }
}
