/*
 * When init receives the Application, it registers a new BackupListener with the BackupManager
 * instance returned by getInstance.
 */
package com.qcloud.cos.browse;

import android.app.Application;

import app.backup.session.BackupInitializer;
import app.backup.session.BackupManager;
import app.backup.session.model.BackupListener;

public class BrowseModule implements BackupInitializer {
    @Override
    public void init(Application application) {
        BackupManager.getInstance().addListener(new BackupListener() {

        });
    }
}
