/*
 * Shows and dismisses a DialogFragment by tag, doing nothing when the manager is null, the tag is
 * empty or the state is already saved, since a transaction committed after that point throws.
 */
package com.qcloud.cos.base.ui.util;

import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DialogFragmentUtils {

  public static void dismiss(FragmentManager fm, String tag, DialogFragment dialog) {
    if (fm == null || TextUtils.isEmpty(tag) || dialog == null) {
      return;
    }
    if (fm.findFragmentByTag(tag) != null && !fm.isStateSaved()) { // dialog已存在
      dialog.dismiss();
    }
  }

  public static void show(FragmentManager fm, String tag, DialogFragment dialog) {
    if (fm == null || TextUtils.isEmpty(tag) || dialog == null || dialog.isAdded()) {
      return;
    }
    if (!fm.isStateSaved()) {
      try {
        FragmentTransaction ft = fm.beginTransaction();
        // Removing and committing first clears a stale instance before show adds the dialog again;
        // any exception is only printed, so the dialog may not appear.
        ft.remove(dialog);
        ft.commit();
        dialog.show(fm, tag);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
