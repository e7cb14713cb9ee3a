/*
 * Opens the scan screen through its "/scan" route with camera permission granted, and builds the
 * activity from the intent the router started. The tests then feed text to the ScanCodeView as if
 * it had been decoded from a code. A link carrying both id and token starts BrowserShareActivity
 * with that link in the "url" extra and finishes the scanner. A link without the token, or plain
 * text, starts nothing and leaves the scanner open for another scan.
 */
package com.qcloud.cos.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qcloud.cos.base.ui.R;
import com.tencent.qcloud.router.core.QRouter;
import com.tencent.scanlib.ui.ScanCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan screen, opened through its route, hands a decoded share link to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Application app;
    private ScanActivity activity;
    private ScanCodeView scanCodeView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera permission is granted on the application before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Under Robolectric, navigation() only records the started intent; getNextStartedActivity
        // takes it off the queue, so the activity is built from the intent the route really
        // produced.
        QRouter.getInstance().build("/scan").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        scanCodeView = activity.findViewById(R.id.scanCodeView);
    }

    @Test
    public void shareLinkOpensTheShareScreen() {
        String link = "https://share.example/s?id=abc&token=xyz";

        // deliverScanResult returns true for both accepted and rejected text here, so the outcome
        // is judged by which activity starts and whether the scanner finishes.
        assertTrue(scanCodeView.deliverScanResult(link));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The target is compared by its class name as a string.
        assertEquals("com.qcloud.cos.browse.resource.share.BrowserShareActivity", started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTextScansAgain() {
        // This link has an id but no token, so it must not open the share screen.
        assertTrue(scanCodeView.deliverScanResult("https://share.example/s?id=abc"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // After a rejected scan, the view still accepts the next result, and plain text also keeps
        // the screen open.
        assertTrue(scanCodeView.deliverScanResult("plain text"));
        assertFalse(activity.isFinishing());
    }
}
