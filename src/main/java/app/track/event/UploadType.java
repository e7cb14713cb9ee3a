/*
 * Lists upload and share outcomes, each as single, multiple or cancelled. getLabel supplies the
 * Chinese text that reportUploadType sends as the "type" value of the upload event.
 */
package app.track.event;

public enum UploadType {
    UPLOAD_SINGLE, // 上传单个
    UPLOAD_MULTI, // 上传多个
    UPLOAD_CANCEL, // 取消上传
    SHARE_SINGLE, // 分享单个
    SHARE_MULTI, // 分享多个
    SHARE_CANCEL, // 取消分享
    ;

    /**
     * UPLOAD_MULTI, for example, matches its case and returns "上传多个"; "NONE" results only for a
     * constant with no case.
     */
    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case UPLOAD_SINGLE:
                ret = "上传单个";
                break;
            case UPLOAD_MULTI:
                ret = "上传多个";
                break;
            case UPLOAD_CANCEL:
                ret = "取消上传";
                break;
            case SHARE_SINGLE:
                ret = "分享单个";
                break;
            case SHARE_MULTI:
                ret = "分享多个";
                break;
            case SHARE_CANCEL:
                ret = "取消分享";
                break;
            default:
                // nothing
        }
        return ret;
    }
}
