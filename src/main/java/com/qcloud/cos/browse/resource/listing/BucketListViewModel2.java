/*
 * Supplies the bucket listing requester for BucketListViewModel. It asks the repository to list
 * the current region, bucket and prefix, and passes along its public resultHolder.
 */
package com.qcloud.cos.browse.resource.listing;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;

import app.livedata.LiveValueHolder;

/**
 * 用于直接展示和操作桶目录的结构
 */
public class BucketListViewModel2 extends BucketListViewModel {
    public LiveValueHolder<CommonPrefix> resultHolder = new LiveValueHolder<>();

    @Override
    protected NetworkBoundResource<GetBucketRequest, CommonPrefix> createBucketRequester() {
        // sourceCredentials is read each time a requester is created, so it must already hold the
        // region, bucket and prefix to list.
        return repository.listBucket(sourceCredentials.region, sourceCredentials.bucket, sourceCredentials.prefix, resultHolder);
    }
}
