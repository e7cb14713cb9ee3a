/*
 * Predicate over backup tasks: matches tells whether a single BackupTask passes the filter.
 */
package app.filter;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;

public interface ItemFilter {

    boolean matches(BackupTask item);
}
