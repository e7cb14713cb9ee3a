package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.PathItem;

import app.util.MessageUtils;

/**
 * Handles the unzip result. Errors show the message exactly as received.
 */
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
        // data.data must be non-null here. Its targetPrefix goes to checkNameAvailable before the
        // success message is shown.
        fragment.presenter.checkNameAvailable(object, data.data.targetPrefix);
        MessageUtils.showMessage(fragment.getContext(), fragment
                .resources.getString(R.string.explorer_unzip_success), 0);
    }

    @Override
    void onError(String msg) {
        MessageUtils.showMessage(fragment.getContext(), msg, 0);
    }
}
