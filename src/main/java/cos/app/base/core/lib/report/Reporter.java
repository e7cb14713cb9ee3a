/*
 * Each method writes a single info line through LogHelper tagged with this class; reportPackageTab
 * formats the status into the message.
 */
package cos.app.base.core.lib.report;

import com.qcloud.cos.base.ui.log.LogHelper;

/**
 * Usage reports of the resource-package screens, written to the app log.
 */
public class Reporter {

    public static void reportBrowsePackage() {
        LogHelper.info(Reporter.class, "browse packages");
    }

    public static void reportPackageTab(PackageStatus status) {
        LogHelper.info(Reporter.class, "package tab %s", status);
    }
}
