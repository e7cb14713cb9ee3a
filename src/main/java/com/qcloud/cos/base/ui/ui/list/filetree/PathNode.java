package com.qcloud.cos.base.ui.ui.list.filetree;

public abstract class PathNode<T> {

    protected DirectoryNode<T> parent;
    protected String name;
    protected String path;

    public PathNode(DirectoryNode<T> parent, String name) {
        this.parent = parent;
        this.name = name;
        // Path is the parent's full path, and the root gets "". A child of root "/" therefore has
        // path "/".
        this.path = parent == null ? "" : parent.path.concat(parent.name);
    }

    // The path component corresponding to this PathNode
    public String getName() {
        return this.name;
    }

    // The path of the directory containing this PathNode
    public String getPath() {
        return this.path;
    }

}
