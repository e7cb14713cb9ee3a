/*
 * Runs album backup as a state machine kept in one BackupSnapshot field. init loads or creates the
 * snapshot, copies in the settings and starts a backup if the snapshot is ready. A backup loads
 * album files, prepares them with BackupPrepareTask and uploads them with BackupTaskManager.
 * Public calls, network gate callbacks and album change callbacks are queued on one single-thread
 * executor, so they change the snapshot one at a time; setOnlyInWifi and getBackupState are the
 * exceptions and run on the caller's thread. Each state change is written to BackupRepository,
 * whose LiveData is what observers see.
 */
package com.qcloud.cos.backup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.backup.db.BackupRepository;
import com.qcloud.cos.backup.media.AlbumFileList;
import com.qcloud.cos.backup.media.AlbumLoader;
import com.qcloud.cos.backup.prepare.BackupPrepareTask;
import com.qcloud.cos.backup.prepare.BackupTaskManager;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.coslib.modules.backup.BackupTaskSnapshot;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.TraceUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.transfer.TransferManager;

import app.bucket.ComponentHolder;
import app.network.ConnectivityGate;
import app.network.GateListener;
import app.network.watch.NetworkWatcher;
import app.network.watch.StateWatcher;
import app.network.watch.ValidatedWatcher;
import app.bucket.backup.BackupSettings;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 备份相册的manager
 */
@Singleton
public class BackupAlbumManager {

  /**
   * Log tag, also used by BackupModule's login listener.
   */
  public static String TAG = "BackupAlbum";

  /**
   * Holds state, config, counters and task list. Null until init's load task has run on the
   * executor.
   */
  private BackupSnapshot snapshot;

  private Context context;

  /**
   * Subscription of the latest load, prepare and upload chain. Each startBackup overwrites it, and
   * internalStop disposes it.
   */
  private Disposable compositeDisposable;

  private AlbumLoader albumLoader;

  /**
   * Single thread, so queued tasks run in submission order and never overlap.
   */
  private Executor executor;

  /**
   * Built by init. setOnlyInWifi swaps its watchers, and startBackup asks it whether all
   * constraints are met.
   */
  private ConnectivityGate constraintMonitor;

  private TransferManager transferManager;

  /**
   * Upload stage of the latest prepared snapshot. It is replaced on each startUpload and kept
   * afterwards, so updateBackupTypes and internalStop act on the last one.
   */
  private BackupTaskManager uploadTask;

  /**
   * Prepare stage built inside the load chain and cancelled by internalStop.
   */
  private BackupPrepareTask scanTask;

  /**
   * Load time of the album listing used by the latest backup. When uploads finish, it is compared
   * with AlbumLoader's last change time to decide whether to run again.
   */
  private long lastAlbumChangeTime;

  private BackupRepository snapshotStore;

  @Inject
  public BackupAlbumManager(Context context) {
    this.context = context;
    Context applicationContext = context.getApplicationContext();
    albumLoader = new AlbumLoader(applicationContext);
    executor = Executors.newSingleThreadExecutor();
    // Repository over the DAO of the shared backup component's database. It persists the snapshot
    // and serves the LiveData.
    snapshotStore = new BackupRepository(
        BackupComponentHolder.getBackupComponent().getDatabase().backupDao());
  }

