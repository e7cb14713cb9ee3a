// Stand-in for the object-storage SDK's description of a URL upload source (stubs/, see README).
package com.tencent.cos.xml.model.tag;

public class UrlUploadPolicy {
    private final Type downloadType;
    private final long fileLength;

    public UrlUploadPolicy(Type downloadType, long fileLength) {
        this.downloadType = downloadType;
        this.fileLength = fileLength;
    }

    public Type getDownloadType() {
        return downloadType;
    }

    public long getFileLength() {
        return fileLength;
    }

    public enum Type {
        RANGE,
        ENTIRETY,
        NOTSUPPORT
    }
}
