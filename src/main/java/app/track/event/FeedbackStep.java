/*
 * Two feedback stages whose getLabel text reportFeedbackProgress sends under the "progress" key of
 * the feedback event.
 */
package app.track.event;

public enum FeedbackStep {
    START, // 启动反馈页面
    FEEDBACK, // 确认反馈
    ;

    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case START:
                ret = "启动反馈页面";
                break;
            case FEEDBACK:
                ret = "确认反馈";
                break;
            default:
                // nothing
        }
        return ret;
    }
}
