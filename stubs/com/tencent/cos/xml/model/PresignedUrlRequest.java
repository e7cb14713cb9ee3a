// Stand-in for the object-storage SDK's request for a signed download link (stubs/, see README).
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.model.object.ObjectRequest;

import java.util.LinkedHashSet;
import java.util.Set;

public class PresignedUrlRequest extends ObjectRequest {
    private String requestMethod = "GET";
    private final Set<String> noSignHeaders = new LinkedHashSet<>();

    public PresignedUrlRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public String getMethod() {
        return requestMethod;
    }

    public void addNoSignHeader(String name) {
        noSignHeaders.add(name);
    }

    public Set<String> getNoSignHeaders() {
        return noSignHeaders;
    }
}
