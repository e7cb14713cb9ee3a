/*
 * Bottom bar for multi-select lists: it shows a selected count, a select-all label that flips
 * between two strings, and an action button. Taps are forwarded to an OnBatchSelectListener, and
 * the current select-all text itself serves as the select-all state.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 多选列表时底层栏位
 */
public class MultiSelectBar extends ConstraintLayout {
  private TextView actionText;
  private TextView countText;
  private TextView selectAllText;

  private OnBatchSelectListener batchListener;

  public MultiSelectBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.multi_select_bar, this, true);
    countText = view.findViewById(R.id.title_text);
    selectAllText = view.findViewById(R.id.select_all);
    actionText = view.findViewById(R.id.batch_action);

    selectAllText.setOnClickListener(this::onSelectAllClicked);
    actionText.setOnClickListener(this::onActionClicked);
  }

  private void onSelectAllClicked(View view) {
    toggleSelectAll();
  }

  private void onActionClicked(View view) {
    if (batchListener != null) {
      batchListener.onActionClick();
    }
  }

  /**
   * 点击全选，联动改变文字与设定文字
   */
  private void toggleSelectAll() {
    // The decision comes from the shown label: if it currently reads select_all, onSelectAll fires
    // and the label becomes deselect_all; otherwise onDeselectAll fires and it flips back. The
    // label flips even when no listener is set.
    if (selectAllText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_all))) {
      if (batchListener != null) {
        batchListener.onSelectAll();
      }
      selectAllText.setText(getResources().getString(R.string.deselect_all));
    } else {
      if (batchListener != null) {
        batchListener.onDeselectAll();
      }
      selectAllText.setText(getResources().getString(R.string.select_all));
    }

  }

  public void setSelectedCount(int selectedCount) {
    // For example, 3 formats selected_count with 3, while 0 or a negative count shows
    // none_selected.
    if (selectedCount > 0) {
      countText.setText(getResources().getString(R.string.selected_count, selectedCount));
    } else {
      countText.setText(getResources().getString(R.string.none_selected));
    }
  }

  public void setOnBatchSelectListener(OnBatchSelectListener onBatchSelectListener) {
    this.batchListener = onBatchSelectListener;
  }

  public void setSelectAll(boolean isSelectAll) {
    if (isSelectAll) {
      // Passing true shows the select_all label, so the next tap fires onSelectAll; false shows
      // deselect_all, so the next tap fires onDeselectAll.
      selectAllText.setText(getResources().getString(R.string.select_all));
    } else {
      selectAllText.setText(getResources().getString(R.string.deselect_all));
    }
  }

  /**
   * 多选状态变化监听
   */
  public interface OnBatchSelectListener {
    void onSelectAll();

    void onActionClick();

    void onDeselectAll();
  }

}
