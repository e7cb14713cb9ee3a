/*
 * Sets a MutableLiveData value from any thread: setValue applies it directly on the main thread
 * and otherwise hands it to postValue, which queues a PostValueTask on a main-looper Handler.
 */
package com.qcloud.cos.base.ui.util;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class LiveDataUtils {

  /**
   * Created on first use and then shared by all later calls.
   */
  private static Handler mainHandler;

  public static <T> void postValue(MutableLiveData<T> liveData, T value) {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    // Each call queues its own task, so every value is delivered in order on the main thread, even
    // when the call comes from the main thread itself.
    mainHandler.post(PostValueTask.create(liveData, value));
  }

  public static <T> void setValue(MutableLiveData<T> liveData, T value) {
    if (liveData == null) {
      return;
    }
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      liveData.setValue(value);
    } else {
      LiveDataUtils.postValue(liveData, value);
    }
  }

  private static class PostValueTask<T> implements Runnable {

    private final MutableLiveData<T> liveData;
    private final T value;

    private PostValueTask(MutableLiveData<T> liveData, T value) {
      this.liveData = liveData;
      this.value = value;
    }

    public static <T> PostValueTask<T> create(MutableLiveData<T> liveData, T value) {
      return new PostValueTask<>(liveData, value);
    }

    @Override
    public void run() {
      liveData.setValue(value);
    }
  }
}
