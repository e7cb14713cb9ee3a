/*
 * Abstract RecyclerView adapter base, limited to item types that compare themselves for diffing.
 */
package com.qcloud.cos.base.ui.ui.list;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseListAdapter<T extends DiffableItem<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
