/*
 * Comparison contract that list items implement so adapters can compute diffs and change payloads.
 */
package com.qcloud.cos.base.ui.ui.list;

public interface DiffableItem<T> {
    boolean areContentsTheSame(T t);

    boolean areItemsTheSame(T t);

    Object payload(T t);
}
