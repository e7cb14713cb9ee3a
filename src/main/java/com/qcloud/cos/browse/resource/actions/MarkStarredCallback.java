/*
 * Shows the star-success message when the request from ResourceActionsFragment.markStarred
 * succeeds; only the success case is overridden here.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;

class MarkStarredCallback extends BrowserListFragment<PathItem, ObjectListing>.LoadCallback<Boolean> {
    final ResourceActionsFragment fragment;

    MarkStarredCallback(ResourceActionsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    void onSuccess(Boolean data) {
        MessageUtils.showMessage(fragment.getContext(), fragment
                .resources.getString(R.string.explorer_star_success), 0);
    }
}
