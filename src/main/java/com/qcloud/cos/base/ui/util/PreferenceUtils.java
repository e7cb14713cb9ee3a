/*
 * Reads and writes string values in named private SharedPreferences of the application instance.
 */
package com.qcloud.cos.base.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qcloud.cos.base.ui.CosApplication;

public class PreferenceUtils {

  /**
   * Both methods lock on the class, and a missing key reads as null.
   */
  public static synchronized String getPreference(String prefName, String key) {
    Context context = CosApplication.getInstance();
    SharedPreferences preferences = context
        .getSharedPreferences(prefName, Context.MODE_PRIVATE);
    return preferences.getString(key, null);
  }

  public static synchronized void putPreference(String prefName, String key, String value) {
    Context context = CosApplication.getInstance();
    SharedPreferences.Editor editor = context
        .getSharedPreferences(prefName, Context.MODE_PRIVATE)
        .edit();
    // apply writes to disk in the background, while getPreference sees the in-memory value at
    // once.
    editor.putString(key, value)
        .apply();
  }

}
