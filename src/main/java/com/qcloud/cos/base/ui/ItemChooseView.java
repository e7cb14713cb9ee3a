/*
 * Shows an icon, a title and a check mark from an inflated layout, with setChecked toggling the
 * check mark and setContent setting the title.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 备选元素扩展
 */
public class ItemChooseView extends ConstraintLayout {
  private ImageView icon;
  private TextView titleView;
  private ImageView checkMark;

  public ItemChooseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_choose_view,this);
    icon = view.findViewById(R.id.item_icon);
    titleView = view.findViewById(R.id.item_title);
    checkMark = view.findViewById(R.id.check_mark);
  }

  public void setChecked(boolean isChecked) {
    // The icon is made visible on every call, whether checking or unchecking.
    icon.setVisibility(VISIBLE);
    if (isChecked) {
      checkMark.setVisibility(VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the mark's space, so the row does not shift when it is
      // unchecked.
      checkMark.setVisibility(INVISIBLE);
    }
  }

  public void setContent(String content) {
    if (titleView != null) {
      titleView.setText(content);
    }
  }

}
