// Stand-in for the object-storage SDK's multipart upload abort request (stubs/, see README).
package com.tencent.cos.xml.model.object;

public class AbortMultiUploadRequest extends ObjectRequest {
    private final String uploadId;

    public AbortMultiUploadRequest(String bucket, String cosPath, String uploadId) {
        super(bucket, cosPath);
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
