/*
 * Forwards a task batch to processTasks on the first onTasks call only; its one-shot gate drops
 * every later batch.
 */
package com.qcloud.cos.transfer.dispatch;

import com.qcloud.cos.base.coslib.db.entity.TransferItem;

import java.util.List;

public abstract class AbstractTaskDispatcher implements TaskListener {
  private TaskGate gate = new TaskGate.OneShotGate();

  @Override
  public void onTasks(List<? extends TransferItem> items) {
    if (gate.isAllowed()) {
      processTasks(items);
    }
  }

  public abstract void processTasks(List<? extends TransferItem> items);
}
