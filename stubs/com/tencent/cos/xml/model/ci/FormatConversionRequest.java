// Stand-in for the object-storage SDK's document format conversion request (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.object.ObjectRequest;

public class FormatConversionRequest extends ObjectRequest {
    public String fileId;
    private final String targetType;

    public FormatConversionRequest(String bucket, String cosPath, String targetType) {
        super(bucket, cosPath);
        this.targetType = targetType;
    }

    public String getTargetType() {
        return targetType;
    }
}
