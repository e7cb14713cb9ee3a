/*
 * Shows a short create_success message when the Boolean request it is attached to in
 * ResourceListFragment succeeds; outcomes not overridden here use the inherited LoadCallback
 * methods.
 */
package com.qcloud.cos.browse.resource.actions;

import android.widget.Toast;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.RegionItem;

import app.util.MessageUtils;

import java.util.List;

class DirectoryCreateCallback extends BrowserListFragment<RegionItem, List<CosResource>>.LoadCallback<Boolean> {
    final ResourceListFragment fragment;

    DirectoryCreateCallback(ResourceListFragment fragment) {
        // The fragment is the enclosing BrowserListFragment instance that the inner LoadCallback
        // class requires.
        fragment.super();
        this.fragment = fragment;
    }


    @Override
    void onSuccess(Boolean object) {
        MessageUtils.showMessage(fragment.getContext(), fragment.resources.getString(R.string.create_success), Toast.LENGTH_SHORT);
    }
}
