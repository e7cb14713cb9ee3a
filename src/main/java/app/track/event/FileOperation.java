/*
 * File actions shared by batch and single-file reporting. getLabel turns a constant into the
 * Chinese text that reportBatchFileOperation and reportSingleFileOperation send as "type".
 */
package app.track.event;

public enum FileOperation {
    UPLOAD, // 上传
    DOWNLOAD, // 下载
    DELETE, // 删除
    RENAME, // 重命名
    COPY, // 复制
    COPY_LINK, // 复制链接
    MOVE,   // 移动
    CANCEL, // 取消
    ;

    /**
     * The cases are not in declaration order, which has no effect because each case matches by
     * constant. Every constant is covered, so "NONE" is reached only by a new constant left out of
     * the switch.
     */
    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case UPLOAD:
                ret = "上传";
                break;
            case DOWNLOAD:
                ret = "下载";
                break;
            case DELETE:
                ret = "删除";
                break;
            case MOVE:
                ret = "移动";
                break;
            case RENAME:
                ret = "重命名";
                break;
            case COPY:
                ret = "复制";
                break;
            case COPY_LINK:
                ret = "复制链接";
                break;
            case CANCEL:
                ret = "取消";
                break;
            default:
                // nothing
        }
        return ret;
    }
}
