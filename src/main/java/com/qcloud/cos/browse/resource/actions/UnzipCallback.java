/*
 * Two callbacks report the outcome of unzip requests. UnzipCallback serves the object list: it
 * reloads the fragment and shows a success message, or shows the error text. RegionUnzipCallback
 * serves the region-level list: on success it asks the ResourceListViewModel to save the archive's
 * parent directory with the response's target prefix, then shows its own success message.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;
import android.widget.Toast;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.resource.list.RegionItem;
import com.qcloud.cos.browse.resource.listing.ResourceListViewModel;
import java.util.List;

class UnzipCallback extends BrowserListFragment<PathItem, ObjectListing>.LoadCallback<InvokeScfResult.UnzipResponse> {
    final ResourceActionsFragment fragment;
    final CosObject object;

    UnzipCallback(ResourceActionsFragment fragment, CosObject object) {
        fragment.super();
        this.fragment = fragment;
        this.object = object;
    }

    @Override
    boolean isEnabled() {
        return true;
    }

    @Override
    void onSuccess(InvokeScfResult.UnzipResponse data) {
        // The archive is extracted into its own folder, so the page reloads to show the files.
        fragment.refresh();
        MessageUtils.showMessage(fragment.getContext(), fragment
                .resources.getString(R.string.explorer_unzip_success), 0);
    }

    @Override
    void onError(String msg) {
        MessageUtils.showMessage(fragment.getContext(), msg, 0);
    }
}

class RegionUnzipCallback extends BrowserListFragment<RegionItem, List<CosResource>>.LoadCallback<InvokeScfResult.UnzipResponse> {
    final ResourceListFragment fragment;

    final COSUri uri;

    /**
     * Keeps the archive's COSUri so onSuccess can supply the region, bucket and parent folder.
     */
    RegionUnzipCallback(ResourceListFragment fragment, final COSUri cosUri) {
        fragment.super();
        this.fragment = fragment;
        uri = cosUri;
    }


    @Override
    void onError(String message) {
        MessageUtils.showMessage(fragment.getContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    void onSuccess(InvokeScfResult.UnzipResponse object) {
        // The cast expects the fragment's view model to be a ResourceListViewModel; any other type
        // throws ClassCastException.
        ResourceListViewModel viewModel = (ResourceListViewModel) fragment.getViewModel();
        // The parent path is derived from the archive key, and targetPrefix comes from the
        // response data; both go to saveDirectoryAsync with the region and bucket.
        viewModel.saveDirectoryAsync(uri.region, uri.bucket, PathUtils.getParentPath(uri.key), object.data.targetPrefix);
        MessageUtils.showMessage(fragment.getContext(), fragment.resources.getString(R.string.unzip_success), Toast.LENGTH_SHORT);
    }

    @Override
    boolean isEnabled() {
        return true;
    }
}
