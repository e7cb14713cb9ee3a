/*
 * Records upload items keyed by local path and start time, and offers list queries by parent,
 * prefix, kind and state. Inserts and updates go through abstract persistence hooks. Observed
 * lists pass through a PathCacheFunction on every emission. Sorting puts null entries ahead of
 * items ordered by UploadItem.compareWith.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.entity.UploadItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ObjectDao {

    abstract UploadItem findObject(String localPath, long startTime);
    
    // Null entries sort first
    private List sortObjects(List unsortedObjects) {
        // Sorts the caller's list in place and returns that same list, so getSortedObjects hands
        // back its argument reordered; Collections.sort is stable, so items that compare equal
        // keep their input order.
        Collections.sort(unsortedObjects, new Comparator<UploadItem>() {
            @Override
            public int compare(UploadItem firstObject, UploadItem secondObject) {
                if (firstObject == null && secondObject == null) {
                    return 0;
                }
                if (firstObject == null) {
                    return -1;
                }
                if (secondObject == null) {
                    return 1;
                }
                return firstObject.compareWith(secondObject);
            }
        });
        return unsortedObjects;
    }

    abstract long insertObject(UploadItem object);

    public abstract void updateObject(UploadItem object);

    public void upsertObject(UploadItem uploadItem) {
        UploadItem uploadItemInDb = findObject(uploadItem.localPath, uploadItem.startTime);
        // A new row is inserted only when no item matches the local path and start time and the
        // state is not 2; for example, no match with state 2 goes to updateObject, and any match
        // goes to updateObject whatever the state.
        if (uploadItemInDb == null && uploadItem.state != 2) {
            insertObject(uploadItem);
        } else {
            updateObject(uploadItem);
        }
    }

    public abstract void deleteAll();

    abstract LiveData<List<UploadItem>> loadObjectsLive(String bucket);

    public LiveData<List<UploadItem>> observeObjects(String bucket) {
      return Transformations.map(loadObjectsLive(bucket),
        new PathCacheFunction(this));
    }

    public abstract List<UploadItem> listByParent(String parent);

    public List<UploadItem> listByKind(String kind, int state) {
      return queryObjects(kind, state);
    }

    public List<UploadItem> listByKindTwo(String kind) {
        return queryObjects(kind, 2);
    }

    public abstract List<UploadItem> listByPrefix(String prefix);

    abstract List<UploadItem> queryObjects(String taskManagerKind, int state);

    public abstract int updateObjectRow(UploadItem object);

    public List getSortedObjects(List objects) {
      return sortObjects(objects);
    }

    public abstract void deleteByKey(String keyPath);

    public List<UploadItem> listByKindSix(String kind) {
        return queryObjects(kind, 6);
    }
}
