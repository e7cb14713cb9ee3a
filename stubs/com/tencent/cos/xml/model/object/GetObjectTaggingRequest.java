// Stand-in for the object-storage SDK's object tag read request (stubs/, see README).
package com.tencent.cos.xml.model.object;

public class GetObjectTaggingRequest extends ObjectRequest {

    public GetObjectTaggingRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setVersionId(String versionId) {
        if (versionId != null) {
            queryParameters.put("versionId", versionId);
        } else {
            queryParameters.remove("versionId");
        }
    }
}
