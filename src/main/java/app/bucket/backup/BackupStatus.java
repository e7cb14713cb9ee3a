/*
 * Holds one observable backup on/off flag, starting true, marked @Singleton for injection.
 */
package app.bucket.backup;

import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackupStatus {

    public MutableLiveData<Boolean> status = new MutableLiveData<>(true);

    @Inject
    public BackupStatus() {
    }

}
