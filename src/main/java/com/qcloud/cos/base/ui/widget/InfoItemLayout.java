/*
 * A ConstraintLayout row that shows a title, a description and an icon from the info_item layout,
 * which callers fill in through the three setters.
 */
package com.qcloud.cos.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;

public class InfoItemLayout extends ConstraintLayout {

  private TextView titleView;
  private TextView descView;

  private ImageView iconView;

  /**
   * All constructors chain into the three-argument one, so the views are inflated however the
   * layout is created.
   */
  public InfoItemLayout(Context context) {
    this(context, null);
  }

  public InfoItemLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public InfoItemLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflating with this as root and attach set to true adds the item's views as children; the
    // ids are looked up once, and the setters depend on these references.
    View view = LayoutInflater.from(context).inflate(R.layout.info_item, this, true);
    titleView = view.findViewById(R.id.TITLE);
    descView = view.findViewById(R.id.DESC);
    iconView = view.findViewById(R.id.ICON);
  }

  public void setDesc(String descStr) {
    descView.setText(descStr);
  }

  public void setImageSrc(int drawableResId) {
    iconView.setImageResource(drawableResId);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
