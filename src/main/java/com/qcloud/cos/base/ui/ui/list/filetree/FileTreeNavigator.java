/*
 * Tracks which DirectoryNode is current in a tree rooted at "/" and publishes it through state as
 * a loading, success or error Resource. Navigation methods move current and, unless the target
 * already has cached children, call loadDirectory. loadDirectory observes the directory's
 * loadChildren result once and stores it into children. state holds no value until the first
 * navigation or loadDirectory call.
 */
package com.qcloud.cos.base.ui.ui.list.filetree;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

public class FileTreeNavigator<T> {

    private DirectoryNode<T> root;
    private MutableLiveData<Resource<DirectoryNode<T>>> state;
    private DirectoryNode<T> current;

    public FileTreeNavigator(String path) {
        root = new DirectoryNode<T>(null, "/");
        current = resolvePath(root, path);
        state = new MutableLiveData<Resource<DirectoryNode<T>>>();
    }

    /**
     * Builds fresh nodes for each component below dir without touching the disk. For example,
     * "/sdcard/Download" from the root gives remain "sdcard/Download" and the nodes "sdcard/" then
     * "Download/". A path not starting with dir's full path gives null.
     */
    private DirectoryNode<T> resolvePath(DirectoryNode<T> dir, String path) {
        if (!dir.name.endsWith("/")) {
            // dir is not a folder
            return null;
        }
        if (!path.startsWith(dir.path.concat(dir.name))) {
            // dir is not included in path
            return null;
        }

        String remain = path.substring(path.indexOf(
                dir.path.concat(dir.name)) + dir.path.concat(dir.name).length());
        String[] components = remain.split("/");
        DirectoryNode<T> currentDir = dir;
        for (int i = 0; i < components.length; i++) {
            DirectoryNode<T> next = new DirectoryNode<T>(
                    currentDir, components[i].concat("/"));
            currentDir = next;
        }
        return currentDir;
    }

    public LiveData<Resource<DirectoryNode<T>>> getState() {
        return this.state;
    }

    public void navigateUp() {
        DirectoryNode<T> nextCurrent = this.current;
        // The child being left is passed to loadDirectory, so an empty parent listing returns to
        // it.
        DirectoryNode<T> nextPrev = this.current.parent;
        if (nextPrev == null) {
            // Cannot navigate up from root
            return;
        }
        this.current = nextPrev;

        if (nextPrev.children.isEmpty()) {
            // No cache could be found
            loadDirectory(nextCurrent);
        } else {
            // Cache exists
            this.state.postValue(Resource.success(this.current));
        }
    }

    public void navigateInto(DirectoryNode<T> dir, DirectoryNode.Paging paging) {
        // Only a direct child of current, compared by reference, is accepted; other nodes are
        // ignored. The paging is saved on the directory being left.
        if (dir.parent == this.current) {
            this.current.setPaging(paging);
            this.current = dir;
            // Always to reload a directory
            loadDirectory(null);
        }
    }

    public void loadDirectory(DirectoryNode<T> prev) {
        // Posts loading first, then captures target for the staleness check inside the observer.
        this.state.postValue(Resource.loading(this.current));
        final DirectoryNode<T> target = this.current;

        LiveData<ValueFactory<PageResult<T>>> liveData = this.current.loadChildren();
        // observeForever is a LiveData call that must run on the main thread and attaches the
        // observer without a lifecycle, so it is removed explicitly after the stale check and at
        // the end of handling.
        liveData.observeForever(new Observer<ValueFactory<PageResult<T>>>() {
            @Override
            public void onChanged(ValueFactory<PageResult<T>> result) {
                if (result == null) {
                    return;
                }
                if (FileTreeNavigator.this.current != target) {
                    // The user has moved to another directory since this listing started
                    liveData.removeObserver(this);
                    return;
                }
                if (result instanceof Wrapper) {
                    Wrapper<PageResult<T>> wrapped = (Wrapper<PageResult<T>>) result;
                    // For example, after navigateUp from "/a/b/" to "/a/" with an empty listing,
                    // current goes back to "/a/b/" and an error with an empty message is posted.
                    if (wrapped.getValue().items.isEmpty() && prev != null) {
                        // Empty result, navigate back to previous directory
                        FileTreeNavigator.this.current = prev;
                        FileTreeNavigator.this.state.postValue(
                                Resource.error("", FileTreeNavigator.this.current));
                        return;
                    }
                    // rewrite=true replaces any cached children with the new listing.
                    FileTreeNavigator.this.current.appendPage(wrapped.getValue(), true);
                    FileTreeNavigator.this.state.postValue(
                            Resource.success(FileTreeNavigator.this.current));
                }
                if (result instanceof StringValue) {
                    FileTreeNavigator.this.state.postValue(
                            Resource.error(((StringValue) result).getValue(),
                                    FileTreeNavigator.this.current));
                }
                liveData.removeObserver(this);
            }
        });
    }
}
