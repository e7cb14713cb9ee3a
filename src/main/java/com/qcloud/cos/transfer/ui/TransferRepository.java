/*
 * Coordinates the current user's uploads and downloads. It starts transfers by handing UploadTask
 * and DownloadTask runnables to executors. It pauses, resumes and cancels them either through the
 * SDK task held in CosxmlTaskPool or by rewriting the stored record. It also exposes LiveData
 * lists observed from the two DAOs, and each emission is grouped by state category, counted for
 * pending items to drive the tab red dots, and passed to a NetworkTaskDispatcher. Network
 * callbacks and the Wi-Fi-only setting trigger bulk pause or resume, with every DAO read done on
 * the disk executor.
 */
package com.qcloud.cos.transfer.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;
import com.qcloud.cos.base.coslib.db.dao.ObjectDao;
import com.qcloud.cos.base.coslib.db.dao.RecordDao;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.TransferItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.base.ui.component.network.NetworkMonitor;
import com.qcloud.cos.base.ui.component.network.NetworkSubscribe;
import com.qcloud.cos.base.ui.component.network.NetworkType;
import com.qcloud.cos.base.ui.model.RedDotInfoFactory;
import com.qcloud.cos.base.ui.model.RedDotManager;
import com.qcloud.cos.base.ui.model.RedDotType;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.ResourceSource;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.transfer.R;
import com.qcloud.cos.transfer.dispatch.NetworkTaskDispatcher;
import com.qcloud.cos.transfer.dispatch.TaskListener;
import com.qcloud.cos.transfer.task.DownloadTask;
import com.qcloud.cos.transfer.task.UploadTask;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;

import app.bucket.ComponentHolder;
import app.bucket.backup.BackupSettings;
import app.bucket.backup.BackupSettingsListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected singleton whose mutable fields (visibility flags, first-load flags, task pool) are
 * shared by the UI callbacks, the LiveData map functions and the executor threads that call back
 * into it.
 */
@Singleton
public class TransferRepository {
    private final String TAG = TransferRepository.class.getSimpleName();

    public static final String BUCKET_RESOURCE_RATE_LIMITER_KEY = "bucket-resource-limiter";

    /**
     * Receives records one at a time from onLoadDownloadTasksProcess and onLoadUploadTasksProcess;
     * it is always invoked on the disk executor thread, never on the caller's thread.
     */
    interface TransferEntityCallback<T extends TransferItem> {
        void onEntity(T entity);
    }

    public interface DownloadListListener {
        void onDataLoaded(List<DownloadItem> data);
    }

    public interface UploadListListener {
        void onDataLoaded(List<UploadItem> data);
    }

    /**
     * Holds the live SDK transfer task for each record, keyed by TransferItem.getGroupKey(), so
     * pause, resume and cancel can reach a task that is already running. Uploads and downloads use
     * separate maps, so the same group key can hold one of each. A second put with an equal key
     * replaces the first entry. The HashMaps are not synchronized. This class removes entries only
     * when a task is cancelled through removeUploadTask or removeDownloadTask; other code adds
     * them through getCosxmlTaskPool().
     */
    public static class CosxmlTaskPool {
        private Map<String, COSXMLUploadTask> uploadTasks = new HashMap<>();
        private Map<String, COSXMLDownloadTask> downloadTasks = new HashMap<>();

        public COSXMLUploadTask getUploadTask(TransferItem transferItem) {
            return uploadTasks.get(transferItem.getGroupKey());
        }

        public COSXMLDownloadTask getDownloadTask(TransferItem transferItem) {
            return downloadTasks.get(transferItem.getGroupKey());
        }

        public void putDownloadTask(TransferItem transferItem, COSXMLDownloadTask transferTask) {
            downloadTasks.put(transferItem.getGroupKey(), transferTask);
        }

        public void putUploadTask(TransferItem transferItem, COSXMLUploadTask transferTask) {
            uploadTasks.put(transferItem.getGroupKey(), transferTask);
        }

        public void removeUploadTask(TransferItem transferItem) {
            uploadTasks.remove(transferItem.getGroupKey());
        }

        public void removeDownloadTask(TransferItem transferItem) {
            downloadTasks.remove(transferItem.getGroupKey());
        }
    }

    // 上传和下载任务的前台可见监听
    private boolean isTransferForeground = false;
    /**
     * Paired with isTransferForeground in isUploadEntityListTabForeground and
     * isDownloadEntityListTabForeground; any value other than 0 or 1 makes both of them false.
     */
    private int visibleTransferListType = 0;
    /**
     * Both flags are true after construction and after each loadDownloadList or loadUploadList
     * call, and are cleared after the next list emission. As a result, the first emission of a
     * list with no pending items removes the dot rather than showing one.
     */
    private boolean firstLoadDownloadTaskList;
    private boolean firstLoadUploadTaskList;

