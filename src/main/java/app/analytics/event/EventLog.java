/*
 * Holds the fields of one analytics event. Instances come only from three static factories, since
 * the constructor is private, and each factory fixes the category. The event is then filled in
 * through chainable setters that return the same instance. appName starts at a fixed label;
 * durationMs and statusCode start at zero.
 */
package app.analytics.event;

public class EventLog {
    private String appName = "cosbrowser_app";
    private String category;
    private long durationMs;
    private String errorCode;
    private String errorMessage;
    /**
     * Starts at -1 to mark a size that was never set; EventLogManager adds the size to a record
     * only when it is positive, so -1 and 0 both leave it out.
     */
    private long fileSize = -1;
    private String pageName;
    private String remoteAddress;
    private String requestId;
    private int statusCode;

    public static EventLog createDownload() {
        EventLog log = new EventLog();
        log.category = "download";
        return log;
    }

    /**
     * Only this factory sets pageName; the download and upload events leave it null.
     */
    public static EventLog createPageLoad(String pageName) {
        EventLog log = new EventLog();
        log.category = "page_load";
        log.pageName = pageName;
        return log;
    }

    public static EventLog createUpload() {
        EventLog log = new EventLog();
        log.category = "upload";
        return log;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public long getDurationMs() {
        return this.durationMs;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getRemoteAddress() {
        return this.remoteAddress;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getCategory() {
        return this.category;
    }

    public String getPageName() {
        return this.pageName;
    }

    /**
     * Each setter returns this, so calls can be chained and the same instance passed on.
     */
    public EventLog setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public EventLog setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public EventLog setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public EventLog setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
        return this;
    }

    public EventLog setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public EventLog setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public EventLog setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    private EventLog() {
    }
}
