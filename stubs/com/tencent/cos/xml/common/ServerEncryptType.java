// Stand-in for the object-storage SDK's server-side encryption kinds (stubs/, see README).
package com.tencent.cos.xml.common;

public enum ServerEncryptType {
    SSE_COS("AES256"),
    SSE_KMS("cos/kms"),
    SSE_C("AES256");

    private final String type;

    ServerEncryptType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
