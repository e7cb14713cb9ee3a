/*
 * Holds a named transfer entry with a path, a policy string and a mutable state that moves between
 * OPENED, CLOSED and SUSPENDED. close and suspend act only from OPENED, and resume acts only from
 * CLOSED or SUSPENDED. Each returns whether the state changed and otherwise leaves it as it was.
 * withState returns a changed copy instead of mutating this instance.
 */
package app.transfer.state;

public class TransferTask {
    public final String name;
    public final String path;
    public final String policy;
    private TransferState state;

    public enum TransferState {
        OPENED,
        CLOSED,
        SUSPENDED,
        UNDETERMINED
    }

    public TransferTask(String name, String path, String policy, TransferState state) {
        this.name = name;
        this.path = path;
        this.policy = policy;
        this.state = state;
    }

    public boolean close() {
        if (this.state != TransferState.OPENED) {
            return false;
        }
        this.state = TransferState.CLOSED;
        return true;
    }

    /**
     * The copy shares name, path and policy, and this instance keeps its own state.
     */
    public TransferTask withState(TransferState state) {
        return new TransferTask(this.name, this.path, this.policy, state);
    }

    public TransferState getState() {
        return this.state;
    }

    // State reached by toggling the current one; with the "versioning" policy an open state is suspended instead of closed.
    public TransferState getEffectiveState() {
        TransferState current = this.state;
        // Only computes the result; the stored state is not changed. Example: OPENED with policy
        // "versioning" gives SUSPENDED, OPENED with any other policy gives CLOSED, CLOSED or
        // SUSPENDED gives OPENED, and UNDETERMINED gives UNDETERMINED.
        if (current != TransferState.CLOSED && current != TransferState.SUSPENDED) {
            if (current == TransferState.OPENED) {
                if ("versioning".equals(this.policy)) {
                    return TransferState.SUSPENDED;
                }
                return TransferState.CLOSED;
            }
            return TransferState.UNDETERMINED;
        }
        return TransferState.OPENED;
    }

    public boolean resume() {
        TransferState current = this.state;
        if (current == TransferState.CLOSED || current == TransferState.SUSPENDED) {
            this.state = TransferState.OPENED;
            return true;
        }
        return false;
    }

    public boolean suspend() {
        TransferState current = this.state;
        if (current == TransferState.OPENED) {
            this.state = TransferState.SUSPENDED;
            return true;
        }
        return false;
    }
}
