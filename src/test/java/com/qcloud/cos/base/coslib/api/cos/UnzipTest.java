/*
 * Calls the app's CosApi.unzip against a local cloud started by Cloud.start. Before each test a
 * bucket and a matching login are set up, and after each test the server is stopped. One test
 * uploads two small zips and expects each archive's entry under the target folder at the same list
 * position. The other stores plain text under a .zip key and expects a StringValue error starting
 * with "Extract failed". Archives are written to staging files from the store and put under their
 * keys with no metadata.
 */
package com.qcloud.cos.base.coslib.api.cos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.testing.Cloud;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** Unzipping several archives in one call extracts each one under its own target folder. */
@RunWith(RobolectricTestRunner.class)
public class UnzipTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        // The id and secret given to Cloud.start are the ones the login below uses, so requests
        // signed with it are accepted.
        store = Cloud.start(app, "AKIDunzip", "unzip-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDunzip", "unzip-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void eachArchiveGoesToItsOwnTarget() throws Exception {
        putZip("in/a.zip", "one.txt");
        putZip("in/b.zip", "two.txt");

        // Sources and targets pair up by position, so in/a.zip goes to ta/ and in/b.zip goes to
        // tb/.
        LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip = ComponentHolder.getInstance().getCosApi()
                .unzip(REGION, BUCKET, Arrays.asList("in/a.zip", "in/b.zip"), null, Arrays.asList("ta/", "tb/"));
        AtomicReference<ValueFactory<InvokeScfResult.UnzipResponse>> result = new AtomicReference<>();
        unzip.observeForever(result::set);
        // Polls for up to 30 seconds, idling the main looper so the result can reach the observer.
        // On a timeout, result stays null and the next assertion fails with "null" as its message.
        long end = System.currentTimeMillis() + 30_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A successful unzip is delivered as a Wrapper.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Wrapper);
        // Each archive's only entry lands under its own target, so one.txt from a.zip is at
        // ta/one.txt.
        assertTrue(store.exists(BUCKET, "ta/one.txt"));
        assertTrue(store.exists(BUCKET, "tb/two.txt"));
    }

    @Test
    public void aFileThatIsNoArchiveIsRefusedWithTheFunctionsMessage() throws Exception {
        // Plain text is stored under a .zip key, so only the content marks it as not an archive.
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "plain text".getBytes("UTF-8"));
        store.put(BUCKET, "in/notes.zip", file, Collections.emptyMap());

        LiveData<ValueFactory<InvokeScfResult.UnzipResponse>> unzip = ComponentHolder.getInstance().getCosApi()
                .unzip(REGION, BUCKET, Collections.singletonList("in/notes.zip"), null, Collections.singletonList("tn/"));
        AtomicReference<ValueFactory<InvokeScfResult.UnzipResponse>> result = new AtomicReference<>();
        unzip.observeForever(result::set);
        com.qcloud.cos.testing.Wait.waitUntil(() -> result.get() != null);

        assertTrue(String.valueOf(result.get()), result.get() instanceof com.qcloud.cos.base.ui.value.StringValue);
        // The message must begin with "Extract failed", the text this refusal is expected to
        // carry.
        assertTrue(((com.qcloud.cos.base.ui.value.StringValue<?>) result.get()).getValue().startsWith("Extract failed"));
    }

    /**
     * Writes a zip with one entry whose content is its own name in UTF-8, then puts it under key.
     * For example, putZip("in/a.zip", "one.txt") stores an archive whose one.txt contains
     * "one.txt".
     */
    private void putZip(String key, String entry) throws Exception {
        File file = store.newStagingFile();
        // The staging file's folder may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(entry.getBytes("UTF-8"));
            zip.closeEntry();
        }
        store.put(BUCKET, key, file, Collections.emptyMap());
    }
}
