// Stand-in for the object-storage SDK's object download request (stubs/, see README).
package com.tencent.cos.xml.model.object;

import java.io.File;

public class GetObjectRequest extends ObjectRequest {
    private final String savePath;
    private final String saveName;

    /** The object is saved as {@code savePath/saveName}; a null name takes the key's last segment. */
    public GetObjectRequest(String bucket, String cosPath, String savePath, String saveName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.saveName = saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getDownloadPath() {
        String name = saveName;
        if (name == null || name.isEmpty()) {
            int slash = cosPath.lastIndexOf('/');
            name = slash >= 0 ? cosPath.substring(slash + 1) : cosPath;
        }
        return new File(savePath, name).getAbsolutePath();
    }
}
