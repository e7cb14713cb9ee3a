/*
 * Interface with no methods; BackupManager.addCallback takes it as its parameter type.
 */
package app.backup.session.model;

public interface BackupCallback {
}
