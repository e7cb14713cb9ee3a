/*
 * Runs one object upload: run() decides the remote name, stores an initial UploadItem record,
 * starts ApiService.uploadObject with headers from the optional COSObjectDetail and observes the
 * resulting LiveData on the main thread. observeUpload may retry a failure once, keeps the
 * CosxmlTaskPool current, pauses on a disallowed network, computes a speed summary and upserts
 * each accepted snapshot on the disk executor. A finished upload also writes its listing entry,
 * refreshes its version listing and applies any tags.
 */
package com.qcloud.cos.transfer.task;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.bucket.ComponentHolder;
import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.api.action.TimestampRenameAction;
import com.qcloud.cos.base.coslib.db.dao.ObjectDao;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.transfer.di.TransferComponentHolder;
import com.qcloud.cos.transfer.ui.TransferRepository;
import com.qcloud.cos.transfer.util.UpdateThrottle;

import f.d.a.a.l.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadTask implements Runnable {
  private ApiService apiService;
  private ObjectDao taskDao;
  private TransferDao uploadDao;
  private AsyncTaskRepository snapshotDao;
  private String region;
  private String bucket;
  private String cosPath;
  private String fileUri;
  private String groupId;
  private long createdAt;
  private UpdateThrottle throttle;
  private TransferRepository.CosxmlTaskPool taskPool;
  private TransferRepository repository;
  private ExecutorProvider executors;
  private COSObjectDetail objectDetail;
  /**
   * Progress and time at the previous accepted snapshot, used for the speed summary; lastTime 0
   * means none yet.
   */
  private long lastBytes;
  private long lastTime;

  public UploadTask(
      String region,
      String bucket,
      String cosPath,
      String fileUri,
      String groupId,
      long createdAt) {
    this.region = region;
    this.bucket = bucket;
    this.cosPath = cosPath;
    this.fileUri = fileUri;
    this.groupId = groupId;
    this.createdAt = createdAt;
    apiService = ComponentHolder.getInstance().apiService();
    taskDao = ComponentHolder.getInstance().getDatabase().getBucketDao();
    uploadDao = ComponentHolder.getInstance().getDatabase().transferDao();
    snapshotDao = new AsyncTaskRepository(uploadDao);
    executors = CosApplication.getInstance().getExecutors();
    throttle = new UpdateThrottle(500);
    taskPool = TransferComponentHolder.get().transferRepository().getCosxmlTaskPool();
    repository = TransferComponentHolder.get().transferRepository();
  }

  private void observeUpload(LiveData<UploadItem> liveData) {
    liveData.observeForever(new Observer<UploadItem>() {
      @Override
      public void onChanged(final UploadItem snapshot) {
        if (snapshot == null || snapshot.state == 5) {
          return;
        }

        // failed: retry once without the accelerate domain
        if (snapshot != null && snapshot.state == 2) {
          // Setting isEnabled before resubmitting limits the retry to once; resubmit runs run()
          // again, including the rename step, and this snapshot is neither pooled nor saved.
          BucketConfigEntity bucketConfig = ComponentHolder.getInstance().bucketConfigs().findByBucket(bucket);
          if (bucketConfig != null && bucketConfig.preferUploadDomainType == DomainType.ACCELERATE && !bucketConfig.isEnabled) {
            bucketConfig.isEnabled = true;
            resubmit();
            return;
          }
        }

        // Every snapshot is stamped with the task's creation time, so records keep createdAt as
        // their start time.
        snapshot.startTime = createdAt;
        taskPool.putUploadTask(snapshot, snapshot.uploadTask);

        // finished
        if (snapshot.state == 4) {
          taskPool.removeUploadTask(snapshot);
          snapshot.lastUpdate = System.currentTimeMillis();
        }

        // Throttled snapshots still reach the pool and finished handling above, but skip the
        // network, speed and save steps.
        if (!throttle.allowUpdate(snapshot.size, snapshot.progress, snapshot.state)) {
          return;
        }

        if (!repository.canTransferByNetworkEnvironment()) {
          if (snapshot.uploadTask != null) {
            snapshot.uploadTask.pause();
          }

          snapshot.state = 6;
        }

        long bytesDelta = snapshot.progress - lastBytes;
        if (bytesDelta < 0) {
          bytesDelta = 0;
        }

        long currentTime = System.currentTimeMillis();
        // A snapshot in the same millisecond as the previous one keeps its old summary; Math.max
        // then only matters if the clock stepped back, keeping msDelta at least 1. Example: 600000
        // bytes more over 300 ms gives 600000 * 1000 / 300 = 2000000 bytes per second.
        if (lastTime > 0 && lastTime != currentTime) {
          currentTime = Math.max(currentTime, lastTime + 1);
          long msDelta = currentTime - lastTime;
          snapshot.summary = SizeUtils.formatFileSize(bytesDelta * 1000L / msDelta).concat("/s");
        }

        lastTime = currentTime;

        lastBytes = snapshot.progress;

        executors.getDiskExecutor().execute(new Runnable() {
          @Override
          public void run() {
            taskDao.upsertObject(snapshot);

            // Only a finished upload gets the listing write, version refresh and tagging, all
            // chained from this disk-executor task.
            if (snapshot.state == 4) {
              String lastModify = TimeUtils.nowUtc();
              String parentPath = PathUtils.getParentPath(cosPath);
              String storageClass = objectDetail != null ? objectDetail.storageClass : "";
              // The entry is filed under the parent of the requested cosPath with a slash
              // delimiter, using the uploaded key and the snapshot's size and extra.
              CosObject remoteObject = CosObject.createFull(region, bucket, parentPath, "/",
                  snapshot.path, lastModify, snapshot.extra, snapshot.size, storageClass);
              uploadDao.updateItem(remoteObject);
              // Requests the version listing for the uploaded key under its parent path; the
              // result arrives later through LiveData.
              LiveData<ValueFactory<VersionListing>> live = ComponentHolder.getInstance().versionService().listSingleObjectsVersioning(region, bucket, PathUtils.getParentPath(snapshot.path), snapshot.path, null, null, "/");

              // observe must happen on main thread
              CosApplication.getInstance().getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                  syncListing(live, snapshot);
                }
              });
            }
          }

          private void syncListing(final LiveData<ValueFactory<VersionListing>> liveListing, final UploadItem uploadItem) {
            liveListing.observeForever(new Observer<ValueFactory<VersionListing>>() {
              @Override
              public void onChanged(ValueFactory<VersionListing> listing) {
                final Observer<ValueFactory<VersionListing>> that = this;

                // The observer removes itself on the first emission, so only one listing result is
                // ever handled.
                liveListing.removeObserver(that);

                if (listing instanceof Wrapper && ((Wrapper<VersionListing>) listing).getValue() != null) {
                  VersionListing history = ((Wrapper<VersionListing>) listing).getValue();
                  VersionListing.VersionFilter filter = new VersionListing.VersionFilter() {
                    @Override
                    public boolean accept(ListEntry entry) {
                      // Keeps only entries whose key equals the uploaded path exactly, dropping
                      // other objects returned for the same prefix.
                      return entry.key.equals(uploadItem.path);
                    }
                  };
                  history.filterEntries(filter);
                  snapshotDao.refreshVersionListingAsync(history);
                }
              }
            });

            // Tags are applied only when the object detail carries them; the put result is
            // ignored, and the observer just detaches after the first value.
            if (objectDetail != null && objectDetail.tags != null) {
              final LiveData<ValueFactory<Boolean>> liveOperation = apiService.putObjectTag(region, bucket, uploadItem.path, objectDetail.tags);

              liveOperation.observeForever(new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> val) {
                  final Observer<ValueFactory<Boolean>> that = this;

                  liveOperation.removeObserver(that);
                }
              });
            }
          }
        });
      }
    });
  }

  private void resubmit() {
    executors.getBackgroundExecutor().execute(this);
  }

  @Override
  public void run() {
    // includeFailed becomes true if any record under the group prefix is not finished; an empty
    // groupId skips the check.
    boolean includeFailed = false;
    if (!TextUtils.isEmpty(groupId)) {
      for (UploadItem item : taskDao.listByPrefix(groupId)) {
        if (item.state != 4) {
          includeFailed = true;
        }
      }
    }

    String parentPath = PathUtils.getParentPath(cosPath);
    String fileName = PathUtils.getFileName(cosPath);
    String rename = fileName;
    // Timestamp renaming applies only when overwrite is off and the group has no unfinished
    // records; otherwise the original file name is kept. A Wrapper result supplies the new name, a
    // StringValue is a message shown before the upload is abandoned, and any other result leaves
    // the name unchanged.
    if (!ComponentHolder.getInstance().appConfig().isUploadOverride() &&
        !includeFailed) {
      TimestampRenameAction rp = new TimestampRenameAction(apiService, region, bucket, parentPath);

      ValueFactory<String> renameResult = rp.rename(fileName);
      if (renameResult instanceof Wrapper) {
        rename = ((Wrapper<String>) renameResult).getValue();
      } else if (renameResult instanceof StringValue) {
        CosApplication.getInstance().showToastText(((StringValue) renameResult).getValue());
        return;
      }
    }

    // If rename is null, the record path falls back to the original file name.
    UploadItem task =
        new UploadItem(ComponentHolder.getInstance().appConfig().getUserId(), region, bucket, parentPath + (rename != null ? rename : fileName), fileUri, 0, createdAt);
    task.objectDetail = objectDetail;

    task.state = -1;
    // A null rename is recorded as failed (state 2) and no upload starts; otherwise the record is
    // stored with state -1 before uploading.
    if (rename == null) {
      task.state = 2;
      taskDao.upsertObject(task);
      return;
    } else {
      taskDao.upsertObject(task);
    }

    // The upload key uses rename, which is non-null here because the null case returned above.
    String uploadKey =  parentPath + rename;

    Map<String, String> headers = null;
    if (objectDetail != null) {
      headers = objectDetail.getRequestHeaders();
    } else {
      headers = new HashMap<String, String>();
    }

    LiveData<UploadItem> live = apiService.uploadObject(region, bucket, uploadKey, fileUri, groupId, createdAt, headers);

    ObjectListing.buildPrefix(bucket, PathUtils.getParentPath(uploadKey));

    // observe must happen on main thread
    CosApplication.getInstance().getExecutors().mainThread().execute(new Runnable() {
      @Override
      public void run() {
        observeUpload(live);
      }
    });
  }

  /**
   * Must be set before run() to affect the headers and stored detail; it is also read after
   * completion for storage class and tags.
   */
  public void setObjectDetail(COSObjectDetail objectDetail) {
    this.objectDetail = objectDetail;
  }
}
