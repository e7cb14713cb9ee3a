/*
 * Abstract adapter over BaseListAdapter whose only helper throws NullPointerException whenever
 * called.
 */
package com.qcloud.cos.base.ui.ui.list;

public abstract class ItemListAdapter<T extends DiffableItem<T>>
    extends BaseListAdapter<T> {

    void unsupportedOperation(int i) {
        throw null;
    }

}
