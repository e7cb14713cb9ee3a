/*
 * Represents one directory in the local file tree and lists its immediate subdirectories on the
 * app's disk executor. loadChildren returns a LiveData right away, and fetchChildren later posts
 * either a wrapped PageResult of child DirectoryNodes or an error string. The caller stores a
 * delivered page with appendPage, after which children serves as the cached listing.
 */
package com.qcloud.cos.base.ui.ui.list.filetree;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.ValueFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class DirectoryNode<T> extends PathNode<T> {

    protected List<PathNode<T>> children = new LinkedList<PathNode<T>>();
    protected Paging paging = new Paging(0, 0);

    public DirectoryNode(DirectoryNode<T> parent, String name) {
        super(parent, name);
    }

    private void fetchChildren(MutableLiveData<ValueFactory<PageResult<T>>> resultRef) {
        // The path plus the name gives the full directory path; for example, path "/" and name
        // "sdcard/" give "/sdcard/".
        File file = new File(this.path.concat(this.name));
        if (!file.exists() || !file.isDirectory()) {
            // Invalid directory
            resultRef.postValue(ValueFactory.ofString("error"));
            return;
        }

        // Only subdirectories are listed, and each child name gets a trailing slash so it can act
        // as a parent path. listFiles returns null on an I/O error, which yields an empty page.
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        List<PathNode<T>> pathNodes = new LinkedList<PathNode<T>>();
        if (files != null) {
            for (File f : files) {
                PathNode<T> node = new DirectoryNode<T>(this, f.getName() + "/");
                pathNodes.add(node);
            }
        }
        // The whole listing goes in one page, so complete is true and no paging applies.
        PageResult<T> result = new PageResult<T>(pathNodes, "", true);
        resultRef.postValue(ValueFactory.ofWrapper(result));
    }

    public List<PathNode<T>> getChildren() {
        return this.children;
    }

    public Paging getPaging() {
        return this.paging;
    }

    void appendPage(PageResult<T> page, boolean rewrite) {
        if (rewrite) {
            this.children.clear();
        }
        this.children.addAll(page.items);
    }

    protected LiveData<ValueFactory<PageResult<T>>> loadChildren() {
        MutableLiveData<ValueFactory<PageResult<T>>> resultRef = new MutableLiveData<ValueFactory<PageResult<T>>>();
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            this.fetchChildren(resultRef);
        });
        return resultRef;
    }


    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public static class Paging {
        private int offset;
        private int limit;

        public Paging(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        public int getOffset() {
            return this.offset;
        }

        public int getLimit() {
            return this.limit;
        }
    }
}
