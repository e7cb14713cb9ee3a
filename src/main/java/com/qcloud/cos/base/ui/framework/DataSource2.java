/*
 * Abstract source exposing results as LiveData of Resource, which BaseViewModel observes.
 */
package com.qcloud.cos.base.ui.framework;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.ui.resource.Resource;

public abstract class DataSource2<T extends UiModel> {
    public abstract LiveData<Resource<T>> getResultLiveData();
}
