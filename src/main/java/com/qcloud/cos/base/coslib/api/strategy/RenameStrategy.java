/*
 * Contract for choosing a new file name given the names already in use.
 */
package com.qcloud.cos.base.coslib.api.strategy;

public interface RenameStrategy {
    public String rename(String name, String[] existedList);
}
