/*
 * A resource list for sharing that uses its own layout; picking an entry opens another
 * ShareListFragment for that entry.
 */
package com.qcloud.cos.browse.component.fragments;

import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment2;
import com.qcloud.cos.browse.resource.list.PathItem;

public class ShareListFragment extends ResourceListFragment2 {

    // Opens the selected entry in a new share list.
    @Override
    protected void showTransferDialog(PathItem pathItem) {

        ShareListFragment shareListFragment = new ShareListFragment();
        CosObject entry = pathItem.entry;
        // Passes the entry's region, bucket and path, together with objectSortViewModel's default
        // path and recursive flag.
        startFragmentWithShare(shareListFragment,
            entry.region, entry.bucket, entry.path, objectSortViewModel.getDefaultPath().region,
            objectSortViewModel.getDefaultPath().bucket,
            objectSortViewModel.getDefaultPath().prefix,
            objectSortViewModel.isRecursive());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browse_layout_upper_j;
    }
}
