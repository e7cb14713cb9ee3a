/*
 * Wraps an inflated EditText and a clear button that empties the field, and exposes the EditText
 * to callers for reading text or adding listeners.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 简单编辑视图
 */
public class SimpleEditTextView extends ConstraintLayout {

  ImageView clearButton;
  EditText editText;

  public SimpleEditTextView(Context context, AttributeSet attrs) {
    // This delegates with a defStyleAttr of 0, so inflation happens only once, in the
    // three-argument constructor.
    this(context, attrs, 0);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.simple_edit_text_view, this, true);
    clearButton = view.findViewById(R.id.clear_button);
    editText = view.findViewById(R.id.edit_text);
    clearButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        editText.setText("");
      }
    });

  }

  public SimpleEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Both constructors end here, so the child fields are set before any caller can use
    // getEditText.
    initView(context, attrs);
  }

  public EditText getEditText() {
    return editText;
  }

}
