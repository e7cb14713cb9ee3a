// Stand-in for the log-service uploader's DiscardPolicy: decides whether a pending record is dropped.
package sdk.cls;

public interface DiscardPolicy {

    boolean shouldDiscard(LogRecord record);
}
