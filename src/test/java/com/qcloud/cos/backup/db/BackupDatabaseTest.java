/*
 * Round-trips one BackupSnapshot holding a single BackupTask through backup.db, opened by the
 * app's backup DatabaseModule. It checks that the enum states, the nested BackupConfig with its
 * endpoint and Wi-Fi flag, and the task list come back intact. The save and the read run together
 * inside DbTestSupport.onDisk, whose return value is the snapshot read back from the database.
 */
package com.qcloud.cos.backup.db;

import static com.qcloud.cos.testing.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qcloud.cos.backup.di.DatabaseModule;
import com.qcloud.cos.base.coslib.backup.other.BackupConfig;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.tencent.cos.xml.transfer.TransferState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** backup.db opened by the app's backup DatabaseModule: a snapshot with its tasks. */
@RunWith(RobolectricTestRunner.class)
public class BackupDatabaseTest {

    @Test
    public void snapshotAndTasksRoundTripThroughTheConverters() throws Exception {
        BackupDatabase db = new DatabaseModule().provideDatabase(RuntimeEnvironment.getApplication());
        // The true flag here is what isOnlyWifi must return after the round trip.
        BackupConfig config = new BackupConfig(new BackupEndpoint("ap-guangzhou", "album-1250000000", "photos/"),
                Collections.singletonList(AlbumFileType.PHOTO), true);
        // The snapshot and its task share the owner "user", which is also the key getSnapshot
        // reads back by.
        BackupSnapshot snapshot = new BackupSnapshot("user", TaskState.IN_PROGRESS, config, 1, 1, 1, 0, 0, 0, "last");
        snapshot.setEntities(Collections.singletonList(new BackupTask("user", "task-1", AlbumFileType.PHOTO,
                TransferState.COMPLETED, null, "ap-guangzhou", "album-1250000000", "photos/a.jpg",
                "content://media/1", null, "a.jpg", null, 40L, 40L, false, 0L)));

        BackupSnapshot stored = onDisk(() -> {
            db.backupDao().saveSnapshot(snapshot);
            return db.backupDao().getSnapshot("user");
        });

        // The enum state and the nested endpoint bucket come back only if the converters both
        // wrote and rebuilt them.
        assertEquals(TaskState.IN_PROGRESS, stored.getBackupState());
        assertEquals("album-1250000000", stored.getBackupConfig().getBackupEndpoint().bucket);
        assertTrue(stored.getBackupConfig().isOnlyWifi());
        // Exactly one task confirms that the entities set on the snapshot were saved with it.
        assertEquals(1, stored.getEntities().size());
        BackupTask task = stored.getEntities().get(0);
        assertEquals(TransferState.COMPLETED, task.state);
        assertEquals(AlbumFileType.PHOTO, task.fileType);
        assertEquals("photos/a.jpg", task.key);
    }
}
