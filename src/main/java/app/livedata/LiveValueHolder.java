/*
 * Keeps the latest value and pushes it to the LiveData most recently returned by getLiveData. Each
 * getLiveData call makes a new MutableLiveData seeded with the current value. It then re-posts
 * that value 50 ms later on the main handler. Later setValue calls post only to that newest
 * LiveData, not to ones handed out earlier.
 */
package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.ui.CosApplication;

public class LiveValueHolder<T> {
    private T value;
    private MutableLiveData<T> liveData;

    public LiveData<T> getLiveData() {
        // The field is replaced on every call, so only the caller that asked last gets setValue
        // updates.
        liveData = new MutableLiveData<>(value);
        // Re-post the current value shortly after the LiveData is handed out
        CosApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null value is never re-posted, so an empty holder leaves the LiveData at its
                // null seed.
                if (value != null) {
                    liveData.postValue(value);
                }
            }
        }, 50L);
        return liveData;
    }

    public void setValue(T value) {
        this.value = value;
        // Before any getLiveData call there is nothing to post to; the value is only stored, and
        // the next getLiveData seeds it.
        if (liveData != null) {
            liveData.postValue(value);
        }
    }
}
