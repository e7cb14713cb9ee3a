// Stand-in for the object-storage SDK's object header read request (stubs/, see README).
package com.tencent.cos.xml.model.object;

public class HeadObjectRequest extends ObjectRequest {

    public HeadObjectRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setVersionId(String versionId) {
        if (versionId != null) {
            queryParameters.put("versionId", versionId);
        } else {
            queryParameters.remove("versionId");
        }
    }

    @Override
    public String getMethod() {
        return "HEAD";
    }
}
