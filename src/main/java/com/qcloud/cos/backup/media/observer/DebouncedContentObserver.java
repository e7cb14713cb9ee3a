/*
 * Drops a repeated notification for the same URI that arrives within one second of the last
 * forwarded one, and passes every other notification to onContentChanged.
 */
package com.qcloud.cos.backup.media.observer;

import android.database.ContentObserver;
import android.net.Uri;

/**
 *
 * <p>
 * 一段时间内不处理重复的媒体文件变化通知。
 */
public abstract class DebouncedContentObserver extends ContentObserver {

  // 上次变化的时间毫秒数
  private long lastChangeTime;

  private Uri lastUri;

  private long debounceIntervalMillis;

  public DebouncedContentObserver() {
    super(null);
    // 设定默认的过滤间隔时间为1000毫秒
    debounceIntervalMillis = 1000L;
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    long current = System.currentTimeMillis();
    // Example: URI A at 0 ms passes, and A at 500 ms is dropped. B at 800 ms passes, and A at 1200
    // ms passes because it differs from B. Dropped calls leave the timestamp unchanged, so the
    // window counts from the last forwarded change.
    boolean withinInterval = current - lastChangeTime <= debounceIntervalMillis;
    if (!(withinInterval && lastUri != null && lastUri.equals(uri))) {
      // 超出间隔时间或URI与上次不同时才回调
      onContentChanged(selfChange, uri);
      lastUri = uri;
      lastChangeTime = current;
    }
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
  }

  public abstract void onContentChanged(boolean selfChange, Uri uri);
}
