/*
 * Lists every object version under the current cosPath prefix, using the repository's version
 * listing requester for the VersionedListViewModel base.
 */
package com.qcloud.cos.browse.resource.listing;

import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;

public class ObjectVersionViewModel extends VersionedListViewModel {
    @Override
    protected NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing> createVersionsRequester() {
        return repository.listObjectVersions(cosPath.region, cosPath.bucket, cosPath.prefix);
    }
}
