/*
 * Empty BackupCallback that TransferModule registers with BackupManager during init.
 */
package com.qcloud.cos.transfer;

import app.backup.session.model.BackupCallback;

public class TransferInitializer implements BackupCallback {
}
