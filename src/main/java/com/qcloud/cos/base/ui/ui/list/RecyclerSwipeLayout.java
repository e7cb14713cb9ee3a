/*
 * Pull-to-refresh container that inflates a layout holding a recycler view, a search button and a
 * scroll view, and gives the recycler view a vertical linear layout manager. That manager's
 * vertical scrolling is gated by a flag read on each scroll check; the flag starts enabled and
 * nothing here changes it. Nested scrolling is switched off on the recycler view, and the search
 * button's visibility comes from the showSearchButton attribute, which defaults to hidden.
 */
package com.qcloud.cos.base.ui.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewCompat;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.SearchButton;

public class RecyclerSwipeLayout extends SwipeRefreshLayout {
    protected NestedScrollView scrollView;
    protected RecyclerView recyclerView;
    /**
     * Read by the layout manager each time it checks whether vertical scrolling is allowed.
     */
    private volatile boolean scrollEnabled;
    protected LinearLayoutManager layoutManager;
    private SearchButton searchButton;

    public RecyclerSwipeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSearchButtonVisible(boolean visible) {
        if (visible) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            searchButton.setVisibility(View.GONE);
        }
    }

    public void setAdapter(BaseListAdapter baseListAdapter) {
        recyclerView.setAdapter(baseListAdapter);
    }

    protected void initView(Context context, AttributeSet attributeSet) {
        // Attaching to this layout returns the layout itself, so the lookups below search its new
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_swipe_layout, this,
            true);
        recyclerView = view.findViewById(R.id.recycler_view);
        searchButton = view.findViewById(R.id.search_button);
        scrollView = view.findViewById(R.id.scroll_view);
        scrollEnabled = true;
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the recycler view does not pass its scroll deltas on to
        // nested-scrolling parents.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        boolean searchButtonVisible = false;
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet,
            R.styleable.RecyclerSwipeLayout, 0, 0);
        try {
            searchButtonVisible = obtainStyledAttributes.getBoolean(
                R.styleable.RecyclerSwipeLayout_showSearchButton, false);
        } finally {
            // Recycled in finally so the attribute array is released even if reading it throws.
            obtainStyledAttributes.recycle();
        }

        setSearchButtonVisible(searchButtonVisible);
    }
}
