/*
 * Base view model that republishes its data source's results. After observeDataSource, each
 * Resource from the source passes through transformResult and is posted to resultLiveData, which
 * fragments read through getResult. A separate loading stream is exposed through getLoading.
 */
package com.qcloud.cos.base.ui.framework;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.ui.resource.Resource;

public abstract class BaseViewModel<T extends UiModel> extends ViewModel {

    /**
     * Initialized during base construction, so createDataSource runs before subclass field
     * initializers and sees subclass fields at their default values.
     */
    protected DataSource2<T> dataSource = createDataSource();

    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    private MutableLiveData<Resource<?>> resultLiveData = new MutableLiveData<>();

    public abstract DataSource2<T> createDataSource();

    public abstract void loadArguments(Bundle arguments);

    public LiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    public LiveData<Resource<?>> getResult() {
        return resultLiveData;
    }

    public void observeDataSource() {
        // observeForever takes no lifecycle owner, so this subscription outlives any single
        // fragment view.
        this.dataSource.getResultLiveData().observeForever(new Observer<Resource<T>>() {
            @Override
            public void onChanged(Resource<T> tResource) {
                postResult(tResource);
            }
        });
    }

    protected abstract Resource<T> transformResult(Resource<T> resource);

    public void postResult(Resource<T> resource) {
        // postValue can be called from any thread, and observers receive the value on the main
        // thread.
        resultLiveData.postValue(transformResult(resource));
    }
}
