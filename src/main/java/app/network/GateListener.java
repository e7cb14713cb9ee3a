package app.network;

/**
 * Receives only changes of the combined state, since ConnectivityGate filters repeated reports.
 */
public interface GateListener {
    /**
     * To handle the availability of a condition that is satisfied.
     */
    void onAvailable();

    /**
     * To handle the unavailability of a condition that is no longer satisfied.
     */
    void onUnavailable();
}
