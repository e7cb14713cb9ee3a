/*
 * Constructing a RedDotQueue builds one PathBuffer, whose constructor creates a local linked list
 * of strings.
 */
package com.qcloud.cos.base.ui.reddot.data;

import java.util.LinkedList;

public class RedDotQueue {

    static class PathBuffer {

        public PathBuffer(String path) {
            LinkedList<String> pathList = new LinkedList<>();
        }
    }

    public RedDotQueue() {
        PathBuffer pathBuffer = new PathBuffer("");
    }
}
