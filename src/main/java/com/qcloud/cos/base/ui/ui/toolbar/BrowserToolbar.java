/*
 * Browser-style toolbar built on ToolbarView that switches between preset visibility layouts and
 * can push a multi-select bar for batch actions. Action 3 or more-menu item 2 pushes the bar. The
 * bar's select-all, deselect-all and action clicks are forwarded to the listener set by
 * setOnMultiSelectListener, and an action click also pops the bar. Listener fields are read at
 * event time, so they can be set before or after the bar appears.
 */
package com.qcloud.cos.base.ui.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.MultiSelectBar;
import com.qcloud.cos.base.ui.SimpleSearchBox;

/**
 * 代表一个浏览器风格的工具栏
 */
public class BrowserToolbar extends ToolbarView  {
    private SimpleSearchBox searchBox;
    private OnChooseItemClickListener chooseItemListener;
    private MultiSelectBar multiSelectBar;
    private OnToolbarViewChangeListener viewChangeListener;
    private MultiSelectBar.OnBatchSelectListener multiSelectListener;

    public BrowserToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The more menu is enabled for every instance created through this constructor.
        enableShowMore();
    }

    private void enableShowMore() {
        setShowMore(true);
    }

    @Override
    protected boolean onAction1Fired(View v) {
        return true;
    }

    @Override
    protected boolean onAction3Fired(View v) {
        bindMultiSelectBar();
        return true;
    }

    /**
     * Each call pushes a new bar and overwrites multiSelectBar, so updateSelection always targets
     * the most recently pushed bar.
     */
    private void bindMultiSelectBar() {
        // 选择栏用于批量操作
        multiSelectBar = (MultiSelectBar) pushView(R.layout.multiselect_bar);
        multiSelectBar.setOnBatchSelectListener(new MultiSelectBar.OnBatchSelectListener() {
            @Override
            public void onActionClick() {
                if (multiSelectListener != null) {
                    multiSelectListener.onActionClick();
                }
                // 关闭多选栏
                popLastView();
            }

            @Override
            public void onSelectAll() {
                if (multiSelectListener != null) {
                    multiSelectListener.onSelectAll();
                }
            }

            @Override
            public void onDeselectAll() {
                if (multiSelectListener != null) {
                    multiSelectListener.onDeselectAll();
                }
            }
        });
        // The listener is copied to a local before the null check; it receives the bar right after
        // the bar's batch listener is attached.
        OnToolbarViewChangeListener l = this.viewChangeListener;
        if (l != null) {
            l.onViewChanged(multiSelectBar);
        }
    }

    @Override
    protected boolean onMoreItem1Fired(View v) {
        // More-menu item 1 is reported as onItemLongClick on the choose-item listener.
        OnChooseItemClickListener l = this.chooseItemListener;
        if (l != null) {
            l.onItemLongClick(v);
        }
        return true;
    }

    @Override
    protected boolean onMoreItem2Fired(View v) {
        // The bar is pushed, and the view-change listener notified, before onItemClick runs.
        bindMultiSelectBar();
        OnChooseItemClickListener l = this.chooseItemListener;
        if (l != null) {
            l.onItemClick(v);
        }

        return true;
    }

    public void showBrowseMenu() {
        // The six flags go to ToolbarView.applyVisibilities; each show method here is a fixed
        // preset of them.
        applyVisibilities(false, false, true, true, false, false);
    }

    /**
     * 显示多选框
     */
    public void showSelectMenu() {
        applyVisibilities(false, false, false, false, false, true);
    }

    /**
     * 显示选择所有
     */
    public void showSelectAllMenu() {
        applyVisibilities(true, false, false, false, false, true);
    }

    /**
     * 显示选中操作数量
     */
    public void updateSelection(int count, boolean cancel) {
        // Does nothing before any bar has been pushed. cancel is passed to setSelectAll and count
        // to setSelectedCount.
        if (multiSelectBar != null) {
            multiSelectBar.setSelectAll(cancel);
            multiSelectBar.setSelectedCount(count);
        }
    }

    /**
     * 显示批量操作
     */
    public void showBatchMenu() {
        applyVisibilities(true, true, false, false, false, false);
    }

    public void setOnSearchListener(SimpleSearchBox.SearchListener listener) {
    }

    public SimpleSearchBox getSimpleSearchBox() {
        return this.searchBox;
    }

    public void setOnChooseItemClickListener(OnChooseItemClickListener listener) {
        this.chooseItemListener = listener;
    }

    public void setOnMultiSelectListener(MultiSelectBar.OnBatchSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public void setOnToolbarViewChangeListener(OnToolbarViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    public void setAction1MenuClickListener(OnActionMenuClickListener lis) {
    }

    public void setAction2MenuClickListener(OnActionMenuClickListener lis) {
    }

    /**
     * 切换为搜索对象栏
     */
    public void setSearchObjectToolbar(String title) {
        // Uses the only preset with the fifth flag set, then replaces the title.
        applyVisibilities(true, true, false, false, true, false);
        setTitle(title);
    }

    public interface OnChooseItemClickListener {
        void onItemClick(View v);
        void onItemLongClick(View v);
    }

    /**
     * 更多中具体按钮的点击事件监听
     */
    public interface OnActionMenuClickListener {}

    /**
     * 浏览栏切换为其他子栏时回调，如多选栏
     */
    public interface OnToolbarViewChangeListener {
        void onViewChanged(View v);
    }
}
