/*
 * Builds the list of backup tasks for a set of album files. It does this by matching each file
 * against the tasks already stored in the snapshot and, where needed, sending HEAD requests to the
 * remote store. prepare() returns an Observable. On subscribe it puts the snapshot into the
 * PREPARE state and sorts both the existing tasks and the files with String.compareTo, so that
 * findTaskIndex can move one cursor forward through both in a single pass. It emits the same
 * snapshot again after each file, with the running prepared count. cancel() and the subscription
 * share the lock and the cancelled flag: cancelling stops the loop at its next check and cancels
 * the most recently stored HEAD request. A cancelled run returns without calling onComplete.
 */
package com.qcloud.cos.backup.prepare;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFile;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.transfer.TransferState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BackupPrepareTask {
    /**
     * Guards the snapshot updates and emissions against cancel(). The per-file HEAD probing runs
     * outside it, so cancel() can take the lock while a request is still in flight.
     */
    private final Object lock = new Object();
    /**
     * Volatile so the unlocked check at the top of each loop pass sees a cancel() made on another
     * thread.
     */
    private volatile boolean cancelled;
    private CosXmlService cosXmlService;
    private List<AlbumFile> albumFiles;
    private BackupSnapshot backupJob;
    /**
     * Overwritten by every isBackedUp call, so cancel() can reach only the latest request.
     */
    private HeadObjectRequest headRequest;

    public BackupPrepareTask(
            CosXmlService cosXmlService,
            List<AlbumFile> albumFiles, BackupSnapshot backupJob) {
        this.cosXmlService = cosXmlService;
        this.albumFiles = albumFiles;
        this.backupJob = backupJob;
    }

    // backupTasks is sorted by taskId, so the scan stops once it has passed the path
    private int findTaskIndex(String albumFilePath, int begin, List<BackupTask> backupTasks) {
        // Worked case with taskIds [a, c, d] and begin 0: path "c" returns 1; path "b" returns -1
        // on reaching "c"; path "e" returns -1 after running off the end.
        for (int i = begin; i < backupTasks.size(); i++) {
            BackupTask task = backupTasks.get(i);
            if (albumFilePath.equals(task.taskId)) {
                return i;
            } else if (albumFilePath.compareTo(task.taskId) < 0) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Cold Observable: nothing runs until subscription, and each subscription repeats the whole
     * pass on the same backupJob.
     */
    public Observable<BackupSnapshot> prepare() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<BackupSnapshot>() {
             @Override
            public void subscribe(ObservableEmitter<BackupSnapshot> emitter) throws Exception {
                synchronized (lock) {
                    // A cancel made before subscription emits nothing at all.
                    if (cancelled) {
                        return;
                    }
                    backupJob.setBackupState(TaskState.PREPARE);
                    backupJob.setPrepareTotal(albumFiles.size());
                    backupJob.setPrepareComplete(0);
                    emitter.onNext(backupJob);
                }

                // Copied so that sorting does not reorder the caller's albumFiles list.
                List<AlbumFile> prepareList = new ArrayList<>(albumFiles);
                // Must be non-null and modifiable, because it is sorted in place below.
                List<BackupTask> backupList = backupJob.getEntities();
                BackupEndpoint backupEndpoint = backupJob.getBackupConfig().getBackupEndpoint();
                List<BackupTask> perparedTaskList = new LinkedList<>();

                // Both lists must be ordered by the same key with the same comparison (taskId and
                // path, using String.compareTo), or the forward-only search in findTaskIndex would
                // miss matches.
                Collections.sort(backupList, new Comparator<BackupTask>() {
                    @Override
                    public int compare(BackupTask lhs, BackupTask rhs) {
                        return lhs.taskId.compareTo(rhs.taskId);
                    }
                });

                Collections.sort(prepareList, new Comparator<AlbumFile>() {
                    @Override
                    public int compare(AlbumFile lhs, AlbumFile rhs) {
                        return lhs.getPath().compareTo(rhs.getPath());
                    }
                });

                LogHelper.debug(BackupAlbumManager.TAG, "task entities " + backupList);
                LogHelper.debug(BackupAlbumManager.TAG, "album files" + prepareList);
                // Index of the last matched task; the search resumes at position + 1, so each task
                // is matched at most once. For tasks [a, b, c] and files [a, c]: "a" matches 0,
                // then "c" is searched from 1 and matches 2. A duplicate file path cannot reuse
                // the task matched by its first copy.
                int position = -1;
                int prepareTotal = prepareList.size();
                LogHelper.debug(BackupAlbumManager.TAG, "prepare total is " + prepareTotal);

                for (AlbumFile albumFile : prepareList) {
                    if (cancelled) {
                        return;
                    }

                    int i = findTaskIndex(albumFile.getPath(), position + 1, backupList);
                    if (i >= 0) {
                        LogHelper.debug(BackupAlbumManager.TAG, "find task with name " + albumFile.getName());
                        BackupTask task = backupList.get(i);
                        // The key is rebuilt for the current endpoint. A difference in region,
                        // bucket or key means the stored task was made for another destination.
                        String key = BackupTask.buildKey(albumFile, backupEndpoint);
                        if (!backupEndpoint.getRegion().equals(task.region)
                                || !backupEndpoint.getBucket().equals(task.bucket)
                                || !key.equals(task.key)) {
                            LogHelper.debug(BackupAlbumManager.TAG, "backup endpoint is changed, task backup endpoint is " +
                                    "(" + task.bucket + "/" + task.key + ")");
                            // If the old location still holds this file, the new waiting task
                            // carries that old object's URL; otherwise it starts plain.
                            if (isBackedUp(albumFile, task.region, task.bucket, task.key)) {
                                LogHelper.debug(BackupAlbumManager.TAG, "old backup file is exist");
                                perparedTaskList.add(BackupTask.createWaitingWithUri(albumFile, backupEndpoint, BackupTask.buildUrl(task.region, task.bucket, task.key)));
                            } else {
                                LogHelper.debug(BackupAlbumManager.TAG, "old backup file is not exist");
                                perparedTaskList.add(BackupTask.createWaiting(albumFile, backupEndpoint));
                            }
                        } else {
                            LogHelper.debug(BackupAlbumManager.TAG, "add exist task " + task.key);
                            // Only FAILED tasks are reset, with progress and uploadId cleared so
                            // the next attempt does not carry the failed attempt's state. Every
                            // other state is kept as stored.
                            if (task.state == TransferState.FAILED) {
                                task.state = TransferState.WAITING;
                                task.complete = 0;
                                task.uploadId = null;
                            }
                            perparedTaskList.add(task);
                        }
                        position = i;
                    } else {
                        LogHelper.debug(BackupAlbumManager.TAG, "not find task with name " + albumFile.getName());
                        // A file with no stored task is probed at the current endpoint and
                        // recorded as completed or waiting from the header check.
                        if (isBackedUp(albumFile, backupEndpoint.getRegion(), backupEndpoint.getBucket(),
                                BackupTask.buildKey(albumFile, backupEndpoint))) {
                            LogHelper.debug(BackupAlbumManager.TAG, albumFile.getName() + " is already backup!");
                            perparedTaskList.add(BackupTask.createCompleted(albumFile, backupEndpoint));
                        } else {
                            perparedTaskList.add(BackupTask.createWaiting(albumFile, backupEndpoint));
                            LogHelper.debug(BackupAlbumManager.TAG, albumFile.getName() + " is not backup!");
                        }
                    }
                    LogHelper.debug(BackupAlbumManager.TAG, "prepare complete is " + perparedTaskList.size());

                    // Re-checking under the lock means no emission happens after cancel() has
                    // returned.
                    synchronized (lock) {
                        if (cancelled) {
                            return;
                        }
                        backupJob.setPrepareComplete(perparedTaskList.size());
                        // isPrepared is consulted after every file. Once it returns true, the
                        // prepared list replaces the snapshot's entities before the emission.
                        if (backupJob.isPrepared()) {
                            backupJob.setEntities(perparedTaskList);
                        }
                        emitter.onNext(backupJob);
                    }
                }
                // Reached only when every file was handled without cancellation.
                emitter.onComplete();
            }
        });
    }

    // The remote object counts as backed up when its backup meta header holds the album file path
    private boolean isBackedUp(AlbumFile file, String region, String bucket, String key) {
        // Stored in the field before sending so that cancel() can abort this request.
        headRequest = new HeadObjectRequest(bucket, key);
        headRequest.setRegion(region);
        try {
            HeadObjectResult result = cosXmlService.headObject(headRequest);
            // Only the first header value is compared, by exact case-sensitive equality with the
            // local path.
            List<String> values = result.headers.get("x-cos-meta-cosbrowser-backup");
            if (values != null && !values.isEmpty()) {
                String path = file.getPath();
                return path.equals(values.get(0));
            }
        } catch (CosXmlClientException e) {
            e.printStackTrace();
        } catch (CosXmlServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Repeat calls are harmless: the flag stays set and the stored request is cancelled again.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (headRequest != null) {
                cosXmlService.cancel(headRequest);
            }
        }
    }
}
