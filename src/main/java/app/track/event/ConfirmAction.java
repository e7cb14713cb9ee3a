/*
 * Confirm or cancel choice; getLabel gives the Chinese text sent as the "result" value of the
 * feedback_dialog event.
 */
package app.track.event;

public enum ConfirmAction {
    CONFIRM, // 确认
    CANCEL, // 取消
    ;

    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case CONFIRM:
                ret = "确认";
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
