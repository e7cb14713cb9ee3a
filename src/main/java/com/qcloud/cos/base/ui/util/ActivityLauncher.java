/*
 * Starts an activity for a result after storing the listener on the calling BaseActivity, so the
 * result for requestCode can reach that listener.
 */
package com.qcloud.cos.base.ui.util;

import android.content.Intent;
import android.os.Bundle;

import com.qcloud.cos.base.ui.activity.ActivityResultListener;
import com.qcloud.cos.base.ui.activity.BaseActivity;

public class ActivityLauncher {

  public static void launchForResult(BaseActivity currentActivity, Class targetActivityClass, Bundle extras,
      int requestCode, ActivityResultListener listener) {
    Intent intent = new Intent(currentActivity, targetActivityClass);
    intent.putExtras(extras);
    // The listener is stored before the launch, so it is already in place when the result returns.
    currentActivity.setResultListener(listener);
    currentActivity.startActivityForResult(intent, requestCode);
  }
}