    private ExecutorProvider appExecutors;
    private ApiService cosService;
    private ObjectDao uploadTaskDao;
    private RecordDao downloadTaskDao;
    private CosxmlTaskPool cosxmlTaskPool;
    private BackupSettings cosBrowserConfig;
    private COSBrowserDatabase cosClientDatabase;
    /**
     * There are two separate dispatcher instances, so upload and download lists are each handed to
     * their own NetworkTaskDispatcher on every emission.
     */
    private TaskListener uploadTaskInterceptor;
    private TaskListener downloadTaskInterceptor;
    private RedDotManager redPointService;


    @Inject
    public TransferRepository() {
        // app executor
        appExecutors = CosApplication.getInstance().getExecutors();

        cosService = ComponentHolder.getInstance().getApiService();

        COSBrowserDatabase db = ComponentHolder.getInstance().getDatabase();
        cosBrowserConfig = ComponentHolder.getInstance().getBackupSettings();
        uploadTaskDao = db.getBucketDao();
        downloadTaskDao = db.getTaskDao();
        cosClientDatabase = ComponentHolder.getInstance().getDatabase();
        cosxmlTaskPool = new CosxmlTaskPool();
        // The red dot manager is shared by every dispatch and remove call in this class.
        redPointService = (RepositoryProvider.getRepository()).getRedDotManager();

        // interceptor
        uploadTaskInterceptor = new NetworkTaskDispatcher(this);
        downloadTaskInterceptor = new NetworkTaskDispatcher(this);

        // These flags are set before register(this) and the settings listener, so they are already
        // true before any callback can reach this instance.
        firstLoadDownloadTaskList = true;
        firstLoadUploadTaskList = true;
        NetworkMonitor.getInstance().register(this);

        // Toggling the Wi-Fi-only setting re-evaluates running work at once against the current
        // network, instead of waiting for the next network change.
        cosBrowserConfig.addListener(new BackupSettingsListener() {
            @Override
            public void onWifiChanged(boolean enable) {
                onIsTransferOnlyWifiChange(enable);
            }
        });
    }



    /**
     * Records which transfer list is visible. When a list comes to the foreground, any plain
     * RED_POINT on its tab is cleared, so viewing the list acknowledges it. Numbered mixed dots
     * stay because of the type check. For example, (true, 1) with a RED_POINT stored under the
     * download key removes it. A listType other than 0 or 1 leaves infoKey null and changes
     * nothing, and going to the background changes no dots.
     */
    void notifyTransferVisibleChange(boolean isForeground, int listType) {
        String infoKey = null;
        LogHelper.info(RedDotManager.class, "transfer visible change is foreground (%b), visible list is %d", isForeground, listType);

        this.isTransferForeground = isForeground;
        this.visibleTransferListType = listType;

        if (isForeground) {
            // 0: upload list, 1: download list
            if (listType == 0) {
                infoKey = "main.transfer.upload";
            } else if (listType == 1) {
                infoKey = "main.transfer.download";
            }

            if (!TextUtils.isEmpty(infoKey)) {
                RedPointInfo currentInfo = redPointService.getInfo(infoKey);
                LogHelper.info(RedDotManager.class, "current info is %s", currentInfo);
                if (currentInfo != null && currentInfo.type == RedDotType.RED_POINT) {
                    redPointService.removeInfoAsync(infoKey);
                }
            }
        }
    }

    /**
     * Picks one of three dot states for the download tab. With no tasks the dot is removed. With
     * pending items a numbered mixed dot is shown; for example, taskCount 5 and pendingLength 2
     * gives a mix dot with 2. With tasks but nothing pending, a plain dot appears only when this
     * is not the first load and the download list is not visible; otherwise the dot is removed.
     */
    private void dispatchTransferDownloadTabRedPoint(int taskCount, int pendingLength, boolean firstLoad) {
        LogHelper.info(this, "dispatch transfer download task count is %s, first load is %b", pendingLength, firstLoad);

        if (taskCount <= 0) {
            redPointService.removeInfoAsync("main.transfer.download");
        } else { // show mix point
            if (pendingLength <= 0) {
                if (firstLoad || isDownloadEntityListTabForeground()) {   // first load or download tab in foreground
                    redPointService.removeInfoAsync("main.transfer.download");
                } else {
                    redPointService.dispatch(RedDotInfoFactory.createPointInfo("main.transfer.download"));
                }
            } else {
                redPointService.dispatch(RedDotInfoFactory.createMixInfo("main.transfer.download", pendingLength));
            }

        }
    }

    /**
     * Same three-way choice as the download version, using the upload key and the upload-list
     * visibility. For example, 3 tasks with 0 pending while the upload list is in the foreground
     * removes the dot instead of showing a plain point.
     */
    private void dispatchTransferUploadTabRedPoint(int taskCount, int pendingLength, boolean firstLoad) {
        LogHelper.info(this, "dispatch transfer upload task count is %s, first load is %b", pendingLength, firstLoad);

        if (taskCount <= 0) {
            redPointService.removeInfoAsync("main.transfer.upload");
        } else {
            // show mix point
            if (pendingLength <= 0) {
                if (firstLoad || isUploadEntityListTabForeground()) {
                    redPointService.removeInfoAsync("main.transfer.upload");
                } else {
                    redPointService.dispatch(RedDotInfoFactory.createPointInfo("main.transfer.upload"));
                }
            } else {
                redPointService.dispatch(RedDotInfoFactory.createMixInfo("main.transfer.upload", pendingLength));
            }
        }
    }

