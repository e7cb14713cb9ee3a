// Stand-in for the object-storage SDK's document HTML preview link result (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;

public class PreviewDocumentInHtmlLinkResult extends CosXmlResult {
    private final String previewUrl;

    public PreviewDocumentInHtmlLinkResult(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
