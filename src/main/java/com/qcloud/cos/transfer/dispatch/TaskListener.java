/*
 * Callback receiving a batch of transfer items to act on.
 */
package com.qcloud.cos.transfer.dispatch;

import com.qcloud.cos.base.coslib.db.entity.TransferItem;

import java.util.List;

public interface TaskListener {
  void onTasks(List<? extends TransferItem> items);
}
