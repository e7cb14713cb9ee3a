// Stand-in for the log-service uploader's UploadRequest: one batch of records sent to the log service.
package sdk.cls;

public class UploadRequest {
    private final long contentLength;

    public UploadRequest(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }
}
