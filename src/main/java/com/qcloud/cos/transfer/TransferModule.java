/*
 * Backup initializer for transfers. init stores the Application, registers a TransferInitializer
 * with the BackupManager singleton, and then calls the constraints-tracker setup, whose body is
 * empty.
 */
package com.qcloud.cos.transfer;

import android.app.Application;

import app.backup.session.BackupInitializer;
import app.backup.session.BackupManager;
import app.network.ConnectivityGate;

public class TransferModule implements BackupInitializer {
    private Application application;
    private ConnectivityGate transferConstraintsTracker;

    @Override
    public void init(Application application) {
        this.application = application;

        BackupManager.getInstance().addCallback(new TransferInitializer());

        initTransferConstraintsTracker();
    }

    private void initTransferConstraintsTracker() {
    }
}
