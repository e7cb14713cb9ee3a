/*
 * Sends each dispatched media change to every registered callback, synchronously and in
 * registration order, on the thread that calls dispatch.
 */
package com.qcloud.cos.backup.media.observer.store;

import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * <p>
 * 媒体文件变化分发类，对于不同的ContentObserver观察回调后，
 * 在ChangeDispatcher中统一回调它的所有订阅者。
 */
public class ChangeDispatcher {

  private List<ChangeCallback> callbacks;

  public ChangeDispatcher() {
    callbacks = new LinkedList<>();
  }

  public void dispatch(boolean selfChange, Uri uri) {
    for (ChangeCallback callback : callbacks) {
      callback.onChanged(selfChange, uri);
    }
  }

  /**
   * Adding the same callback twice makes it run twice for each change.
   */
  public void addCallback(ChangeCallback callback) {
    callbacks.add(callback);
  }
}
