/*
 * Carries one page of a directory listing: the child nodes, a path string and whether the listing
 * is complete.
 */
package com.qcloud.cos.base.ui.ui.list.filetree;

import java.util.List;

public class PageResult<T> {
    public List<PathNode<T>> items;
    public String path;
    public boolean complete;

    public PageResult(List<PathNode<T>> i, String p, boolean c) {
        items = i;
        path = p;
        complete = c;
    }
}
