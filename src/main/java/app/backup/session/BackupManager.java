/*
 * Keeps one BackupController for the whole process in an eagerly created singleton with a private
 * constructor. getSession returns null until setSession has been called, and each setSession call
 * replaces the previous controller.
 */
package app.backup.session;

import app.backup.session.model.BackupCallback;
import app.backup.session.model.BackupController;
import app.backup.session.model.BackupListener;

public class BackupManager {
    private static BackupManager instance = new BackupManager();
    private BackupController session;

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        return instance;
    }

    public BackupController getSession() {
        return this.session;
    }

    public void setSession(BackupController session) {
        this.session = session;
    }

    public void addListener(BackupListener listener) {
    }

    public void addCallback(BackupCallback callback) {
    }
}
