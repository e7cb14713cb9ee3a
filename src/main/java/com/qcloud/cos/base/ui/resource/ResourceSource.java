/*
 * Exposes a LiveData that starts as loading with no data and then wraps each value from the
 * subclass's loadSource as success. loadSource is called from the constructor, so a subclass
 * override runs before that subclass's own field initializers.
 */
package com.qcloud.cos.base.ui.resource;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.ExecutorProvider;

public abstract class ResourceSource<T> {
  private MediatorLiveData<Resource<T>> result;

  public ResourceSource(ExecutorProvider appExecutors) {
    initialize();
  }

  private void initialize() {
    result = new MediatorLiveData<>();
    // LiveData.setValue is allowed only on the main thread, so other threads post the value
    // instead.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      result.setValue(Resource.loading(null));
    } else {
      result.postValue(Resource.loading(null));
    }
    LiveData<T> dbSource = loadSource();
    result.addSource(dbSource, new Observer<T>() {
      @Override
      public void onChanged(T newData) {
        dispatchResult(Resource.success(newData));
      }
    });
  }

  private void dispatchResult(Resource<T> resource) {
    // This is a reference comparison, and each success wraps a new object, so every emission from
    // the source is passed on.
    if (result.getValue() != resource) {
      result.setValue(resource);
    }
  }

  public LiveData<Resource<T>> getResult() {
    return result;
  }

  protected abstract LiveData<T> loadSource();
}
