/*
 * Runs a first start from the launcher intent through to the main screen, then a second start,
 * against a LocalCloudServer that holds one key pair and one bucket. The test walks
 * SplashActivity, LoginActivity and BrowserActivity in turn, building each next activity from the
 * intent the previous one started, which waitForStart collects. waitFor drives the Robolectric
 * main looper in 100 ms steps and polls its condition for up to 20 seconds, so background work
 * that posts back to the main thread can complete. finishBanner and waitForStart are
 * package-visible statics shared with DeepLinkTest.
 */
package com.qcloud.cos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.coslib.login.ui.LoginActivity;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ErasableInputText;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import cos.stub.server.LocalCloudServer;
import sdk.cls.LogUploader;

/** From the launcher, consent (the remote config is fetched), key sign-in on the sign-in screen (its key check logged for upload), the bucket tab lists the store's bucket; a second start goes straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class StartToMainTest {
    private static final String KEY_ID = "AKIDstarttomain0001";
    private static final String KEY = "startToMainKey0001";
    private static final String BUCKET = "photos-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        // The system property points LocalObjectStore at the directory the server serves, so the
        // bucket created below is the one the app lists.
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap(KEY_ID, KEY));
        // This is the latest version the server reports; the test later waits until LaunchState
        // holds its parsed code, which shows the remote config was fetched.
        LocalCloudServer.current().setLatestVersion("2.9.0");
        LocalObjectStore.at(root).createBucket(BUCKET, "ap-guangzhou", "private", false);
    }

    @After
    public void tearDown() {
        LocalCloudServer.stop();
    }

    @Test
    public void consentSignInThenMainScreenAndSecondStart() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog");
        // The dialog's cancel button is the one that accepts and goes on; confirm leaves the app.
        Press.click(privacy.getDialog().findViewById(R.id.cancel));
        finishBanner(splash);
        Intent login = waitForStart(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // Acceptance is not yet recorded at this point; the check after sign-in shows it is stored
        // only once the key login has gone through.
        assertFalse(LaunchState.getInstance().isPrivacyNoticeAccepted());
        waitFor("the remote config's update offer", () -> LaunchState.getInstance().getLatestVersionCode()
                == CosApplication.getInstance().parseVersionCode("2.9.0"));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idle();
        // The sign-in screen must not show the consent dialog again during the same run.
        assertNull(loginActivity.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog"));
        View form = loginActivity.getSupportFragmentManager().findFragmentById(R.id.login_fragment).getView();
        ((CheckBox) form.findViewById(R.id.agreement_check_box)).setChecked(true);
        // The agreement box must be checked and the key sign-in mode chosen before the id and key
        // fields are filled and the login button is pressed.
        Press.click(form.findViewById(R.id.aksk_login));
        ((ErasableInputText) form.findViewById(R.id.account_input)).getEditText().setText(KEY_ID);
        ((ErasableInputText) form.findViewById(R.id.password_input)).getEditText().setText(KEY);
        Press.click(form.findViewById(R.id.login_button));
        Intent main = waitForStart(loginActivity, BrowserActivity.class);
        assertTrue(LaunchState.getInstance().isPrivacyNoticeAccepted());
        // The key check must have been logged for upload as a page_load record for bucket-list
        // with status 200.
        assertTrue(LogUploader.getInstance().records().stream().map(Object::toString).anyMatch(
                r -> r.contains("type=page_load") && r.contains("rId=bucket-list") && r.contains("statusCode=200")));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, main).setup().get();
        ResourceListFragment buckets = (ResourceListFragment) browser.getFragmentDelegate().getBucketFragment();
        waitFor("the store's bucket in the bucket tab", () -> buckets.getView() != null && hasText(buckets.getView(), BUCKET));

        // A second start with the same launch intent must go straight to BrowserActivity, with no
        // consent dialog and no sign-in.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(waitForStart(second, BrowserActivity.class));
        assertNull(second.getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog"));
    }

    /** Drags on the intro banner's last page, as a user leaves it. */
    static void finishBanner(SplashActivity splash) {
        BannerFragment banner = (BannerFragment) splash.getSupportFragmentManager().findFragmentById(R.id.banner_id);
        // Page index 4 is set without animation, then a 100 ms drag moves from half to a quarter
        // of the pager's width at mid-height, a leftward swipe made from that page.
        banner.viewPager.setCurrentItem(4, false);
        View pager = banner.viewPager;
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pager.getWidth() / 4f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pager.getWidth() / 4f, y, 0));
    }

    /**
     * Polls the shadow for the next started activity; the one-element array lets the lambda keep
     * the intent it saw. The test fails if the first activity started is of another class, even if
     * the target would have come later.
     */
    static Intent waitForStart(Activity from, Class<?> target) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(target.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(target.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the given string;
     * partial matches do not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The 20 second limit is measured in wall-clock time. Each round advances the looper's clock
     * by 100 ms, checks the condition, then sleeps 20 ms so background threads can progress. On
     * timeout the test fails and names what it waited for.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
