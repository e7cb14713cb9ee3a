/*
 * Moves a list of objects to one destination sequentially, delegating each move to an ObjectMover
 * and starting the next only after the current one reports. Each finished move posts one
 * BatchOperationResult carrying that single URI, as a success for a Wrapper or as a failure with
 * its message for a StringValue. The result is marked complete for the last object and partial
 * otherwise. An optional parallel list supplies a new name per object.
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

public class BatchObjectMover extends BaseObjectTask {
    private final List<COSUri> uris;
    private final BrowserEndpoint destination;
    /**
     * May be null or shorter than uris; objects without an entry get a null name, and ObjectMover
     * then derives the target key.
     */
    private final List<String> newNames;
    /**
     * Index of the next URI to move; advanced before each move starts, so inside a callback it
     * already counts the object being reported.
     */
    private int index;
    private final MediatorLiveData<BatchOperationResult> resultData;

    /**
     * Pairs one source URI with its optional new name for a single move.
     */
    private static class MoveTarget {
        private final COSUri uri;
        private final String newName;

        public MoveTarget(COSUri uri, String newName) {
            this.uri = uri;
            this.newName = newName;
        }
    }

    public BatchObjectMover(List<COSUri> uris, BrowserEndpoint destination, List<String> newNames) {
        this.uris = uris;
        this.destination = destination;
        this.newNames = newNames;

        this.resultData = new MediatorLiveData<>();
    }

    /**
     * Returns null once every URI has been handed out, which ends the chain in moveNext.
     */
    private MoveTarget nextMove() {
        if (hasMore()) {
            COSUri uri = uris.get(index);
            String newName = null;
            if (newNames != null && newNames.size() > index) {
                newName = newNames.get(index);
            }
            index++;
            return new MoveTarget(uri, newName);
        }
        return null;
    }

    private boolean hasMore() {
        return index < uris.size();
    }

    private void moveNext() {
        MoveTarget target = nextMove();
        if (target == null) return;
        ObjectMover mover = new ObjectMover(target.uri, destination, target.newName);
        // Passes this batch's sameBucket setting on to each per-object mover.
        mover.setSameBucket(sameBucket);
        LiveData<ValueFactory<Boolean>> result = mover.move();
        // The observer captures target, so each callback reports the URI of the move it was
        // registered for, not the current index.
        resultData.addSource(result, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> resource) {
                if (resource == null) {
                    return;
                }
                System.out.println("moveCount " + index + "/" + uris.size());
                if (resource instanceof Wrapper) {
                    // Because index was advanced when this move started, hasMore() being false
                    // means this was the last object and the result is complete.
                    if (!hasMore()) {
                        resultData.setValue(BatchOperationResult.complete(
                                Collections.singletonList(target.uri), null, null));
                    } else {
                        resultData.setValue(BatchOperationResult.completePart(
                                Collections.singletonList(target.uri), null, null));
                    }
                } else if (resource instanceof StringValue) {
                    if (!hasMore()) {
                        resultData.setValue(BatchOperationResult.complete(null,
                                Collections.singletonList(target.uri),
                                Collections.singletonList(((StringValue) resource).getValue())));
                    } else {
                        resultData.setValue(BatchOperationResult.completePart(null,
                                Collections.singletonList(target.uri),
                                Collections.singletonList(((StringValue) resource).getValue())));
                    }
                }
                // Chains the next move only after this one reports, keeping moves strictly one at
                // a time.
                if (hasMore()) {
                    moveNext();
                }
            }
        });
    }

    /**
     * With an empty URI list, nextMove returns null and only the count is posted.
     */
    public LiveData<BatchOperationResult> execute() {
        moveNext();
        resultData.setValue(BatchOperationResult.counted(uris.size()));
        return resultData;
    }
}
