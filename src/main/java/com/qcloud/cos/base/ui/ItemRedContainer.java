/*
 * Inflates a row with a title text and a red_dot_container group, filling the title from the
 * view's title XML attribute and exposing the group through RedDotContainer.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.model.RedDotContainer;

/**
 * 带红点功能的备选项目
 */
public class ItemRedContainer extends ConstraintLayout implements RedDotContainer {

  public ItemRedContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_red_container,this ,true );
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ItemRedContainer,0,0);
    CharSequence title = "";
    try {
      // The empty default is replaced by whatever getString returns, which is null when the
      // attribute is not set.
      title = a.getString(R.styleable.ItemRedContainer_title);
    } finally {
      // Recycling in finally returns the TypedArray even if reading throws.
      a.recycle();
    }

    TextView titleText = view.findViewById(R.id.title_text);
    titleText.setText(title);
  }

  @Override
  public ViewGroup getContainer() {
    return this.findViewById(R.id.red_dot_container);
  }

}
