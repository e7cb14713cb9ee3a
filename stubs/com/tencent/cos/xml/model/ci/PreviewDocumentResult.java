// Stand-in for the object-storage SDK's document page preview result (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;

public class PreviewDocumentResult extends CosXmlResult {
    private final String previewFilePath;
    private final int totalPage;

    public PreviewDocumentResult(String previewFilePath, int totalPage) {
        this.previewFilePath = previewFilePath;
        this.totalPage = totalPage;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
