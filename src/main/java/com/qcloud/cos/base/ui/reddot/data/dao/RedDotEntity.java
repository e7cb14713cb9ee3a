/*
 * Plain row holding a badge path, its count and whether it is visible.
 */
package com.qcloud.cos.base.ui.reddot.data.dao;

public class RedDotEntity {
    public String path;

    public int number;

    public boolean visible;
}
