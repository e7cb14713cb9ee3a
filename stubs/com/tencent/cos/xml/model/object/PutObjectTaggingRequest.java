// Stand-in for the object-storage SDK's object tag write request (stubs/, see README).
package com.tencent.cos.xml.model.object;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutObjectTaggingRequest extends ObjectRequest {

    public PutObjectTaggingRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    private final Map<String, String> tags = new LinkedHashMap<>();

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public Map<String, String> getTags() {
        return tags;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