  /**
   * Writes endpoint, file types and the Wi-Fi flag from BackupSettings into the snapshot field; in
   * the init chain, that field is the object being emitted. The region service lookup runs first,
   * and an exception from it is only printed, so the config copy still happens.
   */
  private void applyConfig(BackupSnapshot config) throws Exception {
    try {
      BackupEndpoint endpoint = ComponentHolder.getInstance().getBackupSettings().getEndpoint();
      if (endpoint != null) {
        ComponentHolder.getInstance().getClientManager()
            .getService(endpoint.getRegion(), false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    BackupSettings settings = ComponentHolder.getInstance().getBackupSettings();
    snapshot.getBackupConfig().setBackupEndpoint(settings.getEndpoint());
    snapshot.getBackupConfig().setBackupTypes(settings.getConfig().fileTypes());
    snapshot.getBackupConfig().setOnlyWifi(settings.getConfig().onlyWifi);
  }

  /**
   * A ready snapshot is set to WAITING before start() queues startBackup behind this task. The
   * snapshot is posted whether or not it was ready.
   */
  private void onSnapshotReady(BackupSnapshot s) throws Exception {
    if (s != null && s.isReady()) {
      s.setBackupState(TaskState.WAITING);
      start();
    }
    postSnapshot(s);
  }

  private void onAlbumChanged() {
    runInBackground(() -> {
      handleAlbumChange();
    });
  }

  /**
   * Uses refreshTaskSnapshot, not the async refresh that postSnapshot uses. startBackup calls it
   * once, on entering PREPARE.
   */
  private void saveSnapshot(BackupSnapshot snapshot) {
    snapshotStore.refreshTaskSnapshot(snapshot);
  }

  private void postSnapshot(BackupSnapshot snapshot) {
    snapshotStore.refreshSnapshotAsync(snapshot);
  }

  private void runInBackground(Runnable runnable) {
    executor.execute(runnable);
  }

  /**
   * Album change callbacks are moved onto the executor before the snapshot is read.
   */
  private void observeAlbumChanges(AlbumLoader loader) {
    loader.setChangeListener(() -> onAlbumChanged());
  }

  /**
   * Falls back to an empty snapshot. An incomplete config forces CLOSE, so the constraint,
   * album-change and start paths ignore it. Needs constraintMonitor already created, because
   * setOnlyInWifi uses it.
   */
  private void initSnapshot(io.reactivex.ObservableEmitter<BackupSnapshot> emitter) {
    LogHelper.info(TAG, "start init backup album");
    snapshot = snapshotStore.getCurrentSnapshot();
    if (snapshot == null) {
      snapshot = BackupSnapshot.createEmpty();
    }
    if (!snapshot.getBackupConfig().isCompleteConfig()) {
      snapshot.setBackupState(TaskState.CLOSE);
    }
    LogHelper.info(TAG, "backup snapshot is " + snapshot);
    // Picks the gate's watcher from the stored Wi-Fi flag. applyConfig later overwrites the flag
    // from settings but does not call this again.
    setOnlyInWifi(snapshot.backupConfig.isOnlyWifi());
    emitter.onNext(snapshot);
  }

  /**
   * Gate callbacks are queued on the executor. An unavailable network stops a PREPARE or
   * IN_PROGRESS backup into CONSTRAINT. The next onAvailable restarts only a CONSTRAINT snapshot.
   * Each init builds a new gate.
   */
  private void createConstraintMonitor() {
    constraintMonitor = new ConnectivityGate(CosApplication.getInstance(),
        new GateListener() {

          private void handleConstraintsMet() {
            LogHelper.info(TAG, "onAllConstraintsMet");
            if (snapshot == null || snapshot.backupState == TaskState.CLOSE) {
              LogHelper.info(TAG, "backup album not enable");
              return;
            }
            if (snapshot.backupState == TaskState.CONSTRAINT) {
              LogHelper
                  .info(TAG, "backup state is " + TaskState.CONSTRAINT + ", start "
                      + "backup now");
              // Already on the executor here, so this calls startBackup directly instead of
              // queuing it through start().
              startBackup();
            }
          }

          private void handleConstraintsNotMet() {
            LogHelper.info(TAG, "onAllConstraintsNotMet");
            if (snapshot == null || snapshot.backupState == TaskState.CLOSE) {
              LogHelper.info(TAG, "backup album not enable");
              return;
            }
            LogHelper.info(TAG, "current backup state is " + snapshot.backupState);
            if (snapshot.backupState == TaskState.PREPARE
                || snapshot.backupState == TaskState.IN_PROGRESS) {
              LogHelper
                  .info(TAG, "backup state is " + snapshot.backupState + ", stop backup " + "now");
              internalStop(TaskState.CONSTRAINT);
            }
          }

          @Override
          public void onAvailable() {
            runInBackground(() -> {
              handleConstraintsMet();
            });
          }

          @Override
          public void onUnavailable() {
            runInBackground(() -> {
              handleConstraintsNotMet();
            });
          }
        });
  }

  /**
   * Acts only when the endpoint is non-null and differs from the stored one by equals. A runnable
   * backup is stopped into PAUSE, and start() queues a fresh run behind this task, so the new run
   * uses the new endpoint.
   */
  private void updateEndpoint(BackupEndpoint endpoint) {
    if (snapshot != null && endpoint != null && !endpoint
        .equals(snapshot.getBackupConfig().getBackupEndpoint())) {
      LogHelper.info(TAG, "refresh backup endpoint, current is " + snapshot.getBackupConfig()
          .getBackupEndpoint() + ", new set is " + endpoint);
      snapshot.getBackupConfig().setBackupEndpoint(endpoint);
      if (snapshot.getBackupState().isRunnable()) {
        internalStop(TaskState.PAUSE);
        LogHelper.info(TAG, "start backup by refresh backup path");
        start();
      }
      postSnapshot(snapshot);
    }
  }

  /**
   * A null list changes nothing. An empty list stops any runnable backup without restarting it and
   * sets CLOSE, which the gate and album-change handlers skip. For example, a runnable state with
   * [] gives internalStop(PAUSE), no start(), then CLOSE, then a post.
   */
  private void updateBackupTypes(List<AlbumFileType> types) {
    if (snapshot == null || snapshot.getBackupConfig() == null) {
      return;
    }
    if (types == null) {
      return;
    }
    LogHelper.info(TAG, "refresh backup type, current is " + snapshot.getBackupConfig()
        .getBackupTypes() + ", new types is " + types);
    snapshot.getBackupConfig().setBackupTypes(types);
    // The existing upload task gets the new types even when the snapshot is not runnable.
    if (uploadTask != null) {
      uploadTask.updateTypes(types);
    }
    if (snapshot.getBackupState().isRunnable()) {
      internalStop(TaskState.PAUSE);
      if (!types.isEmpty()) {
        LogHelper.info(TAG, "start backup by refresh backup types");
        start();
      }
    }
    if (types.isEmpty()) {
      snapshot.setBackupState(TaskState.CLOSE);
    }
    postSnapshot(snapshot);
  }

  /**
   * Guards run in this order: snapshot present, config complete, state inactive, network
   * constraints met, storage permission granted. A constraint failure sets CONSTRAINT, so the
   * gate's onAvailable later restarts it; a missing permission sets FAILED. When all pass, the
   * state becomes PREPARE and is saved before the chain is built.
   */
  private void startBackup() {
    if (snapshot == null) {
      LogHelper.error(TAG, "there is no backup snapshot exist!");
      return;
    }
    if (snapshot.getBackupConfig() == null || !snapshot.getBackupConfig().isCompleteConfig()) {
      LogHelper.error(TAG, "complete set backup config first!");
      LogHelper.info(TAG,
          snapshot.getBackupConfig() == null ? "backup is null"
              : snapshot.getBackupConfig().toString());
      return;
    }
    if (!snapshot.getBackupState().isInactive()) {
      LogHelper.error(TAG, "can not start with state " + snapshot.getBackupState());
      return;
    }
    if (!constraintMonitor.isAllSatisfied()) {
      LogHelper.error(TAG, "transfer constraint not met");
      internalStop(TaskState.CONSTRAINT);
      return;
    }
    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      LogHelper.error(TAG, "storage permission not met");
      internalStop(TaskState.FAILED);
      return;
    }
    LogHelper.info(TAG, "start album backup, with backup state " + snapshot.getBackupState());
    snapshot.setBackupState(TaskState.PREPARE);
    saveSnapshot(snapshot);
    // Loads album files of the configured types and feeds them to a new BackupPrepareTask. Every
    // prepare emission is posted, and only prepared snapshots reach startUpload. Subscription and
    // observation both run on the executor, and errors end in the logging handler.
    compositeDisposable = albumLoader.load(snapshot.getBackupConfig().getBackupTypes())
        .flatMap(new io.reactivex.functions.Function<AlbumFileList, io.reactivex.ObservableSource<BackupSnapshot>>() {
          @Override
          public io.reactivex.ObservableSource<BackupSnapshot> apply(AlbumFileList s) throws Exception {
            List fileList = s.getFiles();
            LogHelper
                .info(TAG, "task list " + snapshot.getEntities());
            LogHelper.info(TAG, "list album files " + fileList);
            // transferManager is set by init, so the prepare stage uses the default transfer
            // manager's service.
            scanTask = new BackupPrepareTask((CosXmlService) transferManager.getCosXmlService(),
                fileList, snapshot);
            io.reactivex.Observable<BackupSnapshot> prepare = scanTask.prepare();
            // Records when this listing was loaded, for the album-change check in onTasksLoaded.
            lastAlbumChangeTime = s.getLoadTime();
            return prepare;
          }
        }).doOnNext(s -> {
          postSnapshot(s);
        }).filter(s -> s.isPrepared())
        .subscribeOn(io.reactivex.schedulers.Schedulers.from(executor))
        .observeOn(io.reactivex.schedulers.Schedulers.from(executor))
        .doOnNext((snapshot) -> {
          startUpload(snapshot);
        })
        .doOnError(
            new io.reactivex.functions.Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
              }
            })
        .observeOn(io.reactivex.schedulers.Schedulers.from(executor))
        .subscribe(s -> { }, throwable -> LogHelper.error(TAG, "backup failed: " + throwable));
  }

