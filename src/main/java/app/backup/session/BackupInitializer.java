/*
 * Contract for code that sets up backup, given the Android Application.
 */
package app.backup.session;

import android.app.Application;

public interface BackupInitializer {
    void init(Application application);
}
