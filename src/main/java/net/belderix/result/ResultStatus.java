/*
 * Outcome that checkers set on their results: all, some or none answered.
 */
package net.belderix.result;

public enum ResultStatus {
    SUCCESS, PARTIAL, FAILED
}
