package com.qcloud.cos.networkprobing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

/** The speed test, started with a test link on the diagnosis screen, uploads, downloads and deletes its file. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private static final String BUCKET = "speed-1250000000";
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
        NetworkProbeFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkProbeFragment) {
                fragment = (NetworkProbeFragment) f;
            }
        }
        assertNotNull(fragment);
        View root = fragment.getView();
        SpeedTestViewModel viewModel = ViewModelProviders.of(fragment).get(SpeedTestViewModel.class);

        String json = "{\"secretId\":\"AKIDspeed\",\"secretKey\":\"speedKey\",\"sessionToken\":\"token\","
                + "\"bucket\":\"" + BUCKET + "\",\"region\":\"ap-guangzhou\",\"expiredTime\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String code = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING);
        ((CheckBox) root.findViewById(R.id.ckb_custom_url)).setChecked(true);
        ((EditText) root.findViewById(R.id.et_custom_url)).setText("https://speed.example/detect?detect_code=" + code);
        Press.click(root.findViewById(R.id.btn_start_test));

        long deadline = System.currentTimeMillis() + 60_000;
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
        // The test object is deleted in the background once both speeds are in.
        while (store.exists(BUCKET, KEY) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(store.exists(BUCKET, KEY));
    }
}
