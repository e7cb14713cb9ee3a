// Stand-in for the object-storage SDK's document preview switch-on result (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.BucketDocumentPreviewState;

public class PutBucketDPStateResult extends CosXmlResult {
    private BucketDocumentPreviewState documentPreviewState;

    public BucketDocumentPreviewState getDocumentPreviewState() {
        return documentPreviewState;
    }

    public void setDocumentPreviewState(BucketDocumentPreviewState documentPreviewState) {
        this.documentPreviewState = documentPreviewState;
    }
}
