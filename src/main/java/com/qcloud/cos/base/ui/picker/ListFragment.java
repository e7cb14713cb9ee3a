/*
 * Shows a list of DiffableItem values in a RecyclerView under a toolbar. Its title, empty-list tip
 * and starting items come from the fragment arguments. Subclasses supply the adapter and the empty
 * view, and they receive the whole list when the toolbar action is tapped. removeItem, replaceItem
 * and addItem each build a new list and post it to a LiveData. The LiveData's observer, tied to
 * this fragment's lifecycle, hands the list to the adapter and toggles the empty tip. When popups
 * are enabled, a long-press highlights the row and opens an edit/delete menu that routes to
 * onItemEdit or onItemDelete.
 */
package com.qcloud.cos.base.ui.picker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListFragment<T extends DiffableItem<T>> extends BaseFragment {
  private RecyclerView recyclerView;
  private MutableLiveData<List<T>> liveData;
  private TextView emptyView;
  private HeaderFooterAdapter<T> adapter;
  private PopupMenu popupMenu;
  /**
   * Latest list posted but not yet delivered to the observer; it is volatile so a mutation on
   * another thread sees it. Each mutation starts from this list when it is set, so back-to-back
   * calls build on each other instead of on the adapter's older list.
   */
  private volatile List<T> pendingItems;

  private String title;
  private String emptyTip;

  /**
   * Override to return true to get the long-press edit/delete popup; initViews checks it once,
   * when it wires up the adapter.
   */
  protected boolean isPopupEnabled() {
    return false;
  }

  protected abstract View createEmptyView();

  protected abstract void onSelectionConfirmed(ArrayList<? extends T> list);

  /**
   * Does nothing by default, so choosing edit has no effect unless overridden.
   */
  protected void onItemEdit(T item) {
  }

  /**
   * By default a delete removes the item. Override to change that.
   */
  protected void onItemDelete(T item) {
    removeItem(item);
  }

  /**
   * Undoes the highlight set in onItemLongClick, whether the menu closes by a choice or by tapping
   * outside it.
   */
  private void onPopupDismissed(View itemView, PopupMenu menu) {
      setItemHighlight(itemView, false);
  }

  private void setItemHighlight(View itemView, boolean highlighted) {
    if (highlighted) {
      itemView.setBackgroundColor(this.getResources().getColor(R.color.item_highlight));
    } else {
      itemView.setBackgroundColor(this.getResources().getColor(R.color.item_background));
    }

  }

  /**
   * A new PopupMenu is made for each long-press and kept in popupMenu. Its listeners capture this
   * row's item and view, so the chosen action and the un-highlight apply to the pressed row.
   */
  private void showItemPopup(View itemView, View anchor, T item) {
    this.popupMenu = new PopupMenu(this.getContext(), anchor);
    this.popupMenu.inflate(R.menu.item_popup);
    this.popupMenu.setOnMenuItemClickListener((menuItem) -> {
      return this.onMenuItemSelected(item, menuItem);
    });
    this.popupMenu.setOnDismissListener((menu) -> {
      this.onPopupDismissed(itemView, menu);
    });
    this.popupMenu.show();
  }

  /**
   * getArguments must be non-null here. The "content" list from the arguments fills the adapter
   * directly, before the LiveData exists.
   */
  private void initViews(View view) {
    SimpleToolbar toolbar = view.findViewById(R.id.toolbar);
    this.recyclerView = view.findViewById(R.id.recycler_view);
    this.emptyView = view.findViewById(R.id.empty_tip);
    Bundle arguments = this.getArguments();
    this.title = arguments.getString("title");
    // The fallback text applies only when the key is absent; an empty string skips setText below
    // and leaves the layout's own text.
    this.emptyTip = arguments.getString("emptyListTip", "empty list");
    if (!TextUtils.isEmpty(this.emptyTip)) {
      this.emptyView.setText(this.emptyTip);
    }

    toolbar.setTitle(this.title);
    toolbar.setBack(this.getString(R.string.back));
    toolbar.setOnBackClickListener(() -> this.onBackClick());
    toolbar.setOnActionClickListener(() -> this.onActionClick());
    this.adapter = this.createAdapter();
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    this.recyclerView.setAdapter(this.adapter);
    this.adapter.configureRecycledViewPool(this.recyclerView);
    this.adapter.setItems(arguments.getParcelableArrayList("content"));
    ViewUtils.setVisible(this.emptyView, this.adapter.isEmpty());
    if (this.isPopupEnabled()) {
      this.adapter.setItemLongClickListener((item, itemView) -> this.onItemLongClick(item, itemView));
    }

    // With this fragment as owner, posted lists are delivered only while it is at least started,
    // and the observer is removed when the fragment is destroyed.
    this.liveData = new MutableLiveData<>();
    this.liveData.observe(this, list -> this.onDataChanged(list));
    this.getAdapter().setEmptyView(this.createEmptyView());
  }

  protected abstract HeaderFooterAdapter<T> createAdapter();

  private void onBackClick() {
    this.handleBackPressed();
  }

  private void onActionClick() {
    // Passes the adapter's current list, so a change still pending in the LiveData is not
    // included.
    this.onSelectionConfirmed((ArrayList<? extends T>) this.adapter.getItems());
  }

  private boolean onItemLongClick(T item, View itemView) {
    this.showItemPopup(itemView, itemView, item);
    this.setItemHighlight(itemView, true);
    // Returning true consumes the long-press.
    return true;
  }

  private void onDataChanged(List<T> list) {
    // Identity check: pendingItems is cleared only when the delivered list is the latest one
    // posted. If another mutation posted a newer list meanwhile, pendingItems stays set so later
    // mutations keep building on it.
    if (list == this.pendingItems) {
      this.pendingItems = null;
    }
    this.adapter.setItems(list);
    ViewUtils.setVisible(this.emptyView, list.isEmpty());
  }

  private boolean onMenuItemSelected(T item, MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.menu_edit) {
      this.onItemEdit(item);
    } else if (menuItem.getItemId() == R.id.menu_delete) {
      this.onItemDelete(item);
    }

    return false;
  }

  /**
   * Drops every entry that areItemsTheSame matches, not just the first. Example: with [A, B, C]
   * and nothing pending, removeItem(B) posts [A, C]. A removeItem(A) before delivery reads the
   * pending [A, C] and posts [C]. postValue keeps only the last value, so the observer may see
   * just [C].
   */
  public void removeItem(T item) {
    List items = this.pendingItems != null ? this.pendingItems : this.adapter.getItems();
    ArrayList newItems = new ArrayList();
    Iterator iterator = items.iterator();

    while(iterator.hasNext()) {
      Object next = iterator.next();
      if (!((DiffableItem)next).areItemsTheSame(item)) {
        newItems.add(next);
      }
    }

    this.pendingItems = newItems;
    this.liveData.postValue(newItems);
  }

  /**
   * Removes every entry matching oldItem and appends newItem at the end, so replacing B by B2 in
   * [A, B, C] gives [A, C, B2]. If nothing matches, newItem is simply added.
   */
  public void replaceItem(T oldItem, T newItem) {
    List items = this.pendingItems != null ? this.pendingItems : this.adapter.getItems();
    ArrayList newItems = new ArrayList();
    Iterator iterator = items.iterator();

    while(iterator.hasNext()) {
      Object next = iterator.next();
      if (!((DiffableItem)next).areItemsTheSame(oldItem)) {
        newItems.add(next);
      }
    }

    newItems.add(newItem);
    this.pendingItems = newItems;
    this.liveData.postValue(newItems);
  }

  /**
   * Any entry matching obj is dropped first, so adding an item already present moves its new
   * version to the end instead of duplicating it: adding B2 that matches B to [A, B, C] gives [A,
   * C, B2].
   */
  public void addItem(T obj) {
    List listItem = this.pendingItems != null ? this.pendingItems : this.adapter.getItems();
    ArrayList newItems = new ArrayList();
    Iterator iterator = listItem.iterator();

    while(iterator.hasNext()) {
      Object next = iterator.next();
      if (!((DiffableItem)next).areItemsTheSame(obj)) {
        newItems.add(next);
      }
    }

    newItems.add(obj);
    this.pendingItems = newItems;
    this.liveData.postValue(newItems);
  }

  public HeaderFooterAdapter<T> getAdapter() {
    return this.adapter;
  }

  /**
   * view.findViewById初始化view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list_fragment, container, false);
    this.initViews(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The cast requires the RecyclerView's parent to be a ConstraintLayout. A height of 0 there
    // means match constraints, so the list fills the space its constraints allow.
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.recyclerView.getLayoutParams();
    layoutParams.height = 0;
    this.recyclerView.setLayoutParams(layoutParams);
  }
}