    /**
     * Asks each open activity, by reflection, for a no-arg isCurrentTransferTab method. It returns
     * the answer of the first activity that has one. Activities that lack the method, or that
     * throw, are skipped, and the result is false when none answer.
     */
    private boolean isCurrentTransferTab() {
        for (Activity activity : CosApplication.getInstance().getActivities()) {
            try {
                return (Boolean) activity.getClass().getMethod("isCurrentTransferTab").invoke(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isDownloadEntityListTabForeground() {
        return this.isTransferForeground &&
            this.visibleTransferListType == 1;
    }

    private boolean isUploadEntityListTabForeground() {
        return this.isTransferForeground &&
            this.visibleTransferListType == 0;
    }

    /**
     * Makes one pass over a loaded list, counting items by getStateCategory() (0, 1, or anything
     * else) and remembering the first index of each category. The first item of each category is
     * then marked as its header with the category total. It returns the number of pending items,
     * which drives the red dot. For example, categories [1, 0, 1, 2] give headers at index 0
     * (count 2), index 1 (count 1) and index 3 (count 1). The items are mutated in place.
     */
    private int doAfterLoadEntities(List<? extends TransferItem> entities) {
        int foundFirstPrimaryPos = -1;
        int foundFirstActivePos = -1;
        int foundFirstOtherPos = -1;
        int primaryCount = 0;
        int activeCount = 0;
        int otherCount = 0;
        int pendingCount = 0;
        int pos = 0;

        for (TransferItem item : entities) {
            if (item.isPending()) {
                pendingCount++;
            }

            if (item != null) {
                if (item.getStateCategory() == 0) {
                    primaryCount++;
                } else if (item.getStateCategory() == 1) {
                    activeCount++;
                } else {
                    otherCount++;
                }
            }

            // remember the first item of each category, it becomes the group header
            if (primaryCount == 1 && foundFirstPrimaryPos == -1) {
                foundFirstPrimaryPos = pos;
            }
            if (activeCount == 1 && foundFirstActivePos == -1) {
                foundFirstActivePos = pos;
            }
            if (otherCount == 1 && foundFirstOtherPos == -1) {
                foundFirstOtherPos = pos;
            }
            pos++;
        }

        // Categories that never occurred keep -1, so no header is set for them.
        if (foundFirstPrimaryPos != -1) {
            headerTransferEntity(entities.get(foundFirstPrimaryPos), primaryCount);
        }
        if (foundFirstActivePos != -1) {
            headerTransferEntity(entities.get(foundFirstActivePos), activeCount);
        }
        if (foundFirstOtherPos != -1) {
            headerTransferEntity(entities.get(foundFirstOtherPos), otherCount);
        }
        return pendingCount;
    }


    /**
     * Marks an item as a group header: it sets hidden and a tag made of the status text plus the
     * category total, for example "<status> (3)". A null item is ignored.
     */
    private void headerTransferEntity(TransferItem taskEntity, int count) {
        if (taskEntity == null) {
            return;
        }

        taskEntity.hidden = true;
        taskEntity.tag = taskEntity.getStatusText() + " (" + count + ")";
    }

    /**
     * 网络可用或者WiFi网络切换以后，自动恢复暂停的任务
     */
    @NetworkSubscribe(NetworkType.WIFI)
    public void onNetworkWifiConnected() {
        LogHelper.info(this, "network wifi connected !!!");

        resumeAllTaskPausedByNetworkChange();
    }

    /**
     * 移动网络连接以后，根据仅WiFi传输设置暂停或恢复任务
     */
    @NetworkSubscribe(NetworkType.CELLULAR)
    public void onNetworkCellularConnected() {
        // On cellular, the download-only-Wi-Fi setting decides for uploads as well as downloads
        // whether work is paused or resumed.
        LogHelper.info(this, "network cellular connected !!!");

        if (cosBrowserConfig.isDownloadOnlyWifi()) {
            pauseAllTaskCauseOfNetworkChange();
        } else {
            resumeAllTaskPausedByNetworkChange();
        }
    }

    /**
     * 网络断开以后，暂停所有任务
     */
    @NetworkSubscribe(NetworkType.NONE)
    public void onNetworkDisconnected() {
        LogHelper.info(this, "network disconnected !!!");

        pauseAllTaskCauseOfNetworkChange();
    }

    /**
     * Reacts to a change in the Wi-Fi-only setting using the current network. Enabling it on any
     * network other than WIFI pauses work. Disabling it on any network other than NONE resumes
     * work paused for network reasons. Enabling it while on WIFI, or disabling it while
     * disconnected, does nothing. If the network type is unknown (null), the method logs and
     * returns without acting.
     */
    private void onIsTransferOnlyWifiChange(boolean enable) {
        LogHelper.info(this, "transfer only wifi changed, enable is " + enable);

        NetworkType currentNetType = NetworkMonitor.getInstance().getNetworkType();
        if (currentNetType == null) {
            LogHelper.error(this, "current network type is null");
            return;
        }

        LogHelper.info(this, "current network is " + currentNetType);

        if (enable) {
            if (currentNetType != NetworkType.WIFI) {
                pauseAllTaskCauseOfNetworkChange();
            }
        }

        if (!enable) {
            if (currentNetType != NetworkType.NONE) {
                resumeAllTaskPausedByNetworkChange();
            }
        }
    }

    /**
     * Convenience overload that wraps a single state in a list.
     */
    private void onLoadDownloadTasksProcess(int state, TransferEntityCallback<DownloadItem> callback) {
        List<Integer> states = new LinkedList<>();
        states.add(state);
        onLoadDownloadTasksProcess(states, callback);
    }

    /**
     * The userId is read on the calling thread, before the hop to the disk executor. Records for
     * each state are queried in the given order and concatenated, and null or empty results are
     * skipped. The callback then runs once per record on the disk thread.
     */
    private void onLoadDownloadTasksProcess(List<Integer> states,
                                            TransferEntityCallback<DownloadItem> callback) {

        String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> entities = new LinkedList<>();

                for (int state : states) {
                    List<DownloadItem> stateEntities = downloadTaskDao.findRecords(userId, state);
                    if (stateEntities != null && !stateEntities.isEmpty()) {
                        entities.addAll(stateEntities);
                    }
                }

                if (!entities.isEmpty()) {
                    for (DownloadItem downloadItem : entities) {
                        callback.onEntity(downloadItem);
                    }
                }
            }
        });
    }

    /**
     * Convenience overload that wraps a single state in a list.
     */
    private void onLoadUploadTasksProcess(int state, TransferEntityCallback<UploadItem> callback) {
        List<Integer> states = new LinkedList<>();
        states.add(state);
        onLoadUploadTasksProcess(states, callback);
    }

    /**
     * Works like the download loader but queries uploadTaskDao.listByKind for each state; the
     * callback runs on the disk executor thread.
     */
    private void onLoadUploadTasksProcess(List<Integer> states, TransferEntityCallback<UploadItem> callback) {
        String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<UploadItem> entities = new LinkedList<>();

                for (int state : states) {
                    List<UploadItem> stateTasks = uploadTaskDao.listByKind(userId, state);
                    if (stateTasks != null && !stateTasks.isEmpty()) {
                        entities.addAll(stateTasks);
                    }
                }

                if (!entities.isEmpty()) {
                    for (UploadItem uploadItem : entities) {
                        callback.onEntity(uploadItem);
                    }
                }
            }
        });
    }

    private void resumeUploadEntity(UploadItem task) {
        resume(task);
    }

    private void resumeDownloadEntity(DownloadItem task) {
        resume(task);
    }

    private void pauseUploadEntity(UploadItem task) {
        pause(task);
    }

    private void pauseDownloadEntity(DownloadItem task) {
        pause(task);
    }

    /**
     * Writes synchronously on the calling thread, so callers run it from the disk executor.
     */
    private void updateUploadTaskRecord(UploadItem task) {
        uploadTaskDao.upsertObject(task);
    }

    /**
     * Writes synchronously on the calling thread, so callers run it from the disk executor.
     */
    private void updateDownloadTaskRecord(DownloadItem task) {
        downloadTaskDao.saveRecord(task);
    }

    /**
     * Applies only to records in state 6. It sets state 1 on the result of copy() and persists
     * that object on the disk executor. Records in any other state are left alone.
     */
    private void pauseWaitingNetworkUploadTask(UploadItem task) {
        // 6: waiting for network, 1: paused
        if (task.state == 6) {
            UploadItem newTask = (UploadItem) task.copy();
            newTask.state = 1;

            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateUploadTaskRecord(newTask);
                }
            });
        }
    }

    /**
     * Applies only to records in state 6. It sets state 1 on the result of copy() and saves that
     * object on the disk executor. Records in any other state are left alone.
     */
    private void pauseWaitingNetworkDownloadTask(DownloadItem downloadTask) {
        // 6: waiting for network, 1: paused
        if (downloadTask.state == 6) {
            DownloadItem newTask = (DownloadItem) downloadTask.copy();
            newTask.state = 1;

            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateDownloadTaskRecord(newTask);
                }
            });
        }
    }

    /**
     * Takes a persistable read-and-write grant on the content URI, so the file can still be opened
     * later, for example after a restart. Any failure is printed and ignored, such as a URI that
     * does not offer persistable permissions, and the upload still proceeds.
     */
    private void persistableUriPermission(Context context, String fileUri) {
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();

            Uri uri = Uri.parse(fileUri);
            int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            modeFlags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            resolver.takePersistableUriPermission(uri, modeFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The userId is captured before the hop, so the pause applies to the user logged in when the
     * network event arrived.
     */
    private void pauseAllTaskCauseOfNetworkChange() {
        final String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                pauseAllTasksOfUser(userId);
            }
        });
    }

    /**
     * Collects uploads in states 0 and -1 and downloads in state 0, and shows one toast if there
     * are any. Pending uploads (-1) are moved straight to state 6 and upserted, without going
     * through pause. Running items go through pause(), which either pauses the SDK task or stores
     * state 1 when no SDK task exists.
     */
    private void pauseAllTasksOfUser(String userId) {
        List<UploadItem> newPauseTasks = uploadTaskDao.listByKind(userId, 0);
        List<UploadItem> newPendingTasks = uploadTaskDao.listByKind(userId, -1);
        // The list returned by the DAO is extended in place, so both states are handled in one
        // loop.
        newPauseTasks.addAll(newPendingTasks);

        List<DownloadItem> newDownloadTasks = downloadTaskDao.findRecords(userId, 0);

        if ((newPauseTasks.size() + newDownloadTasks.size()) > 0) {
            CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.toast_all_task_paused_cause_of_network_changed));
        }

        for (UploadItem pauseTask : newPauseTasks) {
            if (pauseTask.state == -1) {
                // pending task: mark as waiting for network (6) so it resumes when network returns
                pauseTask.state = 6;
                uploadTaskDao.upsertObject(pauseTask);
            } else {
                pause(pauseTask);
            }
        }

        for (DownloadItem pauseTask : newDownloadTasks) {
            pause(pauseTask);
        }
    }

    /**
     * The userId is captured before the hop, so the resume applies to the user logged in when the
     * event arrived.
     */
    private void resumeAllTaskPausedByNetworkChange() {
        final String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                resumeAllTasksOfUser(userId);
            }
        });
    }

    /**
     * Resumes every record returned by listByKindSix and findRecordsByState, with one toast if any
     * are found. resume() itself skips records that are not in state 1 or 6, logging an error for
     * each.
     */
    private void resumeAllTasksOfUser(String userId) {

        List<UploadItem> uploadEntities = uploadTaskDao.listByKindSix(userId);
        List<DownloadItem> downloadEntities = downloadTaskDao.findRecordsByState(userId);
        if ((downloadEntities.size() + uploadEntities.size()) > 0) {
            CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.toast_all_task_resumed_cause_of_network_changed));
        }

        for (UploadItem resumeTask : uploadEntities) {
            resume(resumeTask);
        }

        for (DownloadItem resumeTask : downloadEntities) {
            resume(resumeTask);
        }
    }

    /**
     * Returns whether a transfer may start now and shows a toast explaining any refusal. NONE
     * gives false. With Wi-Fi-only on, WIFI gives true and any other type gives false. With it
     * off, anything but NONE gives true. A null network type is not NONE, so it counts as allowed
     * unless Wi-Fi-only is on.
     */
    public boolean canTransferByNetworkEnvironment() {
        NetworkType networkType = NetworkMonitor.getInstance().getNetworkType();
        boolean isOnlyWifi = cosBrowserConfig.isDownloadOnlyWifi();
        Resources resources = CosApplication.getInstance().getDefaultResources();

        LogHelper.info(this, "current network type is %s, enable wifi only %b", networkType, isOnlyWifi);

        if (networkType == NetworkType.NONE) {
            CosApplication.getInstance().showToastText(resources.getString(R.string.task_start_fail_cause_network_disconnect));
            return false;
        }

        if (isOnlyWifi) {
            if (networkType == NetworkType.WIFI) {
                return true;
            } else {
                CosApplication.getInstance().showToastText(resources.getString(R.string.task_start_fail_cause_only_wifi));
                return false;
            }
        }

        return true;
    }

    /**
     * Re-issues download(item) for each record returned by findRecordsByKey. This runs on the disk
     * executor, so each call's network refresh and possible toast happen on that thread.
     */
    void recoverAllDownloadFailedTask() {
        String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> tasks = downloadTaskDao.findRecordsByKey(userId);
                for (DownloadItem task : tasks) {
                    download(task);
                }
            }
        });
    }

    /**
     * Re-issues upload(item) for each record returned by listByKindTwo, on the disk executor. Each
     * record keeps its uploadId as the task id.
     */
    void recoverAllUploadFailedTask() {
        String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<UploadItem> uploadEntities = uploadTaskDao.listByKindTwo(userId);
                for (UploadItem uploadEntity : uploadEntities) {
                    upload(uploadEntity);
                }
            }
        });
    }

    /**
     * Loads uploads in every state from getActiveStates() and pauses each one. pauseUploadTask
     * acts only on state 0, so records in other active states are logged and skipped.
     */
    public void pauseAllUploadRunningTasks() {
        onLoadUploadTasksProcess(TransferItem.getActiveStates(), new TransferEntityCallback<UploadItem>() {
            @Override
            public void onEntity(UploadItem transferTask) {
                pauseUploadEntity(transferTask);
            }
        });
    }

    /**
     * Loads downloads in every state from getActiveStates() and pauses each one. pauseDownloadTask
     * acts only on state 0, so the other active states are skipped.
     */
    public void pauseAllDownloadRunningTasks() {
        onLoadDownloadTasksProcess(TransferItem.getActiveStates(), new TransferEntityCallback<DownloadItem>() {
            @Override
            public void onEntity(DownloadItem transferTask) {
                pauseDownloadEntity(transferTask);
            }
        });
    }

    /**
     * Resumes every upload stored in state 1. Each resume restarts the upload from its record when
     * no SDK task is pooled.
     */
    public void resumeAllUploadPuaseTasks() {
        onLoadUploadTasksProcess(1, new TransferEntityCallback<UploadItem>() {
            @Override
            public void onEntity(UploadItem transferTask) {
                resumeUploadEntity(transferTask);
            }
        });
    }

    /**
     * Resumes every download stored in state 1. Each resume restarts the download from its record
     * when no SDK task is pooled.
     */
    public void resumeAllDownloadPauseTasks() {
        onLoadDownloadTasksProcess(1, new TransferEntityCallback<DownloadItem>() {
            @Override
            public void onEntity(DownloadItem transferTask) {
                resumeDownloadEntity(transferTask);
            }
        });
    }

    /**
     * The DAO method decides which rows are removed for the user. Here the userId is read on the
     * disk thread, not the caller's.
     */
    public void clearAllUploadCompletetTasks() {
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ComponentHolder.getInstance()
                    .getDatabase()
                    .getBucketDao()
                    .deleteByKey(ComponentHolder.getInstance().getBackupSettings().getUserId());
            }
        });
    }

    /**
     * The DAO's deleteRecords decides which download rows are removed; the userId is read on the
     * disk thread.
     */
    public void clearAllDownloadCompleteTasks() {
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ComponentHolder.getInstance()
                    .getDatabase()
                    .getTaskDao()
                    .deleteRecords(ComponentHolder.getInstance().getBackupSettings().getUserId());
            }
        });
    }

    public CosxmlTaskPool getCosxmlTaskPool() {
        return cosxmlTaskPool;
    }

    /**
     * Resets the first-load flag, then returns the ResourceSource result. Every emission of the
     * observed upload rows runs through processLoadedItems inside Transformations.map, which runs
     * on the main thread. Each emission therefore re-marks the headers, updates the upload tab dot
     * and feeds the dispatcher before observers see the same list object.
     */
    public LiveData<Resource<List<UploadItem>>> loadUploadList() {
        firstLoadUploadTaskList = true;
        return new ResourceSource<List<UploadItem>>(appExecutors) {
            private List<UploadItem> processLoadedItems(List<UploadItem> data) {
                int pendingLength = doAfterLoadEntities(data);

                dispatchTransferUploadTabRedPoint(data.size(), pendingLength, firstLoadUploadTaskList);
                // Cleared after the first emission, so later emissions with nothing pending can
                // show a plain dot while the list is hidden.
                firstLoadUploadTaskList = false;

                uploadTaskInterceptor.onTasks(data);

                return data;
            }

            @Override
            protected LiveData<List<UploadItem>> loadSource() {
                String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
                LiveData<List<UploadItem>> source = uploadTaskDao.observeObjects(userId);
                // processLoadedItems mutates the items, so the mapped value is the same list, now
                // carrying header tags.
                LiveData<List<UploadItem>> transferSource = Transformations.map(source, items -> {
                    processLoadedItems(items);
                    return items;
                });
                return transferSource;
            }
        }.getResult();
    }

    /**
     * Mirrors loadUploadList for downloads: it resets its own first-load flag and processes each
     * DAO emission for headers, the download tab dot and downloadTaskInterceptor.
     */
    public LiveData<Resource<List<DownloadItem>>> loadDownloadList() {
        firstLoadDownloadTaskList = true;
        return new ResourceSource<List<DownloadItem>>(appExecutors) {
            private List<DownloadItem> processLoadedItems(List<DownloadItem> data) {
                int pendingLength = doAfterLoadEntities(data);

                dispatchTransferDownloadTabRedPoint(data.size(), pendingLength, firstLoadDownloadTaskList);
                firstLoadDownloadTaskList = false;

                downloadTaskInterceptor.onTasks(data);

                return data;
            }

            @Override
            protected LiveData<List<DownloadItem>> loadSource() {
                String userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
                LiveData<List<DownloadItem>> source = downloadTaskDao.observeRecords(userId);
                LiveData<List<DownloadItem>> transferSource = Transformations.map(source, items -> {
                    processLoadedItems(items);
                    return items;
                });
                return transferSource;
            }
        }.getResult();
    }

    /**
     * Public entry for a new upload. It refreshes the network state, resets the feedback recorder
     * and takes a persistable URI grant when a URI is given, then starts with no task id and the
     * current time as the start time.
     */
    public void upload(String region, String bucket, String cosPath, String fileUri, COSObjectDetail objectDetail) {
        NetworkMonitor.getInstance().refresh();
        FeedbackRecorder.getInstance().reset();

        if (fileUri != null) {
            persistableUriPermission(CosApplication.getInstance().getContext(), fileUri);
        }

        upload(region, bucket, cosPath, fileUri, null, System.currentTimeMillis(), objectDetail);
    }

    /**
     * Builds an UploadTask and runs it on the background executor. taskId is null for new uploads
     * and is the stored uploadId when restarted from a record.
     */
    private void upload(String region, String bucket, String cosPath, String fileUri, String taskId, long startTime, COSObjectDetail objectDetail) {
        // The return value is not used here; the call can only show a toast.
        canTransferByNetworkEnvironment();

        UploadTask task = new UploadTask(region, bucket, cosPath, fileUri, taskId, startTime);
        task.setObjectDetail(objectDetail);

        appExecutors.getBackgroundExecutor().execute(task);
    }

    public void download(String region, String bucket, String key, String localPath, String etag, String versionId, long startTime) {
        // Defaults background to false.
        download(region, bucket, key, localPath, false, etag, versionId, startTime); // 前台
    }

    /**
     * Refreshes the network state and resets the feedback recorder before building the task.
     * Downloads run on the disk executor, while uploads run on the background executor. versionId
     * is applied only when it is non-null.
     */
    public void download(String region, String bucket, String key, String localPath, boolean background, String etag, String versionId, long startTime) {
        NetworkMonitor.getInstance().refresh();
        FeedbackRecorder.getInstance().reset();

        canTransferByNetworkEnvironment();
        DownloadTask downloadTask = new DownloadTask(region, bucket, key, localPath, background, etag, startTime);
        if (versionId != null) {
            downloadTask.setVersionId(versionId);
        }

        appExecutors.getDiskExecutor().execute(downloadTask);
    }

    /**
     * Restarts an item from its record according to its runtime type; an item of neither subtype
     * does nothing.
     */
    public void retry(TransferItem task) {
        if (task instanceof UploadItem) {
            UploadItem uploadItem = (UploadItem) task;
            upload(uploadItem);
        }
        if (task instanceof DownloadItem) {
            download((DownloadItem) task);
        }
    }

    /**
     * Maps record fields positionally: name to region, parentPath to bucket, path to cosPath, uri
     * to fileUri, uploadId to taskId, and startTime and objectDetail as-is. It bypasses the public
     * entry, so no URI grant is taken and the feedback recorder is not reset.
     */
    public void upload(UploadItem uploadEntity) {
        upload(uploadEntity.name, uploadEntity.parentPath, uploadEntity.path, uploadEntity.uri, uploadEntity.uploadId, uploadEntity.startTime, uploadEntity.objectDetail);
    }

    /**
     * Maps record fields positionally: name to region, parentPath to bucket, path to key,
     * localPath, running to background, extra to etag, fileId to versionId, and startTime.
     */
    public void download(DownloadItem downloadItem) {
        download(
                downloadItem.name,
                downloadItem.parentPath,
                downloadItem.path,
                downloadItem.localPath,
                downloadItem.running,
                downloadItem.extra,
                downloadItem.fileId,
                downloadItem.startTime
        );
    }

    /**
     * Refreshes the network state before the environment check, then dispatches by subtype. Each
     * resumeXTask enforces its own state rule.
     */
    public void resume(TransferItem task) {
        NetworkMonitor.getInstance().refresh();

        canTransferByNetworkEnvironment();
        if (task instanceof UploadItem) {
            resumeUploadTask((UploadItem) task);
        }
        if (task instanceof DownloadItem) {
            resumeDownloadTask((DownloadItem) task);
        }
    }


    public void pause(TransferItem task) {
        if (task instanceof UploadItem) {
            pauseUploadTask((UploadItem) task);
        }

        if (task instanceof DownloadItem) {
            pauseDownloadTask((DownloadItem) task);
        }
    }

    /**
     * Delegates by subtype; only records in state 6 are changed by the helpers.
     */
    public void pauseWaitingNetworkTask(TransferItem task) {
        if (task instanceof UploadItem) {
            pauseWaitingNetworkUploadTask((UploadItem) task);
        } else if (task instanceof DownloadItem) {
            pauseWaitingNetworkDownloadTask((DownloadItem) task);
        }
    }

    /**
     * Cancels and cleans up by subtype; an item of another type is ignored.
     */
    public void remove(TransferItem task) {
        if (task instanceof UploadItem) {
            removeUploadTask((UploadItem) task);
        }

        if (task instanceof DownloadItem) {
            removeDownloadTask((DownloadItem) task);
        }
    }

    /**
     * Accepts only states 1 and 6. When a pooled SDK task exists and the record has a local path,
     * the SDK task is resumed in place. Otherwise the upload is started again from the record,
     * with uploadId passed as the task id. A state-0 record, for example, is logged and left
     * unchanged.
     */
    public void resumeUploadTask(UploadItem i) {
        final COSXMLUploadTask uploadTask = cosxmlTaskPool.getUploadTask(i);
        final UploadItem uploadEntity = i;

        // 1: paused, 6: waiting for network
        if (uploadEntity.state != 1 && uploadEntity.state != 6) {
            LogHelper.error(this, "you are resume a task with illegal state [%s]", uploadEntity.getActionText());
            return;
        }

        if (uploadTask != null && !uploadEntity.isLocalPathEmpty()) {
            // 上传任务已开始, 通过cos.sdk继续任务
            uploadTask.resume();
        } else {
            LogHelper.error(this, "you are pause a UploadTaskEntity without COSXMLUploadTask, entity is %s", uploadEntity.toString());

            upload(uploadEntity);
        }
    }

    /**
     * Accepts only states 1 and 6. A pooled SDK task is resumed; without one, the download is
     * rebuilt from the record through download(item).
     */
    public void resumeDownloadTask(DownloadItem e) {
        final COSXMLDownloadTask downloadTask = cosxmlTaskPool.getDownloadTask(e);
        final DownloadItem downloadTaskEntity = e;

        // 1: paused, 6: waiting for network
        if (downloadTaskEntity.state != 1 && downloadTaskEntity.state != 6) {
            LogHelper.error(this, "you are resume a task with illegal state [%s]", downloadTaskEntity.getActionText());
            return;
        }

        if (downloadTask == null) {
            LogHelper.error(this, "you are pause a DownloadTaskEntity without COSXMDownloadTask, entity is %s", downloadTaskEntity.toString());

            download(downloadTaskEntity);
        } else {
            downloadTask.resume();
        }
    }

    /**
     * Pauses only state-0 records. A pooled SDK task is paused through pauseSafely. Without one,
     * the record itself is set to state 1 on the caller's thread and upserted on the disk
     * executor, so it can later pass the resume state check.
     */
    public void pauseUploadTask(UploadItem uploadEntity) {
        final COSXMLUploadTask uploadTask = cosxmlTaskPool.getUploadTask(uploadEntity);

        // only a running task (state 0) can be paused
        if (uploadEntity.state != 0) {
            LogHelper.error(this, "you are pause a task with illegal state [%s]", uploadEntity.getActionText());
            return;
        }

        if (uploadTask != null) {
            // 上传任务已开始, 通过cos.sdk暂停任务
            uploadTask.pauseSafely();
        } else {
            LogHelper.error(this, "you are pause a UploadTaskEntity without COSXMLUploadTask, entity is %s", uploadEntity.toString());

            // 没有对应的COSXMLUploadTask, 直接标记为暂停并保存.
            uploadEntity.state = 1;
            appExecutors.getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    uploadTaskDao.upsertObject(uploadEntity);
                }
            });
        }
    }

    /**
     * Pauses only state-0 records. A pooled SDK task is paused directly. Without one, the passed
     * record is set to state 1 and saved on the disk executor.
     */
    public void pauseDownloadTask(final DownloadItem e) {
        final COSXMLDownloadTask downloadTask = cosxmlTaskPool.getDownloadTask(e);
        final DownloadItem downloadTaskEntity = e;

        // only a running task (state 0) can be paused
        if (downloadTaskEntity.state != 0) {
            LogHelper.error(this, "you are pause a task with illegal state [%s]", downloadTaskEntity.getActionText());
            return;
        }

        if (downloadTask != null) {
            // 下载任务已开始, 通过cos.sdk暂停任务
            downloadTask.pause();
        } else {
            LogHelper.error(this, "you are pause a DownloadTaskEntity without COSXMLDownloadTask, entity is %s", downloadTaskEntity.toString());

            // 没有对应的COSXMLDownloadTask, 直接标记为暂停并保存.
            downloadTaskEntity.state = 1;
            appExecutors.getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    downloadTaskDao.saveRecord(downloadTaskEntity);
                }
            });
        }
    }

    /**
     * Marks the record as state 5 before touching the SDK task, then cancels any pooled task and
     * drops it from the pool. The row is then updated on the disk executor, not deleted, so the
     * upload record stays with state 5.
     */
    public void removeUploadTask(final UploadItem e) {
        final UploadItem uploadEntity = e;
        // 任务标记为取消状态
        uploadEntity.state = 5;

        // 查询是否已经生成的任务，如果存在，通过sdk方式取消任务
        final COSXMLUploadTask transferTask = cosxmlTaskPool.getUploadTask(uploadEntity);
        if (transferTask != null) {
            transferTask.cancel();   // 通过SDK终止已存在任务
            cosxmlTaskPool.removeUploadTask(uploadEntity);
        }

        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploadTaskDao.updateObjectRow(uploadEntity);
            }
        });
    }

    /**
     * Unlike uploads, the download row is deleted. The local file at localPath is also deleted
     * unless the record was in state 4 when removal began. For example, a record in state 0 loses
     * both its row and its file, while a state-4 record keeps its file.
     */
    public void removeDownloadTask(final DownloadItem e) {
        final DownloadItem taskEntity = e;
        // This must be read before state is overwritten with 5 on the next statement; otherwise
        // the file-keeping check would always see 5.
        final boolean finished = taskEntity.state == 4;
        // 任务标记为取消状态
        taskEntity.state = 5;

        // 查询是否已经生成的任务，如果存在，通过sdk方式取消任务
        final COSXMLDownloadTask transferTask = cosxmlTaskPool.getDownloadTask(taskEntity);
        if (transferTask != null) {
            transferTask.cancel();   // 通过SDK终止已存在任务
            cosxmlTaskPool.removeDownloadTask(taskEntity);
        }

        appExecutors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadTaskDao.deleteRecord(taskEntity);

                // 如果有缓存文件，需要删除.
                if (!finished) {
                    FileUtils.deleteFileAt(taskEntity.localPath);
                }
            }
        });
    }
}
