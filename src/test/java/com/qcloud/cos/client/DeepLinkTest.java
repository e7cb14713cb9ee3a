/*
 * Checks how SplashActivity routes an incoming VIEW intent. The package manager must resolve the
 * custom-scheme link to SplashActivity. With the privacy notice already accepted, the splash
 * screen reads the link's cospath, starts the matching screen with the other query parameters as
 * extras, and finishes. A link without a cospath goes on to LoginActivity, the normal sign-in
 * gate. Handling of the intro banner and waiting for the started screen reuse StartToMainTest's
 * static helpers.
 */
package com.qcloud.cos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.qcloud.cos.base.coslib.login.ui.LoginActivity;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.browse.resource.share.BrowserShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A VIEW link with a cospath query reaches the launcher and opens the routed screen with the link's parameters. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void cospathLinkOpensRoutedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marking the notice as accepted skips the consent dialog, so the splash screen moves
        // straight on to routing the link.
        LaunchState.getInstance().setPrivacyNoticeAccepted(true);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("cosbrowser://open?cospath=/browser/share&url=https%3A%2F%2Fshare.example%2Fs%3Fid%3D1"))
                .setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        StartToMainTest.finishBanner(splash);
        Intent routed = StartToMainTest.waitForStart(splash, BrowserShareActivity.class);
        // The url parameter arrives decoded: its %3A, %2F, %3F and %3D escapes become the plain
        // link.
        assertEquals("https://share.example/s?id=1", routed.getStringExtra("url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linkWithoutCospathGoesOnToTheSignInGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LaunchState.getInstance().setPrivacyNoticeAccepted(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cosbrowser://open")).setPackage(app.getPackageName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The intro banner shows only on the version's first launch in this process.
        if (splash.getSupportFragmentManager().findFragmentById(R.id.banner_id) != null) {
            StartToMainTest.finishBanner(splash);
        }
        StartToMainTest.waitForStart(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }
}
