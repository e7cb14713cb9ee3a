/*
 * Checks that Glide, set up by the app's own module, can download a COS object from end to end. A
 * local cloud server is started over a store directory and one bucket with one object is seeded in
 * it. The user then logs in with the same key pair the server was given, and Glide downloads the
 * object to a file whose bytes must equal what was stored. The server is stopped in a finally
 * block, so it is stopped even when the download or the assertion fails.
 */
package com.qcloud.cos.base.coslib.modules.preview;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The app's Glide module loads an object (the preview screens: ObjectJobsTest, TransferPageTest). */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    /**
     * Builds a COSUri for the seeded bucket and region with the given key; the size field is set
     * separately because the constructor does not take it, and the test passes 7, the byte length
     * of "picture" in UTF-8.
     */
    private static COSUri object(String key, long size) {
        COSUri uri = new COSUri("ap-guangzhou", "docs-1250000000", key, null, "etag", null);
        uri.size = size;
        return uri;
    }

    /** A thumbnail is fetched through the object's signed link, from the local server. */
    @Test
    public void glideLoadsObjectsThroughTheAppModule() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        // The server is given exactly one access key pair, and that same pair is used for the
        // login below, so the app signs its requests with a key the server holds.
        LocalCloudServer.start(root, Collections.singletonMap("AKIDthumb", "thumb-secret"));
        try {
            LocalObjectStore store = LocalObjectStore.at(root);
            store.createBucket("docs-1250000000", "ap-guangzhou", "private", false);
            // The staging file's parent directory may not exist yet, so it is created before the
            // content is written; put then stores that file as the object.
            File data = store.newStagingFile();
            data.getParentFile().mkdirs();
            Files.write(data.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
            store.put("docs-1250000000", "photos/a.jpg", data, Collections.emptyMap());
            LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDthumb", "thumb-secret");
            // Glide forbids a blocking get() on the main thread, so the request runs on a separate
            // single-thread executor and the outer get() waits for the downloaded file; the 8 by 8
            // target size does not affect a raw download.
            File file = Executors.newSingleThreadExecutor().submit(() -> Glide.with(RuntimeEnvironment.getApplication())
                    .download(object("photos/a.jpg", 7)).submit(8, 8).get()).get();
            assertEquals("picture", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            LocalCloudServer.stop();
        }
    }
}
