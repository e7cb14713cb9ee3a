/*
 * Receives a media change forwarded by a ChangeDispatcher.
 */
package com.qcloud.cos.backup.media.observer.store;

import android.net.Uri;

/**
 *
 * <p>
 * 媒体文件出现变化后触发的回调
 */
public interface ChangeCallback {

  public void onChanged(boolean selfChange, Uri uri);
}
