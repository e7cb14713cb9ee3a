/*
 * Adapts the inherited bucket listing for folder picking. The listing's current path is the
 * selected folder, and reload and paging call the parent's retry and next-page requests.
 */
package com.qcloud.cos.browse.resource.explorer.listing;

import com.qcloud.cos.browse.resource.listing.BucketListViewModel2;

import app.cos.lib.core.BrowserEndpoint;

public class FolderPickerViewModel extends BucketListViewModel2 {

    public BrowserEndpoint getSelectedObject() {
        return getCurrentPath();
    }

    public void reload() {
        retryPage();
    }

    public void loadNextPage() {
        requestNextPage();
    }
}
