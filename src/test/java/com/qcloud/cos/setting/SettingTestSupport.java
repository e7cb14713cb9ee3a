/*
 * Helpers shared by the setting tests. mePage signs in against a local server and lands on the Me
 * tab, and press clicks a view and builds whatever screen that click started. dialog and confirm
 * find and accept dialog fragments. Robolectric runs main-thread work only when the main looper is
 * idled, so each helper idles after the step that posts work. waitUntil also sleeps between checks
 * so background executors can finish.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.Press;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** Opens the setting screens as the app does, waits for work on the app's executors and presses dialog buttons. */
final class SettingTestSupport {
    /**
     * The one key pair that mePage's server accepts and that it signs in with.
     */
    static final Map<String, String> KEY_PAIR = Collections.singletonMap("AKIDsettings", "settings-secret");

    private SettingTestSupport() {
    }

    /**
     * Polls done, idling the main looper and sleeping 20 ms between checks, and fails with "timed
     * out" once 10 s of uptime have passed. A final idle lets work posted by the last check run.
     */
    static void waitUntil(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's Me page, signed in with a key the local server knows (the test class needs FragmentTabHostShadow). */
    static BrowserActivity mePage() throws Exception {
        // A server the test class already started is reused, so its keys and store stay as that
        // test set them.
        if (LocalCloudServer.current() == null) {
            LocalCloudServer.start(new File(CosApplication.getInstance().getFilesDir(), "store"), KEY_PAIR);
        }
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDsettings", "settings-secret");
        // The splash screen prepares the backup module before it opens the main screen.
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Pressing the person tab shows the Me page, and the idle lets its fragment attach.
        Press.click(main.findViewById(R.id.personTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Presses a shown view and builds the screen it starts. */
    static <T extends Activity> ActivityController<T> press(Activity from, int viewId, Class<T> screen) {
        Press.click(from.findViewById(viewId));
        // The intent recorded by the click is used to build the next screen, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling first runs any pending fragment transaction, so a dialog shown by the last click
        // can be found. A tag with no fragment gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void confirm(FragmentActivity activity, String tag) {
        // Presses the dialog's confirm button, then idles so the work it posts completes.
        Press.click(dialog(activity, tag).getDialog().findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
