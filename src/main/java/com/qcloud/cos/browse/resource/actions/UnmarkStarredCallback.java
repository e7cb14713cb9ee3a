/*
 * Shows the unstar-success message when the request from ResourceActionsFragment.unmarkStarred
 * succeeds; only the success case is overridden here.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;

class UnmarkStarredCallback extends BrowserListFragment<PathItem, ObjectListing>.LoadCallback<Boolean> {
    final ResourceActionsFragment fragment;

    UnmarkStarredCallback(ResourceActionsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    void onSuccess(Boolean tasks) {
        MessageUtils.showMessage(fragment.getContext(), fragment
                .resources.getString(R.string.explorer_unstar_success), 0);
    }
}
