/*
 * Checks what happens when a file is shared into the main screen with ACTION_SEND. The main screen
 * starts the upload options screen for result exactly once; that screen takes a folder from the
 * folder picker, and saving it returns a result that the main screen turns into an upload landing
 * in the local object store. setUp starts the cloud with one key, makes a private bucket and signs
 * in with that key, and the server is stopped after each test. The second test checks that two
 * options screens open at once each keep their own file when one is recreated and closed. Results
 * between activities are handed back by hand through Robolectric shadows.
 */
package com.qcloud.cos.browse.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.framework.SingleFragmentActivity;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.cos.lib.core.BrowserEndpoint;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** A file shared into the main screen opens the upload options once and is uploaded to the folder picked there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class IncomingShareTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "inbox-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        // Cloud.start returns the store the test reads from; the same key id and secret are used
        // to sign in below.
        store = Cloud.start(app, "AKIDshare", "share-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDshare", "share-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void sharedFileIsUploadedToThePickedFolder() throws Exception {
        File shared = new File(app.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("shared text".getBytes(StandardCharsets.UTF_8));
        }
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        // The share carries a text type and a file: URI pointing into the app's files dir, as a
        // share from another app would.
        Intent send = new Intent(app, BrowserActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class, send).setup().get();
        // Idles the main looper so the share is handled and the options screen is started.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult options = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SingleFragmentActivity.class.getName(), options.intent.getComponent().getClassName());
        // A second poll returns null, which shows the share opened the options screen only once.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, options.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Press.click(screen.findViewById(R.id.browseFolder));
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BrowserFolderActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The result has the picker's shape: a BrowserEndpoint as JSON under browserEndpoint, here
        // naming the bucket's inbox/ folder.
        String picked = new Gson().toJson(new BrowserEndpoint(REGION, BUCKET, "inbox/"));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("browserEndpoint", picked));
        shadowOf(Looper.getMainLooper()).idle();

        TextView save = screen.findViewById(R.id.saveButton);
        // Scrolls the save button into view first so assertOnScreen can find it, then requires its
        // text colour to differ from its background colour.
        save.requestRectangleOnScreen(new Rect(0, 0, save.getWidth(), save.getHeight()), true);
        Press.assertOnScreen(save);
        assertNotEquals(((ColorDrawable) save.getBackground()).getColor(), save.getCurrentTextColor());
        Press.click(save);
        // Save finishes the options screen; its result is passed back to the main screen by hand,
        // matched by the intent the screen was started with.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(options.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // Polls for up to 10 s for inbox/note.txt, the picked prefix plus the file's name; the
        // upload runs off the main thread, so each round idles the looper and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!store.exists(BUCKET, "inbox/note.txt")) {
            assertTrue("not uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void firstOptionsScreenKeepsItsFileAfterTheSecondIsRotatedAndClosed() throws Exception {
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        // Two options screens come from two separate shares. The second is recreated as on
        // rotation, then finished and destroyed, and the first must still show first.txt; a
        // missing fileName view reads as null and fails the equality.
        SingleFragmentActivity first = Robolectric.buildActivity(SingleFragmentActivity.class, optionsFor("first.txt")).setup().get();
        ActivityController<SingleFragmentActivity> second =
                Robolectric.buildActivity(SingleFragmentActivity.class, optionsFor("second.txt")).setup();
        second.recreate();
        second.get().finish();
        second.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        TextView fileName = first.findViewById(R.id.fileName);
        assertEquals("first.txt", fileName == null ? null : fileName.getText().toString());
    }

    /**
     * Writes a file named and filled with name, shares it into a new BrowserActivity, and returns
     * the intent that activity used to start the options screen, so each call has its own main
     * screen.
     */
    private Intent optionsFor(String name) throws Exception {
        File shared = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        Intent send = new Intent(app, BrowserActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }
}
