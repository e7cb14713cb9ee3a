// Stand-in for the object-storage SDK's document page preview request (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.object.ObjectRequest;
import java.io.File;

public class PreviewDocumentRequest extends ObjectRequest {
    private final String localDir;
    private final String fileName;
    private final int page;

    public PreviewDocumentRequest(String bucket, String cosPath, String localDir, String fileName, int page) {
        super(bucket, cosPath);
        this.localDir = localDir;
        this.fileName = fileName;
        this.page = page;
    }

    public String getDownloadPath() {
        return new File(localDir, fileName).getAbsolutePath();
    }

    public int getPage() {
        return page;
    }
}
