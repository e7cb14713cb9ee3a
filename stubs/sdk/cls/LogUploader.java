// Stand-in for the log-service uploader's LogUploader: takes records; there is no log service to send them to, so nothing is uploaded.
package sdk.cls;

import android.content.Context;

public class LogUploader {
    private static final LogUploader INSTANCE = new LogUploader();

    private LogConfig config;

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
    }

    public void log(LogRecord record, boolean immediately) {
    }

    public void flush(boolean immediately) {
    }
}
