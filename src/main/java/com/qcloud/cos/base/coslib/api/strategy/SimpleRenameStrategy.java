/*
 * Contract for renaming a file from its name alone, with no list of names.
 */
package com.qcloud.cos.base.coslib.api.strategy;

public interface SimpleRenameStrategy {

    public String rename(String name);
}
