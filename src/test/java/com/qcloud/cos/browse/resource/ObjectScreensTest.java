package com.qcloud.cos.browse.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.BrowseTestApp;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.share.BrowserShareActivity;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The object detail page and the share-link screen, opened the way the object list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseTestApp.class)
public class ObjectScreensTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap("AKIDdetail", "detail-secret"));
        LocalObjectStore.at(root).createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDdetail", "detail-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void detailPageShowsNameAndSize() {
        COSUri uri = new COSUri(REGION, BUCKET, "docs/report.pdf", null, "etag", null);
        uri.size = 3072;
        uri.lastModify = "2024-01-02T03:04:05.000Z";
        uri.storageClass = "STANDARD";
        uri.isLatestVersion = true;
        Intent intent = new Intent(app, ObjectDetailActivity.class).putExtra("cosUri", uri);
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();

        assertEquals("report.pdf", ((TextView) activity.findViewById(R.id.tv_object_key)).getText().toString());
        assertEquals(SizeUtils.formatFileSize(3072), ((TextView) activity.findViewById(R.id.tv_storage_class)).getText().toString());
    }

    @Test
    public void shareScreenWithoutALinkShowsTheErrorAndCloses() {
        BrowserShareActivity activity = Robolectric.buildActivity(BrowserShareActivity.class,
                new Intent(app, BrowserShareActivity.class)).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.share_error_invalid_link), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