  /**
   * A snapshot in PAUSE is not uploaded.
   */
  private void startUpload(final BackupSnapshot backupSnapshot) throws Exception {
    if (backupSnapshot.getBackupState() == TaskState.PAUSE) {
      return;
    }
    LogHelper.info(TAG, "start upload ");
    // Builds a new BackupTaskManager per prepared snapshot from its entities and types. The
    // listener below maps its callbacks onto the snapshot's state and counters.
    uploadTask = new BackupTaskManager(backupSnapshot.getEntities(),
        backupSnapshot.getBackupConfig().getBackupTypes(),
        transferManager);
    backupSnapshot.setBackupState(TaskState.IN_PROGRESS);
    postSnapshot(snapshot);
    uploadTask.setListener(new BackupTaskManager.TaskListener() {
      @Override
      public void onTasksLoaded(List<BackupTask> tasks) {
        LogHelper.info(TAG, "onComplete:");
        // Any failed upload makes the whole run FAILED; otherwise it is COMPLETE. For example,
        // complete 9 and failed 1 gives FAILED.
        if (backupSnapshot.getBackupFailed() > 0) {
          backupSnapshot.setBackupState(TaskState.FAILED);
        } else {
          backupSnapshot.setBackupState(TaskState.COMPLETE);
        }
        // If the album changed after the listing this run used was loaded, start() queues another
        // run.
        if (albumLoader != null
            && lastAlbumChangeTime < albumLoader.getLastChangeTime()) {
          LogHelper.info(TAG, "album has changed, start backup auto");
          start();
        }
        postSnapshot(snapshot);
      }

      @Override
      public void onTotalChanged(long total) {
        LogHelper.info(TAG, "onStart: total is " + total);
        // Counters are reset before the new total is set. They are not posted here; the next
        // onTaskUpdated or onTasksLoaded posts them.
        backupSnapshot.setBackupComplete(0);
        backupSnapshot.setBackupFailed(0);
        backupSnapshot.setBackupTotal(total);
      }

      @Override
      public void onTaskUpdated(List<BackupTask> tasks, BackupTaskSnapshot taskSnapshot) {
        LogHelper.info(TAG, "onChange: taskSnapshot " + taskSnapshot);
        // Speed and the task list go to the snapshot field, and each update is posted.
        snapshot.setSpeed(taskSnapshot.speed);
        snapshot.setEntities(tasks);
        postSnapshot(snapshot);
      }

      @Override
      public void onProgress(long complete, long failed, long total, String extra) {
        LogHelper.info(TAG,
            "onCompleteTask: complete is " + complete + ",failed is "
                + failed + ", total is " + total);
        LogHelper.info(TAG, snapshot.toString());
        // Counters are only stored here and become visible on the next post.
        backupSnapshot.setBackupComplete(complete);
        backupSnapshot.setBackupFailed(failed);
        backupSnapshot.setBackupTotal(total);
        backupSnapshot.extra = extra;
      }

      @Override
      public void onTasksRefreshed(List<BackupTask> tasks) {
        LogHelper.info(TAG, "onStop:");
      }
    });
    uploadTask.start();
  }

