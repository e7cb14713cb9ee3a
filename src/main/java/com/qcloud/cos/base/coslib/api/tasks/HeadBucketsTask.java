/*
 * Sends a head request for several buckets at once and merges the answers into one LiveData. Each
 * bucket's LiveData is observed until its first value, which is stored at that bucket's index. A
 * shared counter posts the whole list once as many answers have arrived as there are buckets.
 */
package com.qcloud.cos.base.coslib.api.tasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.coslib.api.COSBucketDetail;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同时获取多个bucket信息
 */
public class HeadBucketsTask extends COSTask {

    private List<COSBucketDetail> cosBucketDetails;


    public HeadBucketsTask(List<COSBucketDetail> cosBucketDetails) {
        this.cosBucketDetails = cosBucketDetails;
    }

    public LiveData<ValueFactory<List<ValueFactory<HeadBucketResult>>>> asLiveData() {
        MutableLiveData<ValueFactory<List<ValueFactory<HeadBucketResult>>>> liveDataResult = new MutableLiveData<>();
        AtomicInteger atomicInteger = new AtomicInteger(0);
        List<ValueFactory<HeadBucketResult>> result = new ArrayList<>();
        // The list is pre-sized with nulls so that answers arriving in any order can be set at
        // their bucket's index.
        for (int i = 0; i < cosBucketDetails.size(); i++) {
            result.add(null);
        }

        for (COSBucketDetail cosBucketDetail : cosBucketDetails) {
            LiveData<ValueFactory<HeadBucketResult>> liveData = cosApi.headBucket(cosBucketDetail.region,
                    cosBucketDetail.bucket);
            // indexOf gives the position of the first equal entry, so two equal entries in the
            // list would both write to that one slot.
            final int index = cosBucketDetails.indexOf(cosBucketDetail);
            liveData.observeForever(new Observer<ValueFactory<HeadBucketResult>>() {
                @Override
                public void onChanged(ValueFactory<HeadBucketResult> s) {
                    // observeForever has no lifecycle owner, so this removal is what detaches the
                    // observer and limits each bucket to one counted answer.
                    liveData.removeObserver(this);
                    result.set(index, s);
                    // The result is posted once the count reaches the list size; an empty list
                    // starts no requests and never posts.
                    if (atomicInteger.addAndGet(1) >= cosBucketDetails.size()) {
                        liveDataResult.postValue(ValueFactory.ofWrapper(result));
                    }
                }
            });
        }

        return liveDataResult;
    }
}
