/*
 * Callback handed a BatchObjectsResult whenever onChange is invoked.
 */
package com.qcloud.cos.base.coslib.api.listener;

import com.qcloud.cos.base.coslib.api.result.BatchObjectsResult;

public interface OnChangeListener {
    void onChange(BatchObjectsResult result);
}
