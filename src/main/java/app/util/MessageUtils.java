/*
 * Shows toast messages through CosApplication and treats a token-expiry message as a forced
 * logout.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import app.login.di.LoginComponentHolder;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.R;

public class MessageUtils {

    public static void showToast(final Context context, int id, final int duration) {
        // Resolves the string resource id to text, then applies the same expiry check as
        // showMessage.
        showMessage(context, CosApplication.getInstance().getText(id), duration);
    }

    public static void showMessage(Context context, final CharSequence msg, final int duration) {
        // Matches on a substring, so any message holding this phrase triggers the logout path. The
        // text shown is the tokenExpired resource, not the original message.
        if (msg.toString().contains("user access token error or expire")) {
            CosApplication.getInstance().showToastInternal(CosApplication.getInstance().getText(R.string.tokenExpired), duration);
            // logoutQuietly marks the account unavailable, finishes all activities and routes to
            // the login screen without a second toast.
            LoginComponentHolder.get().getLoginManager().logoutQuietly();
            Activity activity = CosApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            CosApplication.getInstance().showToastInternal(msg, duration);
        }
    }
}
