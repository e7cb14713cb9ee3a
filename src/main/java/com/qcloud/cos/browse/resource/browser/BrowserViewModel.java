/*
 * Loads and toggles two bucket features, versioning and document preview, as TransferTask values
 * whose policy string names the feature. loadBucketStates starts one request per feature and
 * stores each mapped result in a shared slot list. It emits that list through a MediatorLiveData
 * only once every slot is filled. enableFeature and disableFeature choose the request from the
 * task's policy and map the reply either to the updated task in a Wrapper or to a StringValue
 * carrying the message.
 */
package com.qcloud.cos.browse.resource.browser;

import com.qcloud.cos.browse.R;
import android.content.Context;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.ResourceIds;

import app.bucket.ComponentHolder;
import app.track.event.TrackHelper;
import app.transfer.state.TransferTask;

import java.util.ArrayList;
import java.util.List;

public class BrowserViewModel extends ViewModel {
    /**
     * Slot 0 holds the versioning state and slot 1 the document preview state. loadBucketStates
     * resets the list on each call, and this same list object is what gets emitted.
     */
    private List<TransferTask> results = new ArrayList<>(2);
    private int pendingCount = 2;
    private boolean docPreviewEnabled = true;

    /**
     * Maps the versioning reply to a state. A Wrapper with "Enabled" gives OPENED, "Suspended"
     * gives SUSPENDED, any other text gives CLOSED and null gives UNDETERMINED. A StringValue
     * reply gives CLOSED, and any other reply type stays UNDETERMINED.
     */
    private LiveData<TransferTask> fetchVersioning(String bucket, String region) {
        return Transformations.map(ComponentHolder.getInstance().getApi()
                        .getBucketVersion(region, bucket),
                new Function<ValueFactory<String>, TransferTask>() {
                    @Override
                    public TransferTask apply(ValueFactory<String> value) {
                        TransferTask.TransferState state = TransferTask.TransferState.UNDETERMINED;
                        if (value instanceof Wrapper) {
                            String v = ((Wrapper<String>) value).getValue();
                            if (v != null) {
                                if ("Enabled".equalsIgnoreCase(v)) {
                                    state = TransferTask.TransferState.OPENED;
                                } else if ("Suspended".equalsIgnoreCase(v)) {
                                    state = TransferTask.TransferState.SUSPENDED;
                                } else {
                                    state = TransferTask.TransferState.CLOSED;
                                }
                            }
                        } else if (value instanceof StringValue) {
                            state = TransferTask.TransferState.CLOSED;
                        }

                        return new TransferTask(bucket, region, "versioning", state);
                    }
                });
    }

    private void onVersioningLoaded(MediatorLiveData<List<TransferTask>> result,
                                    TransferTask task) {
        if (storeResult(0, task)) {
            result.setValue(results);
        }
    }

    /**
     * A Wrapper holding a task is passed through as is. Otherwise a new docPreview task is built:
     * CLOSED for a StringValue reply, and UNDETERMINED for anything else, including a Wrapper
     * holding null.
     */
    private LiveData<TransferTask> fetchDocPreview(String bucket, String region) {
        return Transformations.map(ComponentHolder.getInstance().getApi()
                .getDocumentPreviewState(region, bucket), new Function<ValueFactory<TransferTask>, TransferTask>() {
            @Override
            public TransferTask apply(ValueFactory<TransferTask> value) {
                TransferTask.TransferState state = TransferTask.TransferState.UNDETERMINED;

                if (value instanceof Wrapper) {
                    TransferTask task = ((Wrapper<TransferTask>) value).getValue();
                    if (task != null) {
                        return task;
                    }
                } else if (value instanceof StringValue) {
                    state = TransferTask.TransferState.CLOSED;
                }
                return new TransferTask(bucket, region, "docPreview", state);
            }
        });
    }

    private void onDocPreviewLoaded(MediatorLiveData<List<TransferTask>> result, TransferTask task) {
        if (storeResult(1, task)) {
            result.setValue(results);
        }
    }

