/*
 * Supplies the version listing of a single object, addressed by the region, bucket and prefix in
 * cosPath, to the parent version view model.
 */
package com.qcloud.cos.browse.resource.listing;

import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;

public class ObjectVersionListViewModel extends ObjectVersionViewModel {

    @Override
    protected NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing> createVersionsRequester() {
        return repository.loadSingleObjectVersions(cosPath.region, cosPath.bucket, cosPath.prefix);
    }
}
