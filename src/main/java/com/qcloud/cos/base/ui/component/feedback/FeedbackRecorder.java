/*
 * Keeps one process-wide record of whether the user has given feedback and whether a feedback
 * prompt is armed or already shown. Each flag is saved to private shared preferences, so it
 * survives restarts. show displays the prompt only when no feedback exists, a prompt has been
 * armed by reset or markUserNotified, and that prompt has not yet been shown; showing it records
 * the notification. One non-cancelable dialog is built up front and reused, and setListener
 * forwards its listener.
 */
package com.qcloud.cos.base.ui.component.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.FeedbackDialogFragment;

public class FeedbackRecorder {
  /**
   * Volatile so the double-checked lock in getInstance publishes a fully built object.
   */
  private static volatile FeedbackRecorder instance;

  private SharedPreferences preferences;
  private FeedbackDialogFragment dialog;

  private boolean hasFeedback;
  private boolean forceNotifyUser;
  private boolean hasNotifiedUser;

  private FeedbackRecorder() {
    preferences = CosApplication.getInstance().getSharedPreferences("feedback_recorder.sp", Context.MODE_PRIVATE);

    // Flags are read once here; every later change updates both the field and the preferences.
    hasFeedback = preferences.getBoolean("sp_key_has_feedback", false);
    hasNotifiedUser = preferences.getBoolean("sp_key_has_notify_user", false);
    preferences.getInt("sp_key_last_feedback_launch_count", 0);
    forceNotifyUser = preferences.getBoolean("sp_key_force_notify_user", false);
    dialog = new FeedbackDialogFragment();
    dialog.setCancelable(false);
  }

  public static FeedbackRecorder getInstance() {
    if (instance == null) {
      synchronized (FeedbackRecorder.class) {
        if (instance == null) {
          instance = new FeedbackRecorder();
        }
      }
    }
    return instance;
  }

  /**
   * Once feedback is recorded it is never cleared, and reset then does nothing.
   */
  public synchronized void markFeedbackGiven() {
    if (hasFeedback)
      return;
    hasFeedback = true;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("sp_key_has_feedback", hasFeedback);
    editor.apply();
  }


  public synchronized void markUserNotified() {
    // Does nothing while a prompt is armed but not yet shown; otherwise it re-arms the prompt and
    // clears the shown flag, just as reset does.
    if (forceNotifyUser && !hasNotifiedUser) {
      return;
    }
    forceNotifyUser = true;
    hasNotifiedUser = false;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("sp_key_force_notify_user", forceNotifyUser);
    editor.putBoolean("sp_key_has_notify_user", hasNotifiedUser);
    editor.apply();
  }

  public void setListener(FeedbackDialogFragment.FeedbackDialogListener listener) {
    dialog.setListener(listener);
  }

  public void show(FragmentManager fragmentManager) {
    // Also skips when the manager's state is saved, because showing a DialogFragment then throws.
    // It skips too when a fragment with the tag is already attached, which prevents a second copy.
    if (fragmentManager == null || hasFeedback || !forceNotifyUser || hasNotifiedUser
        || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag("feedbackDialogTag") != null) {
      return;
    }
    dialog.show(fragmentManager, "feedbackDialogTag");
    hasNotifiedUser = true;
    preferences.edit().putBoolean("sp_key_has_notify_user", hasNotifiedUser).apply();
  }

  /**
   * Arms a new prompt unless feedback was already given.
   */
  public synchronized void reset() {
    if (hasFeedback) {
      return;
    }
    forceNotifyUser = true;
    hasNotifiedUser = false;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("sp_key_force_notify_user", forceNotifyUser);
    editor.putBoolean("sp_key_has_notify_user", hasNotifiedUser);
    editor.apply();
  }
}
