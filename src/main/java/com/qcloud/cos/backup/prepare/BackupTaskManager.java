/*
 * Drives an album backup by running one BackupTask at a time and reporting counts to a
 * TaskListener. start() counts the unfinished photo and video tasks, reports the total, and calls
 * startNext(), which takes an eligible task from TaskQueue and wraps it in a BackupUploadTask.
 * Each snapshot that task emits goes to onTaskChanged, which updates the task, the success and
 * failure counters and the listener, and chains to startNext on a PAUSED, FAILED or COMPLETED
 * snapshot. cancel() and updateTypes() share lock with startNext, so they act on whichever task is
 * current.
 */
package com.qcloud.cos.backup.prepare;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupTaskSnapshot;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackupTaskManager {

    private TransferManager transferManager;
    /**
     * Only the most recently started upload; startNext replaces it under lock, and it is the one
     * that cancel() and updateTypes() stop.
     */
    private BackupUploadTask currentTask;
    private TaskQueue taskQueue;
    /**
     * The list and the queue's set hold the same BackupTask objects, so a state change made
     * through one, such as countTasks turning FAILED into WAITING, is seen by the queue's filters.
     */
    private List<BackupTask> tasks;
    private List<AlbumFileType> fileTypes;
    /**
     * Read without the lock in onTaskChanged, and only ever set to true, so start() after cancel()
     * counts tasks but starts nothing.
     */
    private volatile boolean cancelled;
    private TaskListener listener;
    private final Object lock = new Object();

    private long videoTotal;
    private long photoTotal;

    private long videoSucceeded;
    private long photoSucceeded;

    private long videoFailed;
    private long photoFailed;

    private Executor executor;

    public BackupTaskManager(List<BackupTask> tasks,
                             List<AlbumFileType> fileTypes,
                             TransferManager transferManager) {
        this.taskQueue = new TaskQueue(tasks, fileTypes);
        this.fileTypes = fileTypes;
        this.tasks = new ArrayList<>(tasks);
        this.transferManager = transferManager;
        // All BackupUploadTasks this manager creates share this one thread for subscribing and for
        // emitting snapshots.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /*
     * 备份总量的统计只统计上次备份未完成的任务（没有成功或永久性失败）
     * 所有类型任务：tasks.size()
     * 实际需要启动备份的任务总数：videoTaskTotal + photoTaskTotal
     */
    private void countTasks() {
        // Counters are rebuilt from the tasks' current states on every start, so a repeated start
        // does not add to old numbers.
        videoSucceeded = 0;
        photoSucceeded = 0;

        videoFailed = 0;
        photoFailed = 0;

        videoTotal = 0;
        photoTotal = 0;

        UnfinishedFilter finishedFilter = new UnfinishedFilter();

        for(BackupTask task : this.tasks) {
            // Failed tasks are retried: with 5 photos (2 COMPLETED, 1 FAILED, 2 WAITING), the
            // FAILED one becomes WAITING and photoTotal ends at 3.
            if(task.state == TransferState.FAILED)
                task.state = TransferState.WAITING;
            
            if(task.fileType == AlbumFileType.PHOTO && finishedFilter.test(task))
                ++photoTotal;
            if(task.fileType == AlbumFileType.VIDEO && finishedFilter.test(task))
                ++videoTotal;
        }
        LogHelper.debug(BackupAlbumManager.TAG, "all task total = " + tasks.size());
        LogHelper.debug(BackupAlbumManager.TAG, "backup photoTaskTotal = " + photoTotal + ", backup videoTaskTotal = " + videoTotal);
    }

    /**
     * Receives every snapshot of the running task; after cancel() it sends a full list refresh
     * instead of per-snapshot progress and does not start another task.
     */
    private void onTaskChanged(BackupTask backupTask, BackupTaskSnapshot taskEntity) throws Exception {
        LogHelper.debug(BackupAlbumManager.TAG, "observe backup task " + backupTask.name +", "+ taskEntity);
        backupTask.applyResult(taskEntity);
        if(this.cancelled) {
            notifyUpdated();
        }
        else {
            notifyProgress(taskEntity);
        }

        // Counters move only on COMPLETED or FAILED, so a PAUSED snapshot ends the task without
        // being counted.
        if(taskEntity.state == TransferState.COMPLETED) {
            if(backupTask.fileType == AlbumFileType.VIDEO)
                ++videoSucceeded;
            else if(backupTask.fileType == AlbumFileType.PHOTO)
                ++photoSucceeded;
            notifyTaskFinished(backupTask.key);
        } 
        else if(taskEntity.state == TransferState.FAILED) {
            if(backupTask.fileType == AlbumFileType.VIDEO)
                ++videoFailed;
            else if(backupTask.fileType == AlbumFileType.PHOTO)
                ++photoFailed;
            notifyTaskFinished(null);
        }
        // The queue excludes only FAILED and COMPLETED tasks, so whether a paused task is picked
        // again depends on the state recorded on it.
        if(isFinished(taskEntity)) {
            if(!cancelled) startNext();
        }
    }

    private void notifyProgress(BackupTaskSnapshot snapshot) {
        if(listener != null)
            listener.onTaskUpdated(taskQueue.getTasks(), snapshot);
    }

    private void notifyAllComplete() {
        if(listener != null)
            listener.onTasksLoaded(taskQueue.getTasks());
    }
    
    /*
     * @param taskKey      上传完成的文件对应key。当前任务为终态complete情况时，传入改任务的key，终态failed的情况传入null
     */
    private void notifyTaskFinished(String taskKey) {
        if (listener != null) {
            listener.onProgress(getSucceededCount(), getFailedCount(), getTotalCount(), taskKey);
        }
    }

    private void notifyUpdated() {
        if(listener != null)
            listener.onTasksRefreshed(taskQueue.getTasks());
    }

    private void notifyTotals() {
        if(listener != null)
            listener.onTotalChanged(getTotalCount());
    }

    private boolean isFinished(BackupTaskSnapshot snapshot) {
        return snapshot.state == TransferState.PAUSED
                || snapshot.state == TransferState.FAILED
                || snapshot.state == TransferState.COMPLETED;
    }

    /**
     * Adds only the counters of the selected types: with fileTypes [VIDEO], photoSucceeded 3 and
     * videoSucceeded 2, the result is 2; a null or empty list gives 0.
     */
    private long getSucceededCount() {
        int sum = 0;
        if(fileTypes == null || fileTypes.isEmpty())
            return 0;
        for(AlbumFileType type : fileTypes) {
            if(type.equals(AlbumFileType.PHOTO))
                sum += photoSucceeded;
            else if(type.equals(AlbumFileType.VIDEO))
                sum += videoSucceeded;
        }
        return sum;
    }

    private long getFailedCount() {
        int sum = 0;
        if(fileTypes == null || fileTypes.isEmpty())
            return 0;
        for(AlbumFileType type : fileTypes) {
            if(type.equals(AlbumFileType.PHOTO))
                sum += photoFailed;
            else if(type.equals(AlbumFileType.VIDEO))
                sum += videoFailed;
        }
        return sum;
    }

    /**
     * Totals stay counted for both types; with photoTotal 10 and videoTotal 4 this gives 10 for
     * [PHOTO] and 14 after updateTypes([PHOTO, VIDEO]).
     */
    private long getTotalCount() {
        int sum = 0;
        if(fileTypes == null || fileTypes.isEmpty())
            return 0;
        for(AlbumFileType type : fileTypes) {
            if(type.equals(AlbumFileType.PHOTO))
                sum += photoTotal;
            else if(type.equals(AlbumFileType.VIDEO))
                sum += videoTotal;
        }
        return sum;
    }

    private void startNext() {
        BackupTask task;
        synchronized (lock) {
            LogHelper.debug(BackupAlbumManager.TAG, "try to start next task, cancel is " + this.cancelled);
            if(this.cancelled) {
                LogHelper.debug(BackupAlbumManager.TAG, "backup task manager canceled");
                return;
            }
            // Returns any eligible task in HashSet order, not in the order of the original list.
            task = taskQueue.nextTask();
            if (task == null) {
                LogHelper.debug(BackupAlbumManager.TAG, "find next task entity is null, backup complete");
                // When no task passes both filters, the listener gets the whole task list through
                // onTasksLoaded.
                notifyAllComplete();
                return;
            }            
            currentTask = new BackupUploadTask(transferManager, task, executor);
            LogHelper.debug(BackupAlbumManager.TAG, "start task " + task);
        }

        // Errors from the observable are only logged; that path does not chain to startNext.
        currentTask.start().subscribe(entity -> onTaskChanged(task, entity),
                throwable -> LogHelper.error(BackupAlbumManager.TAG, "backup task failed: " + throwable));
    }

    /*停止当前任务，备份被终止
     */
    public void cancel() {
        LogHelper.debug(BackupAlbumManager.TAG, "backup task manager canceled.");
        synchronized (lock) {
            // The flag is set before the upload is stopped, so the terminal snapshot the stopped
            // task sends sees cancelled and does not start another task.
            this.cancelled = true;
            LogHelper.debug(BackupAlbumManager.TAG, "backup task manager cancel is "+this.cancelled);
            if (currentTask != null) {
                currentTask.cancel();
            }
        }
    }

    /*当前任务的类型不在新的类型列表中时取消当前任务
     *备份任务队列中将带上新的Filter
     */
    public void updateTypes(List<AlbumFileType> types) {
        synchronized (lock) {
            // Only a current task of a deselected type is stopped; when it reports a terminal
            // snapshot, startNext picks the next task under the new filter.
            if (currentTask != null && !types.contains(currentTask.getEntity().fileType)) {
                currentTask.cancel();
            }
            this.taskQueue.setTypes(types);
            this.fileTypes = types;
        }
        // Totals are not recounted; only the choice of per-type counters changes.
        notifyTotals();
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        LogHelper.debug(BackupAlbumManager.TAG, "backup task manager start");
        // countTasks must run before notifyTotals so the reported total reflects the reset states.
        countTasks();
        notifyTotals();
        startNext();
    }

    interface TaskFilter {
        boolean test(BackupTask task);
    }

    static class TaskQueue {

        /**
         * A set, so tasks equal under BackupTask.equals collapse into one entry.
         */
        private Set<BackupTask> tasks;
        private TaskFilter finishedFilter;
        private TaskFilter typeFilter;

        public TaskQueue(List<BackupTask> tasks, List<AlbumFileType> fileTypes) {
            this.tasks = new HashSet<>(tasks);
            this.finishedFilter = new UnfinishedFilter();
            this.typeFilter = new TypeFilter(fileTypes);
        }

        public List<BackupTask> getTasks() {
            return new ArrayList<>(tasks);
        }

        /**
         * Iterates a copy of the set and is synchronized, so concurrent callers of nextTask are
         * serialized.
         */
        public synchronized BackupTask nextTask() {
            Set<BackupTask> clone  = new HashSet<>(tasks);
            for(BackupTask task : clone) {
                if(finishedFilter.test(task) && typeFilter.test(task))
                    return task;
            }
            return null;
        }

        public void setTypes(List<AlbumFileType> types) {
            this.typeFilter = new TypeFilter(types);
        }
    }

    /**
     * Any state other than FAILED or COMPLETED passes, including WAITING, IN_PROGRESS and PAUSED.
     */
    static class UnfinishedFilter implements TaskFilter {

        @Override
        public boolean test(BackupTask task) {
            TransferState state = task.state;
            return state != TransferState.FAILED && state != TransferState.COMPLETED;
        }
    }

    /**
     * An empty type list lets no task pass, so nextTask returns null and the manager reports
     * completion.
     */
    static class TypeFilter implements TaskFilter {

        private List<AlbumFileType> types;

        public TypeFilter(List<AlbumFileType> types) {
            this.types = types;
        }

        @Override
        public boolean test(BackupTask task) {
            for(AlbumFileType type : types) {
                if(type == task.fileType)
                    return true;
            }
            return false;
        }
    }

    public interface TaskListener {
        //任务状态变化时回调
        void onTaskUpdated(List<BackupTask> tasks, BackupTaskSnapshot taskEntities);
        void onTasksRefreshed(List<BackupTask> tasks);
        //终态为FAILED或COMPLETED后回调
        void onProgress(long succeeded, long failed, long total, String key);
        void onTasksLoaded(List<BackupTask> tasks);
        void onTotalChanged(long total);
    }
}
