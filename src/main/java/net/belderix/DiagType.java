/*
 * Kinds of check that NetDiagnose.diagnose can run, each handled by one case of its switch.
 */
package net.belderix;

public enum DiagType {
    NET_INFO, DNS, PING, TRACEROUTE, HTTP
}
