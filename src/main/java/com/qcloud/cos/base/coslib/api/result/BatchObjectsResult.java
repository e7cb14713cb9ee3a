/*
 * Collects a batch operation's keys split into succeeded and failed lists, with a deep copy and a
 * count of finished keys.
 */
package com.qcloud.cos.base.coslib.api.result;

import com.qcloud.cos.base.ui.util.CollectionUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class BatchObjectsResult {

    public List<String> successKeys;

    public List<String> failedKeys;

    /**
     * Assumes both lists are non-null, which the two-argument constructor does not ensure.
     */
    public void clear() {
        successKeys.clear();
        failedKeys.clear();
    }

    /**
     * Deep-copies both lists through CollectionUtils; if that throws IOException or
     * ClassNotFoundException, an empty result with new lists is returned instead.
     */
    public BatchObjectsResult copy() {
        try {
            return new BatchObjectsResult(CollectionUtils.deepCopy(successKeys), CollectionUtils.deepCopy(failedKeys));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new BatchObjectsResult();
    }

    /**
     * Counts every finished key, so 3 successes and 1 failure give 4.
     */
    public int finishSize() {
        return successKeys.size() + failedKeys.size();
    }

    public BatchObjectsResult() {
        successKeys = new LinkedList<>();
        failedKeys = new LinkedList<>();
    }

    /**
     * A null list becomes a new empty one; otherwise the given list is kept by reference, so later
     * changes made through either are shared.
     */
    public BatchObjectsResult(List<String> successKeys) {
        if (successKeys != null) {
            this.successKeys = successKeys;
        } else {
            this.successKeys = new LinkedList<>();
        }
        this.failedKeys = new LinkedList<>();
    }

    public BatchObjectsResult(List<String> successKeys, List<String> failedKeys) {
        this.successKeys = successKeys;
        this.failedKeys = failedKeys;
    }
}
