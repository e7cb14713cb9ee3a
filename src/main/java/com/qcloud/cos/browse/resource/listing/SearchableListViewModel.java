/*
 * Base view model for searchable lists: it holds the search keyword, the search box type and the
 * last loaded model in data, while subclasses provide getItems and hasMore. initRepository and
 * initBucketPath do nothing here and exist to be overridden. highlightRange gives subclasses
 * character offsets for highlighting a keyword in a url.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.util.PathUtils;

public abstract class SearchableListViewModel<V extends DiffableItem<V>, M> extends ViewModel {

    private String searchKeyword;
    protected SimpleSearchBox.MediaType searchBox;

    protected M data;

    public abstract LiveData<ListResult<V>> getItems();
    public abstract boolean hasMore();

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String key) {
        searchKeyword = key;
    }

    public void setSearchBox(SimpleSearchBox.MediaType type) {
        searchBox = type;
    }

    public void initRepository() {

    }

    public void initBucketPath(String sourceRegion, String sourceBucket, String sourcePrefix,
                               String targetRegion, String targetBucket, String targetPrefix,
                               boolean force) {
    }

    // Start and end of the keyword within the part of the url after its parent path, or {0, 0}.
    protected int[] highlightRange(String sourceUrl, String url, String matchedWord) {
        if (!url.startsWith(sourceUrl)) {
            return new int[]{0, 0};
        }
        String subPrefix = PathUtils.getParentPath(url);
        PathUtils.getFileName(url);
        int offset = subPrefix.length();
        // Searching from the parent path's length skips matches in folder names, yet the indexes
        // stay relative to the whole url; the match is case sensitive, and an empty word yields an
        // empty range at offset.
        int matchedIndex = url.indexOf(matchedWord, offset);
        if (matchedIndex >= 0) {
            return new int[]{matchedIndex, matchedIndex + matchedWord.length()};
        } else {
            return new int[]{0, 0};
        }
    }
}
