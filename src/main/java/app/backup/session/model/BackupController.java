/*
 * Declares the controls of a backup run: start, pause, cancel and reset, plus settings for the
 * endpoint, album file types and Wi-Fi-only mode, and reads of the task state and a LiveData
 * stream of snapshots.
 */
package app.backup.session.model;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;

import java.util.List;

public interface BackupController {
    void cancel();

    TaskState getTaskState();

    LiveData<BackupSnapshot> observeSnapshot();

    void pause();

    void reset();

    void setAlbumFileTypes(List<AlbumFileType> list);

    void setEndpoint(BackupEndpoint endpoint);

    void setWifiOnly(boolean wifiOnly);

    void start();
}
