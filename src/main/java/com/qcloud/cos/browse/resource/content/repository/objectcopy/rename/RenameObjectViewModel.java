/*
 * Finds a key that no object in the bucket uses yet. resolveName starts existence checks through
 * api.headObject; while the current key exists, DateSuffixRenamer rewrites it and the check
 * repeats, and the first free key is posted to the returned MediatorLiveData as a wrapped value. A
 * string result from any check ends the chain and is posted instead. The key field keeps every
 * rename, so a later call starts from the last candidate.
 */
package com.qcloud.cos.browse.resource.content.repository.objectcopy.rename;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.resource.objectcopy.BaseObjectTask;
import com.qcloud.cos.browse.resource.content.repository.objectcopy.strategy.DateSuffixRenamer;
import com.qcloud.cos.browse.resource.content.repository.objectcopy.strategy.RenameStrategy2;

public class RenameObjectViewModel extends BaseObjectTask {

    private String region;
    private String bucket;
    private String key;

    private MediatorLiveData<ValueFactory<String>> resultLiveData;
    private RenameStrategy2 renamer;

    public RenameObjectViewModel(String region, String bucket, String key) {
        this.region = region;
        this.bucket = bucket;
        this.key = key;
        this.renamer = new DateSuffixRenamer();
        this.resultLiveData = new MediatorLiveData<>();
    }

    // Renames the key until no object with that key exists.
    private void checkExists() {
        final LiveData<ValueFactory<Boolean>> liveData
             = api.headObject(region, bucket, key);
        resultLiveData.addSource(liveData, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> value) {
                if (value instanceof Wrapper) {
                    // Dropping the answered request before the next round keeps it from firing
                    // this observer again after the key has changed.
                    resultLiveData.removeSource(liveData);
                    Boolean exist = ((Wrapper<Boolean>) value).getValue();
                    if (exist) {
                        // Example: if "docs/photo.jpg" is taken, the next candidate is
                        // "docs/photo_yyMMdd_HHmmss.jpg"; if that is taken too, a second stamp is
                        // inserted before ".jpg".
                        key = renamer.rename(key);
                        checkExists();
                    } else {
                        resultLiveData.setValue(ValueFactory.ofWrapper(key));
                    }
                } else if (value instanceof StringValue) {
                    resultLiveData.removeSource(liveData);
                    resultLiveData.setValue(ValueFactory.ofString(((StringValue) value).getValue()));
                }
            }
        });
    }

    public LiveData<ValueFactory<String>> resolveName() {
        checkExists();
        return resultLiveData;
    }
}
