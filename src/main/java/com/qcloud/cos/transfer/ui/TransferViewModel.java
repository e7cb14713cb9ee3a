/*
 * Holds the upload and download lists from the transfer repository and turns UI requests into
 * repository calls. Per-item actions arrive as TransferItem values posted to actionEvents or
 * removeEvents, and observers registered in the constructor send them on to pause, resume, retry
 * or remove. The bulk methods for pausing, resuming, recovering and clearing each delegate to one
 * repository call. The backup summary is read straight from the BackupManager session instead.
 */
package com.qcloud.cos.transfer.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.backup.session.BackupManager;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.TransferItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.transfer.di.TransferComponentHolder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TransferViewModel extends androidx.lifecycle.ViewModel {


    private TransferRepository repository;

    private LiveData<Resource<List<UploadItem>>> uploadList;
    private LiveData<Resource<List<DownloadItem>>> downloadList;
    private MutableLiveData<TransferItem> actionEvents;
    private MutableLiveData<TransferItem> removeEvents;





    @Inject
    public TransferViewModel() {
        // The repository comes from the shared transfer component. Both lists are loaded once
        // here, so every getter call returns the same LiveData instances.
        this.repository = TransferComponentHolder.get().transferRepository();
        TransferComponentHolder.get().transferManager();
        uploadList = repository.loadUploadList();
        downloadList = repository.loadDownloadList();
        actionEvents = new MutableLiveData<TransferItem>();
        removeEvents = new MutableLiveData<TransferItem>();
        // This must run last, because the observers need the repository and both event LiveData
        // fields already set.
        observeEvents();
    }

    private void observeEvents() {
        // observeForever ties these observers to no lifecycle, so a value posted to either event
        // LiveData reaches the repository even when no screen is observing.
        actionEvents.observeForever(new Observer<TransferItem>() {
            @Override
            public void onChanged(TransferItem transferItem) {
                if (transferItem == null) {
                    return;
                }
                // the item's current state decides the action: 0 pause, 1 resume, 2 retry, 6 pause while waiting for network
                int state =transferItem.state;
                // A state missing from this chain, for example 3, falls through and nothing
                // happens.
                if (state == 0) {
                    repository.pause(transferItem);
                } else if (state == 1) {
                    repository.resume(transferItem);
                } else if (state == 2) {
                    repository.retry(transferItem);
                } else if (state == 6) {
                    repository.pauseWaitingNetworkTask(transferItem);
                }
            }
        });
        removeEvents.observeForever(new Observer<TransferItem>() {
            @Override
            public void onChanged(TransferItem value) {
                repository.remove(value);
            }
        });
    }

    public MutableLiveData<TransferItem> getRemoveEvents() {
        return removeEvents;
    }

    public LiveData<Resource<List<DownloadItem>>> getDownloadList() {
        return  downloadList;
    }

    public MutableLiveData<TransferItem> getActionEvents() {
        return actionEvents;
    }

    public LiveData<Resource<List<UploadItem>>> getUploadList() {
        return uploadList;
    }

    public void clearDownloadCompleted() {
        repository.clearAllDownloadCompleteTasks();
    }

    public void clearUploadCompleted() {
       repository.clearAllUploadCompletetTasks();
    }

    public void removeTask(TransferItem transferItem) {
       repository.remove(transferItem);
    }

    /**
     * Items are removed one at a time, in list order, through removeTask. An empty list does
     * nothing, and a null list throws NullPointerException.
     */
    public void removeTasks(List<TransferItem> transferItems) {
        for(TransferItem item : transferItems){
            removeTask(item);
        }
    }

    /**
     * This is package-private, so only classes in this package can report visibility changes for a
     * transfer type.
     */
    void notifyVisibleChange(boolean visible,int type) {
        repository.notifyTransferVisibleChange(visible,type);
    }

    public LiveData<BackupSnapshot> getSummary(){
        // Each call asks the backup session for its snapshot LiveData; nothing is stored in this
        // view model.
        return BackupManager.getInstance().getSession().observeSnapshot();
    }

    public void pauseAllDownloads() {
        repository.pauseAllDownloadRunningTasks();
    }

    public void pauseAllUploads() {
        repository.pauseAllUploadRunningTasks();
    }


    public void recoverFailedDownloads() {
      repository.recoverAllDownloadFailedTask();
    }


    public void recoverFailedUploads() {
      repository.recoverAllUploadFailedTask();
    }

    public void resumeAllDownloads() {
       repository.resumeAllDownloadPauseTasks();
    }

    public void resumeAllUploads() {
        repository.resumeAllUploadPuaseTasks();
    }


}