    /**
     * Writes the slot and reports whether no slot is still null. Example with two slots:
     * versioning arrives first and slot 1 is still null, so it returns false and nothing is
     * emitted. When document preview arrives both slots are filled and it returns true. From then
     * on every further update from either source re-emits the list.
     */
    private boolean storeResult(int index, TransferTask task) {
        results.set(index, task);
        for (TransferTask element : results) {
            if (element == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each call builds a new mediator but reuses the shared list, so it clears the slots that an
     * earlier returned LiveData also emitted. One null slot is added per requested feature, which
     * keeps storeResult from reporting completion early.
     */
    public LiveData<List<TransferTask>> loadBucketStates(String bucket, String region) {
        MediatorLiveData<List<TransferTask>> result = new MediatorLiveData<>();

        results.clear();
        results.add(null);
        LiveData<TransferTask> versioning = fetchVersioning(bucket, region);
        result.addSource(versioning, task -> onVersioningLoaded(result, task));

        if (docPreviewEnabled) {
            results.add(null);
            LiveData<TransferTask> docPreview = fetchDocPreview(bucket, region);
            result.addSource(docPreview, task -> onDocPreviewLoaded(result, task));
        } else {
            pendingCount -= 1;
        }
        return result;
    }

    /**
     * A policy other than docPreview or versioning yields a MutableLiveData with no value set, so
     * its observers get no callback.
     */
    public LiveData<ValueFactory<TransferTask>> enableFeature(Context context, TransferTask task) {
        if (task.policy.equals("docPreview")) {
            TransferTask newTask = task.withState(TransferTask.TransferState.OPENED);
            // task.path is looked up as a region name. An unknown region, or one flagged to
            // disable document preview, ends in a ready StringValue with the unsupported tip, and
            // no request is made.
            Region region = RegionsManager.getInstance().getRegionByName(task.path);
            if (region != null && !region.disableDocPreview) {
                return Transformations.map(
                        ComponentHolder.getInstance().getApi().putDocumentPreviewState(newTask),
                        new Function<ValueFactory<Boolean>, ValueFactory<TransferTask>>() {
                            @Override
                            public ValueFactory<TransferTask> apply(ValueFactory<Boolean> value) {
                                if (value instanceof Wrapper) {
                                    if (((Wrapper<Boolean>) value).getValue().booleanValue()) {
                                        task.resume();
                                    }
                                } else if (value instanceof StringValue) {
                                    return new StringValue<>(((StringValue<Boolean>) value).getValue());
                                }
                                return new Wrapper<>(task);
                            }
                        });
            } else {
                return new MutableLiveData<>(new StringValue<>(context.getString(R.string.docPreviewUnsupportedTip)));
            }
        } else if (task.policy.equals("versioning")) {
            // Unlike document preview, versioning has no region check, and any Wrapper reply
            // resumes the task whatever boolean it holds.
            TrackHelper.reportBucketFunctionVersionClick();
            return Transformations.map(ComponentHolder.getInstance().getApi().openBucketVersion(task.path, task.name, true),
                    new Function<ValueFactory<Boolean>, ValueFactory<TransferTask>>() {
                        @Override
                        public ValueFactory<TransferTask> apply(ValueFactory<Boolean> input) {
                            if (input instanceof Wrapper) {
                                task.resume();
                            } else if (input instanceof StringValue) {
                                return new StringValue<>(((StringValue<Boolean>) input).getValue());
                            }
                            return new Wrapper<>(task);
                        }
                    });
        }
        return new MutableLiveData<>();
    }

    /**
     * Mirrors enableFeature with the opposite states. Document preview is written as CLOSED, and
     * versioning is switched off through openBucketVersion with false. Unknown policies again give
     * an empty LiveData.
     */
    public LiveData<ValueFactory<TransferTask>> disableFeature(Context context, TransferTask task) {
        if (task.policy.equals("docPreview")) {
            TransferTask newTask = task.withState(TransferTask.TransferState.CLOSED);
            return Transformations.map(
                    ComponentHolder.getInstance().getApi().putDocumentPreviewState(newTask),
                    new Function<ValueFactory<Boolean>, ValueFactory<TransferTask>>() {
                        @Override
                        public ValueFactory<TransferTask> apply(ValueFactory<Boolean> value) {
                            if (value instanceof Wrapper) {
                                if (((Wrapper<Boolean>) value).getValue().booleanValue()) {
                                    task.close();
                                }
                            } else if (value instanceof StringValue) {
                                return new StringValue<>(((StringValue<Boolean>) value).getValue());
                            }
                            return new Wrapper<>(task);
                        }
                    });
        } else if (task.policy.equals("versioning")) {
            return Transformations.map(ComponentHolder.getInstance().getApi().openBucketVersion(task.path, task.name, false),
                    new Function<ValueFactory<Boolean>, ValueFactory<TransferTask>>() {
                        // Any Wrapper reply suspends the task; a StringValue forwards its message
                        // instead.
                        @Override public ValueFactory<TransferTask> apply(ValueFactory<Boolean> input) {
                            if(input instanceof Wrapper) {
                                task.suspend();
                            } else if(input instanceof StringValue) {
                                return new StringValue<>(((StringValue<Boolean>) input).getValue());
                            }
                            return new Wrapper<>(task);
                        }
                    });
        }
        return new MutableLiveData<>();
    }
}