  /**
   * Only a COMPLETE or FAILED snapshot restarts on an album change. A running backup is left
   * alone, and its onTasksLoaded compares load times to catch the change.
   */
  private void handleAlbumChange() {
    LogHelper.info(TAG, "album file has changed");
    if (snapshot != null) {
      if (snapshot.backupState == TaskState.CLOSE) {
        return;
      }
      if (snapshot.backupState == TaskState.COMPLETE
          || snapshot.backupState == TaskState.FAILED) {
        start();
      }
    }
  }

  /**
   * Disposes the chain, cancels the prepare and upload stages, then posts. A null state keeps the
   * current state, which is how cancelBackup works. A non-null state needs a non-null snapshot.
   */
  private void internalStop(TaskState state) {
    LogHelper.info(TAG, "internalStop call() ");
    TraceUtils.trace(TAG);
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }
    if (state != null) {
      snapshot.setBackupState(state);
    }
    if (scanTask != null) {
      scanTask.cancel();
    }
    if (uploadTask != null) {
      uploadTask.cancel();
    }
    postSnapshot(snapshot);
  }

  /**
   * Comes from the repository, so it reflects posted snapshots, not in-place edits made to the
   * field since the last post.
   */
  public LiveData<BackupSnapshot> getSnapshotLiveData() {
    return snapshotStore.observeCurrentSnapshot();
  }

  /**
   * Queued; the endpoint is compared on the executor.
   */
  public void setBackupEndpoint(BackupEndpoint endpoint) {
    runInBackground(
        () -> onEndpointChanged(endpoint));
  }

  private void onEndpointChanged(BackupEndpoint endpoint) {
    updateEndpoint(endpoint);
  }

  /**
   * Queued; the list is read later on the executor.
   */
  public void setBackupTypes(final List<AlbumFileType> fileTypeList) {
    runInBackground(
        () -> onTypesChanged(fileTypeList));
  }

  private void onTypesChanged(List<AlbumFileType> fileTypeList) {
    updateBackupTypes(fileTypeList);
  }

  /**
   * Runs on the caller's thread, not the executor. Wi-Fi only uses ValidatedWatcher; otherwise
   * NetworkWatcher. constraintMonitor must exist, so call only after init has created it.
   */
  public void setOnlyInWifi(boolean enable) {
    LogHelper.info(TAG, "setOnlyInWifi() call " + enable);
    if (snapshot != null && snapshot.getBackupConfig() != null) {
      snapshot.getBackupConfig().setOnlyWifi(enable);
    }
    if (enable) {
      constraintMonitor.setWatchers(new StateWatcher[]{new ValidatedWatcher()});
    } else {
      constraintMonitor.setWatchers(new StateWatcher[]{new NetworkWatcher()});
    }
    postSnapshot(snapshot);
  }

  /**
   * Set by init from the default transfer manager; used by both the prepare and upload stages.
   */
  public void setTransferManager(TransferManager transferManager) {
    this.transferManager = transferManager;
  }

  /**
   * Returns at once. startBackup runs after all earlier queued tasks.
   */
  public void start() {
    TraceUtils.trace(TAG);
    LogHelper.info(TAG, "start() call");
    runInBackground(() -> startBackup());
  }

  /**
   * Queues a stop into PAUSE.
   */
  public void stop() {
    LogHelper.info(TAG, "stop() call");
    runInBackground(() -> pauseBackup());
  }

  private void pauseBackup() {
    internalStop(TaskState.PAUSE);
  }

  /**
   * Stops work but leaves the state as it is.
   */
  private void stopTasks() {
    internalStop(null);
  }

  public void cancelBackup() {
    LogHelper.info(TAG, "cancel() call");
    runInBackground(() -> stopTasks());
  }

  /**
   * Null until init has loaded a snapshot.
   */
  public TaskState getBackupState() {
    return snapshot != null ? snapshot.getBackupState() : null;
  }

  /**
   * Order matters: the transfer manager and gate come first, because initSnapshot calls
   * setOnlyInWifi on the gate and startBackup uses both. The snapshot then loads on the executor,
   * settings are applied, and onSnapshotReady may start a run. Each call sets the album listener
   * again and builds a new gate.
   */
  public void init() {
    LogHelper.info(TAG, "init() call");
    setTransferManager(
        ComponentHolder.getInstance().getClientManager().getDefaultTransferManager(false));
    observeAlbumChanges(albumLoader);
    createConstraintMonitor();
    io.reactivex.Observable.create(
        new ObservableOnSubscribe<BackupSnapshot>() {

          @Override
          public void subscribe(io.reactivex.ObservableEmitter<BackupSnapshot> emitter) throws Exception {
            initSnapshot(emitter);
          }
        })
        .doOnNext(s -> applyConfig(s))
        .subscribeOn(io.reactivex.schedulers.Schedulers.from(executor))
        .observeOn(io.reactivex.schedulers.Schedulers.from(executor))
        .subscribe(s -> onSnapshotReady(s), throwable -> LogHelper.error(TAG, "backup init failed: " + throwable));
  }
}
