/*
 * Passed to Reporter.reportPackageTab, which writes the constant's name into the log line.
 */
package cos.app.base.core.lib.report;

/**
 * Which tab of the resource-package list is reported.
 */
public enum PackageStatus {
    VALID,
    EXPIRED
}
