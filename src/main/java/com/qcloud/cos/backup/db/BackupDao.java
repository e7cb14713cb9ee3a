/*
 * Joins a user's snapshot row with that user's task rows, which are stored and queried separately
 * through abstract methods that a subclass supplies. Writes store the snapshot row and then its
 * task list. Reads fetch both by userId and attach the tasks with setEntities, either once or as
 * LiveData that re-emits when either changes.
 */
package com.qcloud.cos.backup.db;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;

import java.util.ArrayList;
import java.util.List;

public abstract class BackupDao {

	abstract BackupSnapshot querySnapshot(String userId);

	abstract List<BackupTask> queryTasks(String userId);

	abstract LiveData<BackupSnapshot> observeSnapshotById(String userId);

	abstract LiveData<List<BackupTask>> observeTasks(String userId);

	abstract void insertTasks(List<BackupTask> tasks);

	abstract void insertSnapshot(BackupSnapshot snapshot);

	public void saveSnapshot(BackupSnapshot snapshot) {
		insertSnapshot(snapshot);
		// insertTasks receives its own list copy of the snapshot's entities.
		insertTasks(new ArrayList<>(snapshot.getEntities()));
	}

	public BackupSnapshot getSnapshot(String userId) {
		BackupSnapshot snapshot = querySnapshot(userId);
		List<BackupTask> tasks = queryTasks(userId);
		// A missing snapshot yields null; a null task list leaves the snapshot's entities as they
		// were loaded.
		if(snapshot != null && tasks != null) {
			snapshot.setEntities(tasks);
		}

		return snapshot;
	}

	// Re-emits the snapshot with its task list attached whenever the tasks change
	public LiveData<BackupSnapshot> observeSnapshot(String userId) {
		LiveData<List<BackupTask>> tasks =  observeTasks(userId);
		// Each task emission starts a fresh snapshot observation and drops the previous one, so a
		// change to the snapshot row alone also re-emits, carrying the latest task list.
		return Transformations.switchMap(tasks, new androidx.arch.core.util.Function<List<BackupTask>, LiveData<BackupSnapshot>>() {
			@Override
			public LiveData<BackupSnapshot> apply(final List<BackupTask> input) {
				return Transformations.map(observeSnapshotById(userId), new androidx.arch.core.util.Function<BackupSnapshot, BackupSnapshot>() {
					@Override
					public BackupSnapshot apply(BackupSnapshot snapshot) {
						if(snapshot != null && input != null) {
							snapshot.setEntities(input);
						}
						return snapshot;
					}
				});
			}
		});
	}
}
