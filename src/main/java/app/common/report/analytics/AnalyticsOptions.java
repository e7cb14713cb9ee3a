/*
 * Three switches, package-private so Analytics can read them directly; all default to false, so an
 * object with no setter called turns native crash, ANR and upload off.
 */
package app.common.report.analytics;

/**
 * What the crash reporter collects and uploads.
 */
public class AnalyticsOptions {
    boolean reportEnabled;
    boolean crashEnabled;
    boolean anrEnabled;

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setCrashEnabled(boolean crashEnabled) {
        this.crashEnabled = crashEnabled;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }
}
