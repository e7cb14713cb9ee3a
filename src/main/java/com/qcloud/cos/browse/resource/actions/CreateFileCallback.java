/*
 * Reports the outcome of the request started by ResourceActionsFragment.createFileAt. An error
 * shows the message text unchanged, and success shows the conversion-success string and then calls
 * refresh on the fragment.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;

class CreateFileCallback extends BrowserListFragment<PathItem, ObjectListing>.LoadCallback<Boolean> {
    final ResourceActionsFragment fragment;

    CreateFileCallback(ResourceActionsFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    boolean isEnabled() {
        return false;
    }

    @Override
    void onError(String msg) {
        MessageUtils.showMessage(fragment.getContext(), msg, 0);
    }

    @Override
    void onSuccess(Boolean data) {
        MessageUtils.showMessage(fragment.getContext(), fragment
                .resources.getString(R.string.explorer_convert_success), 0);
        // Refresh runs only after success is reported, never on error.
        fragment.refresh();
    }
}
