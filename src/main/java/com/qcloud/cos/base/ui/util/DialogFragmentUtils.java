package com.qcloud.cos.base.ui.util;

import android.text.TextUtils;

import androidx.fragment.app.d_2;
import androidx.fragment.app.m;
import androidx.fragment.app.x;

public class DialogFragmentUtils {

  public static void dismissDialog(m fm, String tag, d_2 dialog) {
    if (fm == null || TextUtils.isEmpty(tag) || dialog == null) {
      return;
    }
    if (fm.i0(tag) != null && !fm.L0()) { // dialog已存在
      dialog.dismiss();
    }
  }

  public static void showDialog(m fm, String tag, d_2 dialog) {
    if (fm == null || TextUtils.isEmpty(tag) || dialog == null || dialog.isAdded()) {
      return;
    }
    if (!fm.L0()) {
      try {
        x ft = fm.m();
        ft.p(dialog);
        ft.h();
        dialog.show(fm, tag);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
