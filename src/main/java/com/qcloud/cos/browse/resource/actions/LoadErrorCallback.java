/*
 * Handles a string loaded for the version list, the object link requested by showObjectLink, by
 * showing a short "link copied" message and putting the value on the clipboard.
 */
package com.qcloud.cos.browse.resource.actions;

import com.qcloud.cos.browse.R;
import android.widget.Toast;

import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.resource.list.FolderItem;

import app.util.MessageUtils;

class LoadErrorCallback extends BrowserListFragment<FolderItem, VersionListing>.LoadCallback<String> {
    final VersionListFragment fragment;

    LoadErrorCallback(VersionListFragment fragment) {
        // LoadCallback is an inner class of BrowserListFragment, so this qualified super call
        // binds the callback to the given fragment as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    void onSuccess(String value) {
        MessageUtils.showMessage(this.fragment.getContext(),
                this.fragment.resources.getString(R.string.linkCopied),
                Toast.LENGTH_SHORT);
        CosApplication instance = CosApplication.getInstance();
        instance.copyToClipboard(value);
    }

    @Override
    boolean isEnabled() {
        return false;
    }
}
