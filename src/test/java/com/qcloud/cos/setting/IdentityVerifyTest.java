/*
 * Robolectric tests of the account checks on the Me tab after a console sign-in. The stub server
 * creates a console session, whose "uin=...; skey=..." string is split to sign in. The server's
 * account state is set before opening the main screen at page 2 of its ViewPager2. In the first
 * test, the main screen must start IdentityVerifyFragment for a result with request code 40020;
 * after the server's state changes, a pause and resume must finish that screen. In the second
 * test, the authentication dialog appears, and pressing its agree check and then the cancel button
 * must produce the open-COS success toast.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;
import com.qcloud.cos.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** A console sign-in whose identity is not verified gets the verification screen from the Me tab; it closes once verified. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class IdentityVerifyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void unverifiedAccountIsSentToVerificationUntilVerified() throws Exception {
        // An empty key map is passed because these tests sign in with a console session rather
        // than a key.
        LocalCloudServer.start(new File(app.getFilesDir(), "store"), Collections.emptyMap());
        LocalCloudServer server = LocalCloudServer.current();
        // The account state is set before sign-in, so the Me tab sees it on its first load.
        server.setAccountState(false, true);
        // The session string is split on "; "; the uin part is taken first and skey second, and
        // each has its "uin=" or "skey=" prefix cut off.
        String[] session = server.newConsoleSession().split("; ");
        String uin = session[0].substring("uin=".length());
        String skey = session[1].substring("skey=".length());
        // Only uin and skey are given; the other details are passed as null.
        LoginComponentHolder.get().getLoginManager().loginWithDetails(uin, skey, null, null, null, null, null);
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();

        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // A one-slot array lets the polling lambda keep the intent it took, since
        // getNextStartedActivityForResult consumes it.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        SettingTestSupport.waitUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // The mask keeps the low 16 bits, so any bits set above them do not affect the comparison
        // with 40020.
        assertEquals(40020, opened[0].requestCode & 0xffff);
        // The container is told which fragment to host through the fragmentClass extra.
        assertEquals(IdentityVerifyFragment.class.getName(), opened[0].intent.getStringExtra("fragmentClass"));

        // The verification screen is built from the exact intent the main screen started.
        ActivityController<FragmentContainerActivity> verify = Robolectric.buildActivity(FragmentContainerActivity.class, opened[0].intent).setup();
        // The server changes the state only after the screen is up, so the screen can only see the
        // change on a later check.
        server.setAccountState(true, true);
        // A pause and resume cycle runs the screen's resume path again against the updated server
        // state.
        verify.pause().resume();
        SettingTestSupport.waitUntil(() -> verify.get().isFinishing());
        assertTrue(verify.get().isFinishing());
    }

    @Test
    public void verifiedNewAccountAgreesAndOpensTheService() throws Exception {
        LocalCloudServer.start(new File(app.getFilesDir(), "store"), Collections.emptyMap());
        LocalCloudServer.current().setAccountState(true, false);
        String[] session = LocalCloudServer.current().newConsoleSession().split("; ");
        LoginComponentHolder.get().getLoginManager().loginWithDetails(session[0].substring("uin=".length()),
                session[1].substring("skey=".length()), null, null, null, null, null);
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();

        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The account loads first, then its status: each step gets its own wait.
        Wait.waitUntil(() -> main.findViewById(R.id.uin_text) != null && ((TextView) main.findViewById(R.id.uin_text)).length() > 0);
        // Runs main-looper tasks delayed by up to 100 ms, so status work posted after the account
        // loads can run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DialogFragment[] agreement = new DialogFragment[1];
        // The dialog is searched for by its "authenticationDialog" tag, and the wait also requires
        // its Dialog to exist, because the views below are read from it.
        Wait.waitUntil(() -> (agreement[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("authenticationDialog")) != null && agreement[0].getDialog() != null);
        // The agree check is ticked before the button press; the test then expects the open-COS
        // success toast.
        Press.click(agreement[0].getDialog().findViewById(R.id.agreeCheck));
        Press.click(agreement[0].getDialog().findViewById(R.id.cancel));
        // The toast text is compared to the open_cos_success string resource, so only that exact
        // message ends the wait.
        Wait.waitUntil(() -> app.getString(R.string.open_cos_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
