/*
 * Turns a taken name into another candidate name; DateSuffixRenamer implements it.
 */
package com.qcloud.cos.browse.resource.content.repository.objectcopy.strategy;

public interface RenameStrategy2 {

    String rename(String name);
}
