// Stand-in for the object-storage SDK's base of requests on one object (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.model.CosXmlRequest;

public abstract class ObjectRequest extends CosXmlRequest {
    protected String cosPath;

    protected ObjectRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    /** Version id from the versionId query parameter, null when not set. */
    public String getVersionId() {
        return queryParameters.get("versionId");
    }

    @Override
    public String getPath(CosXmlServiceConfig config) {
        return cosPath.startsWith("/") ? cosPath : "/" + cosPath;
    }
}
