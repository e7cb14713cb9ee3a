/*
 * Resume, clear or ignore choices; getLabel maps each to the Chinese text sent as "type" in the
 * cp_dlt_error_detail event, or "NONE" if a constant lacks a case.
 */
package app.track.event;

public enum ErrorAction {
    RESUME, // 恢复
    CLEAR, // 清除
    IGNORE, // 忽略
    ;

    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case RESUME:
                ret = "恢复";
                break;
            case CLEAR:
                ret = "清除";
                break;
            case IGNORE:
                ret = "忽略";
                break;
            default:
                // nothing
        }
        return ret;
    }
}
