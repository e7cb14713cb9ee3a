// Stand-in for the object-storage SDK's document HTML preview link request (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.object.ObjectRequest;

public class PreviewDocumentInHtmlLinkRequest extends ObjectRequest {

    public PreviewDocumentInHtmlLinkRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
