package com.qcloud.cos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.coslib.login.ui.LoginActivity;
import com.qcloud.cos.base.ui.dialog.PrivacyDialog;
import com.qcloud.cos.base.ui.launch.LaunchState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J2: first start shows the intro banner and the privacy dialog; accepting it with no account leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsPrivacyDialogThenLogin() {
        assertFalse(LaunchState.getInstance().isPrivacyNoticeAccepted());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.banner_id) instanceof BannerFragment);
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog");
        assertNotNull(dialog);
        assertTrue(dialog instanceof PrivacyDialog);

        dialog.getDialog().findViewById(R.id.cancel).performClick();
        splash.onBannerFinished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.alreadyPrivacyDialogKey, false));
        assertTrue(splash.isFinishing());
    }
}
