// Stand-in for the log-service uploader's LogRecord: one log entry (fields and topic) with its creation time.
package sdk.cls;

import java.util.Map;

public class LogRecord {
    public final long timestamp;
    private final Map<String, String> fields;
    private final String topic;
    private int retryCount;

    public LogRecord(Map<String, String> fields, String topic) {
        this.timestamp = System.currentTimeMillis();
        this.fields = fields;
        this.topic = topic;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String toString() {
        return "LogRecord{topic=" + topic + ", timestamp=" + timestamp + ", retryCount=" + retryCount
                + ", fields=" + fields + "}";
    }
}
