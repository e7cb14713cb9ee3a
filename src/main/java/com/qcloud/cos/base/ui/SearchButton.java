/*
 * Shows a search-looking row whose title comes from the title XML attribute, or from the
 * search_hint string when that attribute is missing or empty; setTitle can change it later.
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
 * 伪装的搜索按钮，实际点击后进入正式搜索界面
 */
public class SearchButton extends ConstraintLayout {
  private TextView titleText;

  public SearchButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    View view = LayoutInflater.from(context).inflate(R.layout.search_button, this);
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SearchButton, 0, 0);
    CharSequence text = "";
    try {
      text = a.getString(R.styleable.SearchButton_title);
    } finally {
      a.recycle();
    }
    String title = "";
    // TextUtils.isEmpty covers both a null and a zero-length attribute, so either falls back to
    // the hint.
    if (TextUtils.isEmpty(text)) {
      title  = context.getResources().getString(R.string.search_hint);
    } else {
      title = text.toString();
    }
    titleText = view.findViewById(R.id.search_title);
    titleText.setText(title);
  }

  public void setTitle(String content) {
    // Null is ignored and keeps the previous title, but an empty string clears it.
    if (content != null) {
      titleText.setText(content);
    }
  }

}
