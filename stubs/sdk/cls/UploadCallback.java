// Stand-in for the log-service uploader's UploadCallback: told the outcome of each upload.
package sdk.cls;

public interface UploadCallback {

    void onUploadFinished(UploadRequest request, boolean successful, Exception error);
}
