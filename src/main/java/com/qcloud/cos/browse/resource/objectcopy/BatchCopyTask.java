/*
 * Copies a list of source objects to one destination endpoint by creating and executing one
 * ObjectCopyTask per source, and merges their outcomes into one BatchOperationResult LiveData.
 * start() registers every copy as a source of the mediator, then sets a counted result with the
 * total. Each later copy outcome increments a shared counter and is relayed as a success or
 * failure for that one URI. It is marked complete once the counter reaches the source count. The
 * sameBucket flag set on this task is passed to every copy.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.cos.lib.core.BrowserEndpoint;

import java.util.Collections;
import java.util.List;

public class BatchCopyTask extends BaseObjectTask {

    private final List<COSUri> sources;
    private final BrowserEndpoint destination;
    private final List<String> keys;
    /**
     * Counts finished copies, whether they succeeded or failed; it is never reset, so start() must
     * run only once per instance.
     */
    private int copiedCount;
    private final MediatorLiveData<BatchOperationResult> result;

    public BatchCopyTask(List<COSUri> sources, BrowserEndpoint destination, List<String> keys) {
        this.sources = sources;
        this.destination = destination;
        this.keys = keys;
        copiedCount = 0;
        result = new MediatorLiveData<>();
    }

    private void copyAll() {
        for (int i = 0; i < sources.size(); i++) {
            COSUri source = sources.get(i);
            String targetKey = null;
            // keys is optional and may be shorter than sources; a missing entry leaves targetKey
            // null, so that ObjectCopyTask builds the key from the destination prefix itself.
            if (keys != null && keys.size() > i) {
                targetKey = keys.get(i);
            }
            ObjectCopyTask objectCopyTask = new ObjectCopyTask(source, destination, targetKey);
            objectCopyTask.setSameBucket(sameBucket);
            // source is captured per iteration, so each outcome names the URI of its own copy
            // only.
            result.addSource(objectCopyTask.execute(), new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> value) {
                    if (value == null) {
                        return;
                    }
                    copiedCount++;
                    System.out.println("copyCount " + copiedCount + "/" + sources.size());
                    if (value instanceof Wrapper) {
                        // With 3 sources, the first two outcomes are posted as completePart and
                        // the third as complete, in whatever order the copies finish.
                        if (copiedCount >= sources.size()) {
                            result.setValue(BatchOperationResult.complete(Collections.singletonList(source), null, null));
                        } else {
                            result.setValue(BatchOperationResult.completePart(Collections.singletonList(source), null, null));
                        }
                    } else if (value instanceof StringValue) {
                        if (copiedCount >= sources.size()) {
                            result.setValue(BatchOperationResult.complete(null, Collections.singletonList(source), Collections.singletonList(((StringValue<Boolean>) value).getValue())));
                        } else {
                            result.setValue(BatchOperationResult.completePart(null, Collections.singletonList(source), Collections.singletonList(((StringValue<Boolean>) value).getValue())));
                        }
                    }
                }
            });
        }
    }

    public LiveData<BatchOperationResult> start() {
        copyAll();
        // The count is set before the caller can observe the returned LiveData; MediatorLiveData
        // listens to its sources only while it has active observers, so copy outcomes are relayed
        // after it.
        result.setValue(BatchOperationResult.counted(sources.size()));
        return result;
    }
}
