/*
 * Runs the speed test from the diagnosis screen against the app's LocalObjectStore, using a detect
 * link in place of the region and bucket pickers. The test finds NetworkProbeFragment among the
 * activity's fragments and switches to the second tab. It builds a link whose detect_code is the
 * Base64 of a JSON credential naming the test bucket, starts the test, and polls
 * SpeedTestViewModel until its state is 2, then checks progress, speeds and errors there. Finally
 * it waits, under the same 60 second deadline, until the temporary object named by KEY has been
 * removed from the bucket.
 */
package com.qcloud.cos.networkprobing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.router.core.QRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The speed test, started with a test link on the diagnosis screen, uploads, downloads and deletes its file. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private static final String BUCKET = "speed-1250000000";
    /**
     * This is the object key the speed test writes; its absence at the end shows the cleanup ran.
     */
    private static final String KEY = "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data";

    @Test
    public void testLinkUploadsDownloadsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalObjectStore store = LocalObjectStore.get(app);
        store.createBucket(BUCKET, "ap-guangzhou", "private", false);

        QRouter.getInstance().build("/network/diagnose").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by type among all fragments, so the loop keeps the last
        // NetworkProbeFragment if there are several.
        NetworkProbeFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkProbeFragment) {
                fragment = (NetworkProbeFragment) f;
            }
        }
        assertNotNull(fragment);
        View root = fragment.getView();
        // The tabs sit side by side, the mark under the chosen one; the speed test is the second tab.
        Press.assertOnScreen(activity.findViewById(R.id.firstTab));
        Press.assertOnScreen(activity.findViewById(R.id.firstPanel));
        Press.click(activity.findViewById(R.id.secondTab));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames; the pager finishes its page turn as two frames would.
        View pager = activity.findViewById(R.id.viewPager);
        pager.computeScroll();
        pager.computeScroll();
        Press.assertOnScreen(activity.findViewById(R.id.secondTab));
        Press.assertOnScreen(activity.findViewById(R.id.secondPanel));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.firstPanel).getVisibility());
        // The view model is taken from the fragment's scope, and its state is polled below.
        SpeedTestViewModel viewModel = ViewModelProviders.of(fragment).get(SpeedTestViewModel.class);

        // expiredTime is in seconds and set an hour ahead, so the credential stays valid for the
        // whole run.
        String json = "{\"secretId\":\"AKIDspeed\",\"secretKey\":\"speedKey\",\"sessionToken\":\"token\","
                + "\"bucket\":\"" + BUCKET + "\",\"region\":\"ap-guangzhou\",\"expiredTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // NO_WRAP keeps the code on a single line, and NO_PADDING drops the trailing '='
        // characters, so the code can sit in the query string unescaped.
        String code = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING);
        ((CheckBox) root.findViewById(R.id.ckb_custom_url)).setChecked(true);
        // Link mode shows the link field and hides the region and bucket buttons.
        Press.assertOnScreen(root.findViewById(R.id.et_custom_url));
        assertFalse(root.findViewById(R.id.btn_region).isShown());
        assertFalse(root.findViewById(R.id.lay_upload).isShown());
        ((EditText) root.findViewById(R.id.et_custom_url)).setText("https://speed.example/detect?detect_code=" + code);
        Press.click(root.findViewById(R.id.btn_start_test));

        long deadline = System.currentTimeMillis() + 60_000;
        // State 2 is the one the test treats as finished; each round drains the main looper so
        // values posted from the transfer threads are applied.
        while (viewModel.getTestState().getValue() != 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, (int) viewModel.getTestState().getValue());
        assertNull(viewModel.getUploadError().getValue());
        assertNull(viewModel.getDownloadError().getValue());
        assertEquals(100, (int) viewModel.getUploadProgress().getValue());
        assertEquals(100, (int) viewModel.getDownloadProgress().getValue());
        assertTrue(viewModel.getUploadAverageSpeed().getValue() >= 0);
        assertTrue(viewModel.getDownloadAverageSpeed().getValue() >= 0);
        // The finished sections show their results in place of the live speed; the page scrolls down to them.
        scrolledOnScreen(root.findViewById(R.id.lay_upload_complete));
        scrolledOnScreen(root.findViewById(R.id.lay_download_complete));
        assertFalse(root.findViewById(R.id.txt_download_speed).isShown());
        // The test object is deleted in the background once both speeds are in.
        while (store.exists(BUCKET, KEY) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(store.exists(BUCKET, KEY));
    }

    /**
     * Asks the scrolling parents to bring the whole view into the visible area before checking
     * that it is on screen.
     */
    private static void scrolledOnScreen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Press.assertOnScreen(view);
    }
}
