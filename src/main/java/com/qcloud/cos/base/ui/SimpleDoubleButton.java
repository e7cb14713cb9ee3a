/*
 * Two text buttons side by side, with labels from leftText and rightText XML attributes, each tap
 * forwarded to an OnTwinClickListener as onLeftClicked or onRightClicked. The label setters and
 * the attributes leave the layout's own text in place when given an empty value.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 简单的水平放置双按钮
 */
public class SimpleDoubleButton extends ConstraintLayout{

  private TextView leftButton;
  private TextView rightButton;

  private OnTwinClickListener twinListener;

  public SimpleDoubleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.simple_double_button, this);
    leftButton = view.findViewById(R.id.left_button);
    rightButton = view.findViewById(R.id.right_button);

    TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.SimpleDoubleButton,0,0 );
    CharSequence leftText = "";
    CharSequence rightText = "";
    try {
      leftText = a.getString(R.styleable.SimpleDoubleButton_leftText);
      rightText = a.getString(R.styleable.SimpleDoubleButton_rightText);
      // the color attributes are read but not applied
      a.getColor(R.styleable.SimpleDoubleButton_leftFontColor, getResources().getColor(R.color.font_default));
      a.getColor(R.styleable.SimpleDoubleButton_leftButtonColor, getResources().getColor(R.color.button_default));
      a.getColor(R.styleable.SimpleDoubleButton_rightFontColor, getResources().getColor(R.color.font_default));
      a.getColor(R.styleable.SimpleDoubleButton_rightButtonColor, getResources().getColor(R.color.button_default));
    } finally {
      a.recycle();
    }

    // An empty or missing attribute leaves whatever text the inflated layout already has.
    if (!TextUtils.isEmpty(leftText)) {
      leftButton.setText(leftText);
    }
    if (!TextUtils.isEmpty(rightText)) {
      rightButton.setText(rightText);
    }

    leftButton.setOnClickListener(this::onLeftClick);
    rightButton.setOnClickListener(this::onRightClick);

  }

  /**
   * The listener receives the left button itself, not the view passed to this handler.
   */
  private void onLeftClick(View view) {
    if (twinListener != null) {
      twinListener.onLeftClicked(leftButton);
    }
  }

  /**
   * As with the left side, the right button is passed on, and taps are dropped while no listener
   * is set.
   */
  private void onRightClick(View view) {
    if (twinListener != null) {
      twinListener.onRightClicked(rightButton);
    }
  }

  public void setLeftText(String titleText) {
    // Null or empty input is ignored, so a label can be replaced through this setter but never
    // cleared.
    if (!TextUtils.isEmpty(titleText)) {
      leftButton.setText(titleText);
    }
  }

  public void setOnTwinClickListener(OnTwinClickListener listener) {
    twinListener = listener;
  }

  public void setRightText(String titleText) {
    if (!TextUtils.isEmpty(titleText)) {
      rightButton.setText(titleText);
    }
  }

  public interface OnTwinClickListener {
    void onLeftClicked(View view);

    void onRightClicked(View view);

  }
}
