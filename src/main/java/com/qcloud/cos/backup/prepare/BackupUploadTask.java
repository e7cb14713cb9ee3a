/*
 * Backs up one BackupTask, first by a server-side copy from the object named in the task's cosUri
 * and, if that path errors, by uploading the local file instead. start() builds the Observable
 * chain: createCopyTask is subscribed on the supplied executor, and any onError from it switches
 * to createUploadTask, with items delivered on the io scheduler. Both paths emit
 * BackupTaskSnapshot items through notifyChanged, which posts each onNext onto the executor.
 * Videos also get a second object at the snapshot path: it is copied alongside the video, or made
 * from a saved frame and uploaded after the video. cancel() sets stopped and cancels the copy
 * request or pauses the upload, and the stopped checks turn a later subscription into an error or
 * a PAUSED snapshot.
 */
package com.qcloud.cos.backup.prepare;

import android.net.Uri;
import android.text.TextUtils;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupTaskSnapshot;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;
import app.bucket.ComponentHolder;
import app.bucket.backup.BackupConfig2;
import app.util.VideoFrameSaver;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class BackupUploadTask {
    private BackupTask entity;
    private COSXMLUploadTask uploadTask;
    private CosXmlSimpleService cosService;

    private final Object lock = new Object();
    /**
     * Kept so cancel() can cancel the main copy request while it is running.
     */
    private CopyObjectRequest copyRequest;
    private CopyObjectRequest copyVideoRequest;
    private Executor executor;
    /**
     * Read without the lock on the copy path and under the lock on the upload path.
     */
    private volatile boolean stopped;
    /**
     * Baseline time and byte count for updateSpeed; the upload path resets both when the upload is
     * created.
     */
    private long lastUpdateTime = 0;
    private long lastTransferred = 0;

    public BackupUploadTask(TransferManager transferManager, BackupTask entity, Executor executor) {
        cosService = transferManager.getCosXmlService();
        this.entity = entity;
        this.executor = executor;
        this.stopped = false;
    }

    public BackupTask getEntity() {
        return entity;
    }

    /**
     * Neither path calls onComplete, so the subscriber learns a task has ended only from the state
     * inside a snapshot.
     */
    public Observable<BackupTaskSnapshot> start() {
        // The upload observable is built here, but it is subscribed only if the copy path signals
        // onError.
        return createCopyTask(entity)
                .onErrorResumeNext(createUploadTask())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.from(executor));
    }

    private Observable<BackupTaskSnapshot> createCopyTask(BackupTask task) {
        return Observable.create(new ObservableOnSubscribe<BackupTaskSnapshot>() {
            @Override
            public void subscribe(ObservableEmitter<BackupTaskSnapshot> emitter) throws Exception {
                // A parse result of anything other than three parts sends the task straight to the
                // upload fallback; the parts are used as region, bucket and key.
                String[] info = task.parseCosUri();
                if (info == null || info.length != 3) {
                    emitter.onError(new Throwable("parse cosUri failed, cosUri is " + task.cosUri));
                    return;
                }
                LogHelper.debug(BackupAlbumManager.TAG,
                        "start copy: from " + task.cosUri);
                CosXmlSimpleService service = ComponentHolder.getInstance().getServiceManager().getService(task.region, false);

                // A copy that is stopped still errors into the upload path, which sees stopped and
                // emits PAUSED.
                if (stopped) {
                    LogHelper.debug(BackupAlbumManager.TAG, "backup task has stop!");
                    emitter.onError(new Throwable("backup task has stop!"));
                    return;
                }
                try {
                    // Source bucket, region and key come from info[1], info[0] and info[2].
                    CopyObjectRequest.CopySourceStruct struct = new CopyObjectRequest.CopySourceStruct(info[1], info[0], info[2]);
                    copyRequest = new CopyObjectRequest(task.bucket, task.key, struct);
                    copyRequest.setRegion(task.region);
                    copyRequest.setRequestHeaders("x-cos-meta-cosbrowser-backup", task.taskId, false);
                    // A blocking copy on the executor thread; any exception, including one from
                    // the video copy below, lands in the catch block and falls back to upload.
                    service.copyObject(copyRequest);
                    if (task.fileType == AlbumFileType.VIDEO) {
                        if (stopped) {
                            LogHelper.debug(BackupAlbumManager.TAG, "backup task has stop!");
                            emitter.onError(new Throwable("backup task has stop!"));
                            return;
                        }
                        CopyObjectRequest.CopySourceStruct videoSourceStruct = new CopyObjectRequest.CopySourceStruct(info[1], info[0], BackupTask.buildSnapshotPath(info[2]));
                        copyVideoRequest = new CopyObjectRequest(task.bucket, BackupTask.buildSnapshotPath(task.key), videoSourceStruct);
                        copyVideoRequest.setRegion(task.region);
                        copyVideoRequest.setRequestHeaders("x-cos-meta-cosbrowser-backup", task.taskId, false);
                        service.copyObject(copyVideoRequest);
                    }
                    // The task itself is marked done, with complete set to size so progress reads
                    // as full.
                    task.state = TransferState.COMPLETED;
                    task.complete = task.size;
                    notifyChanged(emitter, BackupTaskSnapshot.fromTask(task));
                    // The source objects are removed only after every copy has succeeded.
                    deleteSource(task);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("copy failed " + task.cosUri));
                }
            }
        });
    }

    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * With the single-thread executor that BackupTaskManager supplies, onNext calls from the
     * timer, SDK callbacks and the copy path run one at a time on that thread.
     */
    private void notifyChanged(ObservableEmitter<BackupTaskSnapshot> emitter, BackupTaskSnapshot entity) {
        executor.execute(() -> {
            LogHelper.debug(BackupAlbumManager.TAG, "notifyTaskEntityChanged " + entity);
            emitter.onNext(entity);
        });
    }

    /**
     * Returns false within 500 ms of the last update; otherwise it computes bytes per millisecond
     * times 1000: from 1,000,000 to 1,600,000 bytes over 600 ms gives 600,000 × 1000 / 600 =
     * 1,000,000 per second.
     */
    private boolean updateSpeed(BackupTaskSnapshot snapshot) {
        long current = currentTimeMillis();
        if (current - lastUpdateTime > 500) {
            long complete = snapshot.progress;
            snapshot.speed = (complete - lastTransferred) * 1000L / (current - lastUpdateTime);
            lastUpdateTime = current;
            lastTransferred = complete;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes asynchronously; a failure is only logged and does not change the already reported
     * COMPLETED state.
     */
    private void deleteSource(BackupTask entity) {
        if (TextUtils.isEmpty(entity.cosUri)) {
            return;
        }
        String[] info = entity.parseCosUri();
        String region = info[0];
        String bucket = info[1];
        String key = info[2];
        DeleteObjectRequest request = new DeleteObjectRequest(bucket, key);
        request.setRegion(region);
        cosService.deleteObjectAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                LogHelper.debug(BackupAlbumManager.TAG, "delete " + key + " success");
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                LogHelper.debug(BackupAlbumManager.TAG, "delete " + key + " failed");
            }
        });

        // For a video, the source snapshot object is deleted too, and its result is ignored.
        if (entity.fileType == AlbumFileType.VIDEO) {
            DeleteObjectRequest snapshotRequest = new DeleteObjectRequest(bucket, BackupTask.buildSnapshotPath(key));
            snapshotRequest.setRegion(region);
            cosService.deleteObjectAsync(snapshotRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {

                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {

                }
            });
        }
    }

    private Observable<BackupTaskSnapshot> createUploadTask() {
        return Observable.create(new ObservableOnSubscribe<BackupTaskSnapshot>() {
            @Override
            public void subscribe(ObservableEmitter<BackupTaskSnapshot> emitter) throws Exception {
                // The config is read at subscribe time, so a storage-class change applies to
                // uploads that start later.
                BackupConfig2 config = ComponentHolder.getInstance().getConfigManager().getConfig();
                BackupTaskSnapshot snapshot = BackupTaskSnapshot.fromTask(entity);
                PutObjectRequest request = new PutObjectRequest(entity.bucket, entity.key, Uri.parse(entity.localUri));
                request.setRegion(entity.region);
                // If a header cannot be set, the exception is printed and the upload goes ahead
                // without it.
                try {
                    request.setRequestHeaders("x-cos-meta-cosbrowser-backup", entity.taskId, false);
                    if (config.intelligentStorage) {
                        request.setRequestHeaders("x-cos-storage-class", "INTELLIGENT_TIERING", false);
                    }
                } catch (CosXmlClientException e) {
                    e.printStackTrace();
                }
                // Pairs with cancel(): either this sees stopped and emits PAUSED, or uploadTask is
                // assigned before cancel() can pause it.
                synchronized (lock){
                    if (stopped) {
                        LogHelper.debug(BackupAlbumManager.TAG, "backup task has stop!");
                        snapshot.state = TransferState.PAUSED;
                        notifyChanged(emitter, snapshot);
                        return;
                    }
                    final TransferManager transferManager = ComponentHolder.getInstance().getServiceManager().getUploadTransferManager(entity.bucket);
                    // The task's stored uploadId is passed to the SDK along with the request.
                    uploadTask = transferManager.upload(request, entity.uploadId);
                    snapshot.uploadTask = uploadTask;
                    lastUpdateTime = currentTimeMillis();
                    // Starting from the bytes already complete keeps a resumed upload's earlier
                    // bytes out of the first speed value.
                    lastTransferred = entity.complete;
                    // Progress only updates the snapshot; the timer below emits it.
                    uploadTask.setCosXmlProgressListener((complete, target) ->
                            onProgress(snapshot, complete, target));

                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            boolean needNotify = updateSpeed(snapshot);
                            if (needNotify) {
                                notifyChanged(emitter, snapshot);
                            }
                        }
                    };
                    Timer timer = new Timer();
                    // Ticks every 500 ms after a 500 ms delay; onStateChanged cancels it on
                    // PAUSED, COMPLETED or FAILED.
                    timer.schedule(timerTask, 500, 500);

                    uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                        @Override
                        public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {

                        }

                        // onStateChanged emits nothing for FAILED, so this callback reports a
                        // failed upload together with its error.
                        @Override
                        public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                            LogHelper.debug(BackupAlbumManager.TAG, "upload " + entity.name + " transfer failed ");
                            snapshot.state = TransferState.FAILED;
                            snapshot.updateError(e, e1);
                            notifyChanged(emitter, snapshot.copy());
                        }
                    });
                    uploadTask.setTransferStateListener(state ->
                            onStateChanged(transferManager,config,request,snapshot, emitter, timer, state));
                }
            }

            private void onProgress(BackupTaskSnapshot snapshot, long complete, long target) {
                LogHelper.debug(BackupAlbumManager.TAG, "upload " + entity.name
                        + " transfer progress change " + uploadTask.getTaskState());
                snapshot.state = TransferState.IN_PROGRESS;
                snapshot.uploadId = uploadTask.getUploadId();
                snapshot.progress = complete;
                snapshot.size = target;
            }

            // COMPLETED for a video is held back until its frame has been uploaded to the snapshot
            // path.
            private void onStateChanged(TransferManager manager, BackupConfig2 config, PutObjectRequest request, BackupTaskSnapshot snapshot,
                                        ObservableEmitter<BackupTaskSnapshot> e, Timer timer, TransferState state) {
                LogHelper.debug(BackupAlbumManager.TAG, "upload " + entity.name +
                        " transfer state change " + state);
                if (state != TransferState.FAILED) {
                    if (state == TransferState.COMPLETED && entity.fileType == AlbumFileType.VIDEO) {
                        CosXmlSimpleService cosXmlService = manager.getCosXmlService();
                        String localPath = CosApplication.getInstance().getExternalCacheDir().getAbsolutePath().concat(entity.name);
                        try {
                            // An IOException while saving the frame is only printed; the frame
                            // upload still runs, and any exception from it reports FAILED.
                            VideoFrameSaver.saveFrame(CosApplication.getInstance(), Uri.parse(entity.localUri), localPath);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            PutObjectRequest actualRequest = new PutObjectRequest(entity.bucket, BackupTask.buildSnapshotPath(entity.key), localPath);
                            actualRequest.setRegion(entity.region);
                            if (config.intelligentStorage) {
                                actualRequest.setRequestHeaders("x-cos-storage-class", "INTELLIGENT_TIERING", false);
                            }
                            // A blocking upload inside the SDK's state callback.
                            cosXmlService.putObject(actualRequest);
                            snapshot.state = TransferState.COMPLETED;
                            notifyChanged(e, snapshot.copy());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            snapshot.state = TransferState.FAILED;
                            snapshot.updateError(exception);
                            notifyChanged(e, snapshot.copy());
                        }
                    } else {
                        // All other non-failed states, such as IN_PROGRESS and PAUSED, and
                        // COMPLETED for photos, are passed on as reported.
                        snapshot.state = state;
                        notifyChanged(e, snapshot.copy());
                    }
                }
                if (state == TransferState.PAUSED || state == TransferState.COMPLETED || state == TransferState.FAILED) {
                    timer.cancel();
                }
            }
        });
    }

    /**
     * Holding lock makes stopped and the uploadTask check atomic with the upload path's stopped
     * check.
     */
    public void cancel() {
        synchronized (lock) {
            stopped = true;
            if (copyRequest != null) {
                cosService.cancel(copyRequest);
            }
            if (uploadTask != null) {
                uploadTask.pauseSafely();
            }
        }
    }
}
