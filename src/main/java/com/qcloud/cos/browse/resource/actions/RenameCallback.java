/*
 * Reports a Boolean rename request from ResourceListFragment: an error shows the supplied message
 * as a short toast, success shows rename_success, and isEnabled returns false.
 */
package com.qcloud.cos.browse.resource.actions;

import android.widget.Toast;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.RegionItem;

import app.util.MessageUtils;

import java.util.List;

class RenameCallback extends BrowserListFragment<RegionItem, List<CosResource>>.LoadCallback<Boolean> {
    final ResourceListFragment fragment;

    RenameCallback(ResourceListFragment fragment) {
        // The fragment is the enclosing BrowserListFragment instance that the inner LoadCallback
        // class requires.
        fragment.super();
        this.fragment = fragment;
    }


    @Override
    void onError(String message) {
        // The text comes straight from the failed request, not from a string resource.
        MessageUtils.showMessage(fragment.getContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    void onSuccess(Boolean object) {
        MessageUtils.showMessage(fragment.getContext(), fragment.resources.getString(R.string.rename_success), Toast.LENGTH_SHORT);
    }

    @Override
    boolean isEnabled() {
        return false;
    }
}
