/*
 * Watches a LiveData of batch operation results and detaches itself from that same source as soon
 * as a result with status 3 or 4 arrives; null results are ignored.
 */
package com.qcloud.cos.browse.resource.browser;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;

public class BatchResultObserver implements Observer<BatchOperationResult> {
	private LiveData<BatchOperationResult> source;

	public BatchResultObserver(LiveData<BatchOperationResult> source) {
		this.source = source;
	}

	@Override
	public void onChanged(BatchOperationResult result) {
		if (result == null) {
			return;
		}
		if (result.status == 4 || result.status == 3) {
			source.removeObserver(this);
		}
	}
}
