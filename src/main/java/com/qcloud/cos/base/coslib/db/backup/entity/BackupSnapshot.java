/*
 * Holds one user's backup run: its state, its configuration, counters for the preparation and
 * upload phases, and the list of per-file BackupTask entries. The counters are plain fields
 * changed through setters. The percent getters derive progress from them, clamp it to 0..100 and
 * treat a zero total as finished. createEmpty builds a CLOSE snapshot for the current account,
 * with a blank endpoint and zeroed counters. isReady needs both a complete configuration and a
 * runnable state. filterEntities hands out a filtered copy of the task list, while getEntities
 * exposes the stored list itself.
 */
package com.qcloud.cos.base.coslib.db.backup.entity;

import com.qcloud.cos.base.coslib.backup.other.BackupConfig;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;

import app.bucket.ComponentHolder;

import app.filter.ItemFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BackupSnapshot {
    public String userId;
    public TaskState backupState;
    public BackupConfig backupConfig;
    /**
     * The full constructor sets this to an empty LinkedList, but the no-argument constructor
     * leaves it null and setEntities can store null, so readers must allow for null, as
     * filterEntities and toString do.
     */
    private List<BackupTask> entities;
    private long prepareTotal;
    private long prepareComplete;
    private long backupTotal;
    private long backupComplete;
    long backupFailed;
    long speed;
    public String extra;

    public BackupSnapshot() {
    }

    public BackupSnapshot(String userId,
                          TaskState backupState,
                          BackupConfig backupConfig,
                          long prepareTotal,
                          long prepareComplete,
                          long backupTotal,
                          long backupComplete,
                          long backupFailed,
                          long speed,
                          String extra) {
        this.userId = userId;
        this.backupState = backupState;
        this.backupConfig = backupConfig;
        this.prepareTotal = prepareTotal;
        this.prepareComplete = prepareComplete;
        this.backupTotal = backupTotal;
        this.backupComplete = backupComplete;
        this.backupFailed = backupFailed;
        this.speed = speed;
        this.extra = extra;
        this.entities = new LinkedList<>();
    }

    public static BackupSnapshot createEmpty() {
        // The user id is read from the account ComponentHolder returns at the moment of the call,
        // so the snapshot is bound to that account.
        return new BackupSnapshot(ComponentHolder.getInstance().getAccount().getUserId(),
                TaskState.CLOSE,
                new BackupConfig(new BackupEndpoint(null, null, null), null, false),
                0,
                0,
                0,
                0,
                0,
                0, null);
    }

    public boolean isReady() {
        // A missing or incomplete configuration returns false before the state is consulted.
        if (null == this.backupConfig || !this.backupConfig.isCompleteConfig()) {
            return false;
        }
        return this.backupState.isRunnable();
    }

    public List<BackupTask> filterEntities(ItemFilter itemFilter) {
        List<BackupTask> entities = this.entities;
        // Null and empty lists both yield Collections.emptyList(), which cannot be modified; a
        // non-empty list yields a new LinkedList that the caller owns.
        if (entities == null || entities.size() == 0) {
            return Collections.emptyList();
        }
        // The loop walks an ArrayList copy rather than the stored list, so a filter that changes
        // the stored list cannot disturb the iteration.
        List<BackupTask> src = new ArrayList<>(this.entities);
        List<BackupTask> filteredList = new LinkedList<>();
        for (BackupTask backupTask : src) {
            if (itemFilter.matches(backupTask)) {
                filteredList.add(backupTask);
            }
        }
        return filteredList;
    }

    public long getBackupComplete() {
        return backupComplete;
    }


    public BackupConfig getBackupConfig() {
        return backupConfig;
    }

    public long getBackupFailed() {
        return backupFailed;
    }

    public TaskState getBackupState() {
        return backupState;
    }

    public long getBackupTotal() {
        return backupTotal;
    }

    public List<BackupTask> getEntities() {
        return entities;
    }

    public long getPrepareComplete() {
        return prepareComplete;
    }

    public long getPreparePercent() {
        // Integer division rounds down, so 2 of 3 gives 66. A zero total reports 100, and the
        // clamp keeps counts above the total, or negative counts, inside 0..100.
        return Math.max(0, Math.min(100, this.prepareTotal != 0 ? this.prepareComplete * 100 / this.prepareTotal : 100));
    }

    public long getPrepareTotal() {
        return prepareTotal;
    }

    public long getBackupPercent() {
        // Failed uploads count as handled alongside completed ones: with total 10, complete 6 and
        // failed 1 the result is (6+1)*100/10 = 70. A zero total reports 100.
        return Math.max(0, Math.min(100, backupTotal != 0 ? (backupComplete + backupFailed) * 100 / backupTotal : 100));
    }

    public long getSpeed() {
        // A negative stored speed is reported as 0.
        return speed < 0 ? 0 : speed;
    }

    public boolean isPrepared() {
        // This is also true when prepareTotal is 0, because getPreparePercent reports 100 for a
        // zero total.
        return 100 == getPreparePercent();
    }

    public void setBackupComplete(long backupComplete) {
        this.backupComplete = backupComplete;
    }

    public void setBackupFailed(long failed) {
        this.backupFailed = failed;
    }

    public void setBackupState(TaskState backupState) {
        this.backupState = backupState;
    }

    public void setBackupTotal(long backupTotal) {
        this.backupTotal = backupTotal;
    }

    public void setEntities(List<BackupTask> entities) {
        this.entities = entities;
    }

    @Override
    public String toString() {
        // Prints only the size of the task list, not its contents, and leaves out extra.
        return "BackupSnapshotEntity{" +
                "userId='" + userId + '\'' +
                ", backupState=" + backupState +
                ", backupConfig=" + backupConfig +
                ", entities=" + (entities == null ? "null" : String.valueOf(entities.size())) +
                ", prepareTotal=" + prepareTotal +
                ", prepareComplete=" + prepareComplete +
                ", backupTotal=" + backupTotal +
                ", backupComplete=" + backupComplete +
                ", backupFailed=" + backupFailed +
                ", speed=" + speed +
                '}';
    }

    public void setPrepareComplete(long prepareComplete) {
        this.prepareComplete = prepareComplete;
    }

    public void setPrepareTotal(long prepareTotal) {
        this.prepareTotal = prepareTotal;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

}
