// Stand-in for the log-service uploader's LogUploader: takes records and keeps them; there is no log service to send them to, so nothing is uploaded.
package sdk.cls;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LogUploader {
    private static final LogUploader INSTANCE = new LogUploader();

    private LogConfig config;
    private final List<LogRecord> records = new ArrayList<>();

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
    }

    public void log(LogRecord record, boolean immediately) {
        synchronized (records) {
            records.add(record);
        }
    }

    /** The records handed over so far. */
    public List<LogRecord> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public void flush(boolean immediately) {
    }
}
