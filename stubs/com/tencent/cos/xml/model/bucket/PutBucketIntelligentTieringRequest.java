// Stand-in for the object-storage SDK's intelligent tiering switch request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.tag.IntelligentTieringConfiguration;

public class PutBucketIntelligentTieringRequest extends CosXmlRequest {

    public PutBucketIntelligentTieringRequest(String bucket) {
        this.bucket = bucket;
    }

    private IntelligentTieringConfiguration configuration;

    public void setConfiguration(IntelligentTieringConfiguration configuration) {
        this.configuration = configuration;
    }

    public IntelligentTieringConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
