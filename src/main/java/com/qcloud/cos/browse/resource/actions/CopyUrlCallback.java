/*
 * Handles a string result for ResourceListFragment: on success it shows copy_url_success and
 * copies the returned string to the clipboard, and isEnabled returns false.
 */
package com.qcloud.cos.browse.resource.actions;

import android.widget.Toast;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.RegionItem;

import app.util.MessageUtils;

import java.util.List;

class CopyUrlCallback extends BrowserListFragment<RegionItem, List<CosResource>>.LoadCallback<String> {
    final ResourceListFragment fragment;

    CopyUrlCallback(ResourceListFragment fragment) {
        // LoadCallback is an inner class of BrowserListFragment, so the fragment serves as its
        // enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }


    @Override
    void onSuccess(String object) {
        MessageUtils.showMessage(fragment.getContext(), fragment.resources.getString(R.string.copy_url_success), Toast.LENGTH_SHORT);
        CosApplication.getInstance().copyToClipboard(object);
    }

    @Override
    boolean isEnabled() {
        return false;
    }
}
