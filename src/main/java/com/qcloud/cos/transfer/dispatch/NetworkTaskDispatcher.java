/*
 * Starts waiting transfers from the batch it receives: each task in state 0 goes to the repository
 * as an upload or download when Wi-Fi is connected, or is paused otherwise. Tasks in any other
 * state are left alone, and a toast is shown only if at least one task was started.
 */
package com.qcloud.cos.transfer.dispatch;

import android.content.res.Resources;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.TransferItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.transfer.R;
import com.qcloud.cos.transfer.ui.TransferRepository;

import java.util.List;

public class NetworkTaskDispatcher extends AbstractTaskDispatcher {
  private TaskGate.NetworkGate networkGate = new TaskGate.NetworkGate();
  private TransferRepository repository;

  public NetworkTaskDispatcher(TransferRepository repo) {
    this.repository = repo;
  }

  @Override
  public void processTasks(List<? extends TransferItem> items) {
    Resources res = CosApplication.getInstance().getDefaultResources();
    boolean dispatched = false;
    // The message follows the first item's type, so a list starting with an UploadItem shows the
    // upload text; an empty list picks the download text but never shows it.
    String tipText = res.getString(items.size() > 0 && items.get(0) instanceof UploadItem
        ? R.string.UPLOAD_MESSAGE : R.string.DOWNLOAD_MESSAGE);
    for (TransferItem task : items) {
      switch (task.state) {
        // waiting tasks start only when the network allows it
        case 0:
          if (networkGate.isAllowed()) {
            dispatched = true;
            dispatchTask(task);
          } else {
            repository.pause(task);
          }
          break;
      }
    }

    if (dispatched) {
      CosApplication.getInstance().showToastText(tipText);
    }
  }

  private void dispatchTask(TransferItem task) {
    if (task instanceof UploadItem) {
      repository.upload((UploadItem) task);
    } else if (task instanceof DownloadItem) {
      repository.download((DownloadItem) task);
    }
  }
}
