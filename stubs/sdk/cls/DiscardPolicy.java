// Stand-in for the CLS log uploader's DiscardPolicy: decides whether a pending record is dropped.
package sdk.cls;

public interface DiscardPolicy {

    boolean shouldDiscard(LogRecord record);
}
