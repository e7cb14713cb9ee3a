/*
 * Handles the result of a copy-link request: on success it shows the copy-success message from the
 * fragment's resources, then puts the returned URL on the system clipboard through CosApplication.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;

class CopyLinkCallback extends BrowserListFragment<PathItem, ObjectListing>.LoadCallback<String> {
    final ResourceActionsFragment fragment;

    CopyLinkCallback(ResourceActionsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    boolean isEnabled() {
        return false;
    }

    /**
     * Receives the URL emitted by presenter.getObjectUrl, as wired in
     * ResourceActionsFragment.copyLink.
     */
    @Override
    void onSuccess(String url) {
        MessageUtils.showMessage(fragment.getContext(), fragment.resources.getString(R.string
                .explorer_copy_link_success), 0);
        CosApplication.getInstance().copyToClipboard(url);
    }
}
