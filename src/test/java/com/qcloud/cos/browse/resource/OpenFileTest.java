/*
 * Runs the open-file screen end to end against a local stub cloud. setUp stores one text object
 * and logs in with the key pair the stub was started with. Each test then routes to
 * "/page/preview" with the region, bucket, object key and a local path that does not exist yet,
 * and lets OpenFileActivity run until it finishes. The success test checks the downloaded bytes
 * and the view chooser it launches. The missing-key test checks the error toast instead.
 * stopServer runs after every test, so each test starts from a freshly started stub.
 */
package com.qcloud.cos.browse.resource;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qcloud.cos.base.coslib.api.ErrorMessageTransfer;
import com.qcloud.cos.testing.Cloud;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.router.core.QRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** A finished download whose file is gone is fetched again through the open-file screen, then opened. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    /**
     * Shared by setUp and open, so the routed extras name the same bucket that setUp filled.
     */
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Cloud.start returns the store behind the stub server; the same key pair is used for the
        // login below, so requests are signed with credentials the stub accepts.
        LocalObjectStore store = Cloud.start(app, "AKIDopen", "open-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        File data = store.newStagingFile();
        // The staging file's parent directory may not exist yet, and Files.write throws
        // NoSuchFileException rather than creating it.
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
        // The object is stored under docs/readme.txt with no user metadata; this is the key the
        // first test downloads.
        store.put(BUCKET, "docs/readme.txt", data, Collections.emptyMap());
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDopen", "open-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void downloadsThenOpensTheFile() throws Exception {
        // Nothing is ever written to this path before the activity runs, which is the "finished
        // download whose file is gone" case the screen must handle.
        String localPath = new File(app.getFilesDir(), "Download/readme.txt").getAbsolutePath();
        OpenFileActivity activity = open("docs/readme.txt", localPath);

        // waitUntil polls until the activity has called finish, which happens only after the
        // download and hand-off, or the error, are done.
        waitUntil(activity::isFinishing);
        // Comparing against the exact text put in setUp proves the object was written to the given
        // local path and not somewhere else.
        assertEquals("hello file", new String(Files.readAllBytes(new File(localPath).toPath()), StandardCharsets.UTF_8));
        // The activity starts a chooser, so the real view intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void missingObjectShowsTheError() throws Exception {
        String localPath = new File(app.getFilesDir(), "Download/gone.txt").getAbsolutePath();
        // setUp never stores docs/gone.txt, so the stub answers the download with a NoSuchKey
        // error.
        OpenFileActivity activity = open("docs/gone.txt", localPath);

        waitUntil(activity::isFinishing);
        // The expected text comes from the app's own error transform, so the test follows whatever
        // wording that transform gives NoSuchKey.
        assertEquals(ErrorMessageTransfer.getInstance().serviceErrorTransform("NoSuchKey"), ShadowToast.getTextOfLatestToast());
    }

    /** The transfer list opens a finished download whose local file is missing this way. */
    private OpenFileActivity open(String key, String localPath) {
        // The route carries everything the screen needs as string extras; the key names must match
        // the ones OpenFileActivity reads.
        QRouter.getInstance().build("/page/preview")
                .withString("regionForBatchOperator-key", REGION)
                .withString("bucketForBatchOperator-key", BUCKET)
                .withString("cos-path-key", key)
                .withString("local-path-key", localPath)
                .withString("etag-key", "etag")
                .navigation();
        // navigation starts the screen from the application context, so the intent is taken from
        // the application's shadow, not from an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Checks the route really resolves to OpenFileActivity before building it from that
        // intent.
        assertEquals(OpenFileActivity.class.getName(), started.getComponent().getClassName());
        // setup() drives create, start and resume, which is what starts the download.
        return Robolectric.buildActivity(OpenFileActivity.class, started).setup().get();
    }
}
