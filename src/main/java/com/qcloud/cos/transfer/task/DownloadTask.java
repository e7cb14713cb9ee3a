/*
 * Runs one object download: run() picks a local file name, asks ApiService for a LiveData of
 * DownloadItem snapshots and registers observeDownload on the main thread. Each snapshot updates
 * the CosxmlTaskPool, hands finished images and videos to the media store or scanner, may retry a
 * failure once, pauses on low storage or a disallowed network, computes a speed summary and is
 * saved on the disk executor.
 */
package com.qcloud.cos.transfer.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.bucket.ComponentHolder;
import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.strategy.DefaultRenameStrategy;
import com.qcloud.cos.base.coslib.db.dao.RecordDao;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.transfer.R;
import com.qcloud.cos.transfer.di.TransferComponentHolder;
import com.qcloud.cos.transfer.ui.TransferRepository;
import com.qcloud.cos.transfer.util.FileUtils;
import com.qcloud.cos.transfer.util.UpdateThrottle;

import f.d.a.a.l.util.FileIconUtils;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadTask implements Runnable {
  private ApiService apiService;
  private RecordDao taskDao;
  private String region;
  private String bucket;
  private String key;
  private String localPath;
  private String etag;
  private String versionId;
  private long startTime;
  /**
   * Progress and wall-clock time at the previous accepted snapshot; lastTime stays 0 until the
   * first one, which suppresses the speed summary then.
   */
  private long lastBytes;
  private long lastTime;
  private UpdateThrottle throttle;
  private TransferRepository.CosxmlTaskPool taskPool;
  private TransferRepository repository;
  private ExecutorProvider executors;
  private boolean inBackground;

  public DownloadTask(
      String region,
      String bucket,
      String key,
      String localPath,
      boolean inBackground,
      String etag,
      long startTime) {
    this.region = region;
    this.bucket = bucket;
    this.key = key;
    this.localPath = localPath;
    this.inBackground = inBackground;
    this.startTime = startTime;
    // Collaborators come from global holders rather than parameters; versionId stays null unless
    // setVersionId is called.
    apiService = ComponentHolder.getInstance().apiService();
    taskDao = ComponentHolder.getInstance().getDatabase().getTaskDao();
    executors = CosApplication.getInstance().getExecutors();
    throttle = new UpdateThrottle(500);
    taskPool = TransferComponentHolder.get().transferRepository().getCosxmlTaskPool();
    repository = TransferComponentHolder.get().transferRepository();
    this.etag = etag;
  }

  private void scanMediaFile(Context context, String path) {
    Uri data = Uri.fromFile(new File(path));
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    intent.setData(data);
    context.sendBroadcast(intent);
  }

  private void observeDownload(LiveData<DownloadItem> liveData) {
    liveData.observeForever(new Observer<DownloadItem>() {
      @Override
      public void onChanged(final DownloadItem snapshot) {
        // Snapshots in state 5 are ignored entirely, including pool updates and saving.
        if (snapshot == null || snapshot.state == 5) {
          return;
        }

        taskPool.putDownloadTask(snapshot, snapshot.downloadTask);

        // finished
        if (snapshot.state == 4) {
          taskPool.removeDownloadTask(snapshot);
          snapshot.lastUpdate = System.currentTimeMillis();
          String ext = PathUtils.getExtension(snapshot.displayName);
          if (FileIconUtils.isImageName(ext) || FileIconUtils.isVideoName(ext)) {
            // Background downloads are copied into the media store on the disk executor;
            // foreground ones only trigger a media scan broadcast for the file.
            if (inBackground) {
              executors.getDiskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                  FileUtils.saveToMediaStore(CosApplication.getInstance(), snapshot.localPath);
                }
              });
            }

            if (!inBackground) {
              scanMediaFile(CosApplication.getInstance(), snapshot.localPath);
            }
          }
        }

        // failed: retry once with the default domain
        if (snapshot != null && snapshot.state == 2) {
          // Setting isPreferred before resubmitting is what limits this to one retry per bucket
          // config; the method then returns, so the failed snapshot is neither throttled nor
          // saved.
          BucketConfigEntity bucketConfig =
              ComponentHolder.getInstance().bucketConfigs().findByBucket(bucket);
          if (bucketConfig != null && bucketConfig.preferDownloadDomainType != DomainType.DEFAULT_SOURCE && !bucketConfig.isPreferred) {
            bucketConfig.isPreferred = true;
            resubmit();
            return;
          }
        }

        // Snapshots rejected by the throttle skip the storage, network, speed and save steps
        // below; the finished handling above has already run.
        if (!throttle.allowUpdate(snapshot.size, snapshot.progress, snapshot.state)) {
          return;
        }

        long left = ComponentHolder.getInstance().appConfig().getDownloadDir().getFreeSpace();
        // 20 MB kept free
        final long SAVE_SPACE = 20971520L;
        // Example: 100 MiB free leaves 104857600 - 20971520 = 83886080 bytes; with size 200 MiB
        // and progress 50 MiB, 157286400 bytes remain, so the task is paused and a toast shown,
        // yet the snapshot is still saved.
        if (left - SAVE_SPACE < snapshot.size - snapshot.progress) {
          if (snapshot.downloadTask != null) {
            snapshot.downloadTask.pause();
          }

          CosApplication.getInstance().showToastText(
              CosApplication.getInstance().getResources().getString(R.string.LOW_STORAGE));
        }

        if (!repository.canTransferByNetworkEnvironment()) {
          if (snapshot.downloadTask != null) {
            snapshot.downloadTask.pause();
          }

          // State 6 is written onto the snapshot itself, so the saved record reflects the network
          // pause.
          snapshot.state = 6;
        }

        long bytesDelta = snapshot.progress - lastBytes;
        if (bytesDelta < 0) {
          bytesDelta = 0;
        }

        long currentTime = System.currentTimeMillis();
        if (lastTime > 0) {
          // Forcing currentTime past lastTime keeps msDelta at least 1, avoiding division by zero
          // when two snapshots share a millisecond or the clock steps back. Example: 3000000 -
          // 2000000 bytes over 500 ms gives 1000000 * 1000 / 500 = 2000000 bytes per second.
          currentTime = Math.max(currentTime, lastTime + 1);
          long msDelta = currentTime - lastTime;
          snapshot.summary = SizeUtils.formatFileSize(bytesDelta * 1000L / msDelta).concat("/s");
        }

        lastTime = currentTime;

        lastBytes = snapshot.progress;

        LogHelper.info(DownloadTask.this, "download from %s to %s with status %s", snapshot.path,
            snapshot.localPath, snapshot.getActionText());
        executors.getDiskExecutor().execute(new Runnable() {
          @Override
          public void run() {
            taskDao.saveRecord(snapshot);
          }
        });
      }
    });
  }

  /**
   * Runs this whole task again on the background executor, so the file name is chosen afresh and a
   * new download and observer are started.
   */
  private void resubmit() {
    executors.getBackgroundExecutor().execute(this);
  }

  /**
   * Must be called before run(), which passes versionId to downloadObject.
   */
  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  @Override
  public void run() {
    String existingName = "";
    // Any record for the same etag whose local file exists and is not finished makes the current
    // localPath be kept as is.
    for (DownloadItem item : this.taskDao.findRecordList(etag)) {
      if (com.qcloud.cos.base.ui.util.FileUtils.fileExists(item.localPath) && item.state != 4) {
        existingName = PathUtils.getFileName(localPath);
        break;
      }
    }

    // without an unfinished download in the group, pick a name that is not taken yet
    if (TextUtils.isEmpty(existingName)) {
      String dir = PathUtils.getParentPath(localPath);
      String name = PathUtils.getFileName(localPath);
      String[] pieces = PathUtils.splitExtension(name);
      File file = new File(dir);
      // If the directory is missing and cannot be created, the download is never started.
      if (!file.isDirectory() && !file.mkdirs()) {
        LogHelper.error(this, "create download directory %s filed", dir);
        return;
      }

      // Only names sharing the base part before the extension are passed to the rename strategy as
      // possible clashes; if listing fails, the original name is kept.
      String[] siblings = new File(dir).list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.startsWith(pieces[0]);
        }
      });

      if (siblings != null) {
        name = new DefaultRenameStrategy().rename(name, siblings);
      }

      localPath = dir.concat(name);
    }

    LiveData<DownloadItem> live = apiService.downloadObject(region, bucket, key, localPath, etag, versionId, startTime);

    // observe must happen on main thread
    CosApplication.getInstance().getExecutors().mainThread().execute(() -> observeDownload(live));
  }
}
