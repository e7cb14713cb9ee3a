package app.network.state;

/**
 * Represents the snapshot of network state.
 */
public class NetworkState {
    private boolean connected;
    private boolean validated;
    private boolean metered;
    private boolean notRoaming;

    public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
        this.connected = connected;
        this.validated = validated;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    // Returns whether there is any network connection
    public boolean isConnected() {
        return connected;
    }

    // If the network connection is metered or not
    public boolean isMetered() {
        return metered;
    }

    // Returns whether network connection is validated or not.
    public boolean isValidated() {
        return validated;
    }

    @Override
    // NetworkState for the equivalence of two objects
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match, so an instance of a subclass never equals a NetworkState.
        if (o == null || NetworkState.class != o.getClass())
            return false;
        NetworkState that = (NetworkState) o;
        // StateSource.setValue relies on this to drop unchanged snapshots; notRoaming has no
        // getter but still counts, so a change to it alone is dispatched.
        return connected == that.connected &&
                validated == that.validated &&
                metered == that.metered &&
                notRoaming == that.notRoaming;
    }

    @Override
    public int hashCode() {
        // Each flag adds its own hex digit, giving 16 distinct hashes consistent with equals.
        // Example: connected and metered give 0x101.
        int result = 0;
        result += (connected ? 1 : 0);
        result += (validated ? 0x10 : 0);
        result += (metered ? 0x100 : 0);
        result += (notRoaming ? 0x1000 : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("[ Connected=%b Validated=%b Metered=%b NotRoaming=%b ]", connected, validated, metered, notRoaming);
    }
}
