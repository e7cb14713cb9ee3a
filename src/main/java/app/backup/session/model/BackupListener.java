/*
 * Interface with no methods; BackupManager.addListener takes it as its parameter type.
 */
package app.backup.session.model;

public interface BackupListener {
}
