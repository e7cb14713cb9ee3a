// Stand-in for the object-storage SDK's server-side encryption kinds (stubs/, see README).
package com.tencent.cos.xml.common;

public enum ServerEncryptType {
    SSE_COS("sse-cos"),
    SSE_KMS("sse-kms"),
    SSE_C("sse-c");

    private final String type;

    ServerEncryptType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
