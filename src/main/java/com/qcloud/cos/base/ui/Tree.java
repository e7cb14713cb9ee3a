/*
 * A generic tree whose root is a sentinel node with a null value and a null parent. New nodes can
 * only be made through addChild, since the node constructor is private; each node holds its value,
 * a parent link and an ordered child list. moveTo relinks a node, and collectValues gathers values
 * depth-first with each parent before its children, so collecting from the root yields null first.
 */
package com.qcloud.cos.base.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Tree<T> {
    private TreeNode<T> root;

    public Tree() {
        root = new TreeNode(null, null);
    }

    public TreeNode<T> getRoot() {
        return root;
    }

    public boolean isRoot(TreeNode<T> node) {
        return node == root;
    }

    public static class TreeNode<T> {
        private T value;
        private TreeNode<T> parent;
        private List<TreeNode<T>> children;

        public TreeNode<T> addChild(T value) {
            TreeNode<T> childNode = new TreeNode<>(value, this);
            children.add(childNode);
            return childNode;
        }

        public void removeChild(TreeNode<T> childNode) {
            for (TreeNode<T> tTreeNode : this.children) {
                // Uses equals, which TreeNode does not override, so this matches by identity and
                // removes at most one entry.
                if (tTreeNode.equals(childNode)) {
                    children.remove(childNode);
                    break;
                }
            }
        }

        /**
         * For example, a root with child A, which has child C, and a second child B gives [null,
         * A, C, B].
         */
        public List<T> collectValues() {
            List<T> ret = new LinkedList<>();
            ret.add(value);
            if (hasChildren()) {
                for (TreeNode<T> child : children) {
                    ret.addAll(child.collectValues());
                }
            }
            return ret;
        }

        /**
         * Returns the live list, so changes made through it alter the tree; moveTo adds to it this
         * way.
         */
        public List<TreeNode<T>> getChildren() {
            return children;
        }

        public T getValue() {
            return value;
        }

        public TreeNode<T> getParent() {
            return parent;
        }

        public boolean hasChildren() {
            return this.children.size() > 0;
        }

        public boolean isLeaf() {
            return !hasChildren();
        }

        private TreeNode(T value, TreeNode<T> parent) {
            this.value = value;
            this.parent = parent;
            this.children = new ArrayList<>();
        }

        /**
         * The node must have a parent, so it cannot be the root. The target must not be this node
         * or one of its descendants, or the tree gains a cycle and collectValues never ends.
         */
        public void moveTo(TreeNode<T> targetParent) {
            parent.removeChild(this);
            parent = targetParent;
            targetParent.getChildren().add(this);
        }
    }
}
