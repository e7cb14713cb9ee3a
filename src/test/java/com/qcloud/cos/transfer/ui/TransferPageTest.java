/*
 * Opens the main BrowserActivity, switches it to the transfer page's downloads tab, and checks the
 * rows shown for download records written straight into the task table. Setup starts a local cloud
 * server that accepts a fresh key and puts the object r.txt in the bucket. It then sets up Wi-Fi,
 * starts the backup module and logs in, so every record belongs to a new user id. Rows are found
 * by laying the list out at a fixed size and matching each child view to the record the adapter
 * holds. Buttons are pressed only after they are shown to be on screen.
 */
package com.qcloud.cos.transfer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.base.coslib.modules.preview.PreviewOtherActivity;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.transfer.R;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The transfer page, as the main screen opens it, lists the records and acts on a row and on group headers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class TransferPageTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "photos-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private File downloads;
    private String userId;

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        // A user of its own: records of this class's other test stay in the process's database.
        String keyId = "AKID" + System.nanoTime();
        // The server accepts only this key, with this secret. It is started for each test and
        // stopped in stopServer.
        LocalCloudServer.start(root, Collections.singletonMap(keyId, "transfer-secret"));
        LocalObjectStore store = LocalObjectStore.at(root);
        store.createBucket(BUCKET, REGION, "private", false);
        File staged = new File(app.getCacheDir(), "staged");
        try (FileOutputStream out = new FileOutputStream(staged)) {
            out.write("row".getBytes("UTF-8"));
        }
        // Every record these tests save points at this object, r.txt, whose content is "row".
        store.put(BUCKET, "r.txt", staged, Collections.emptyMap());
        downloads = new File(app.getFilesDir(), "downloads");
        downloads.mkdirs();
        ComponentHolder.getInstance().getBackupSettings().setDownloadLocation(downloads.getAbsolutePath());
        Cloud.wifi(app);
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        // The login uses the key the server accepts. userId is read after the login, so queries
        // see only this test's records.
        LoginComponentHolder.get().getLoginManager().loginWithKey(keyId, "transfer-secret");
        userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void rowsShowTheRecordsAndRowAndGroupActionsWork() throws Exception {
        // One record each in the completed, failed and paused states, each with its own file name
        // taken from its etag.
        saveDownload("etag-done", 4);
        saveDownload("etag-failed", 2);
        saveDownload("etag-paused", 1);
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        RecyclerView list = downloadList(main);
        // The list fills asynchronously from the database, so the test polls until it has three
        // rows.
        await(() -> rows(list).size() == 3);

        // Each record is a row, and each is the first of its group, so each carries the group's header,
        // whose action acts on its group: start the paused, retry the failed, clear the completed.
        String[] labels = {app.getString(R.string.start), app.getString(R.string.retry), app.getString(R.string.cancel)};
        for (int i = 0; i < 3; i++) {
            // The state order 1, 2, 4 matches the labels start, retry and cancel in the array
            // above.
            assertEquals(labels[i], ((TextView) row(list, new int[]{1, 2, 4}[i]).findViewById(R.id.actionText)).getText().toString());
        }
        // Pressing the paused group's header action starts that record. Once it completes there
        // are two completed records.
        Press.click(row(list, 1).findViewById(R.id.actionText));
        await(() -> downloadsIn(4).size() == 2);
        View failed = row(list, 2);
        assertEquals("etag-failed.txt", ((TextView) failed.findViewById(R.id.titleText)).getText().toString());
        assertTrue(failed.findViewById(R.id.infoLayout).getVisibility() == View.VISIBLE);
        // The failed row shows its file name and its info layout. Pressing the row's action area,
        // not the header, retries it, which brings the completed count to three.
        Press.click(failed.findViewById(R.id.actionArea));
        await(() -> downloadsIn(4).size() == 3);

        // The three completed records now form one group: a row in state 4 exists and none is in
        // state 2.
        await(() -> rows(list).size() == 3 && row(list, 4) != null && row(list, 2) == null);
        Press.click(row(list, 4).findViewById(R.id.actionText));
        // The idle lets the confirmation dialog be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirm_delete");
        // Confirming the dialog clears the completed group, after which both the table and the
        // list are empty.
        Press.click(confirm.getDialog().findViewById(com.qcloud.cos.base.ui.R.id.confirm));
        await(() -> downloadsIn(4).isEmpty() && rows(list).isEmpty());
    }

    /** A finished download of a file with no preview of its own opens the generic preview, with its size. */
    @Test
    public void finishedDownloadWithoutPreviewOpensTheGenericPreview() throws Exception {
        saveDownload("etag-other", 4);
        // The file on disk holds three zero bytes, yet the expected text below is
        // formatFileSize(0).
        java.nio.file.Files.write(new File(downloads, "etag-other.txt").toPath(), new byte[3]);
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        RecyclerView list = downloadList(main);
        await(() -> rows(list).size() == 1);
        // A tap on the row (its drag layout takes a press and release as a tap).
        View tapped = row(list, 4).findViewById(R.id.dragLayout);
        assertTrue(tapped.isShown());
        // A press at 0 ms and a release 50 ms later at the same point (10, 10), with no movement
        // between them.
        tapped.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        tapped.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The intent that the tap started is built into the preview activity, so the preview's own
        // views can be read.
        PreviewOtherActivity preview = Robolectric.buildActivity(PreviewOtherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(SizeUtils.formatFileSize(0), ((TextView) preview.findViewById(R.id.file_info_textview)).getText().toString());
    }

    /** The main screen's transfer page, on its downloads tab. */
    private static RecyclerView downloadList(BrowserActivity main) {
        // The idle lets the fragment change requested by setCurrentTransferItem take effect before
        // the fragment's view is read.
        main.setCurrentTransferItem();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getFragmentDelegate().getTransferFragment().getView();
        ((TabHost) page.findViewById(R.id.v)).setCurrentTab(1);
        // Tab 1 has to be selected before this check, which fails the test unless R.id.s inside
        // R.id.c is fully on screen.
        Press.assertOnScreen(page.findViewById(R.id.c).findViewById(R.id.s));
        return page.findViewById(R.id.c).findViewById(R.id.o);
    }


    private static List<View> rows(RecyclerView list) {
        // Robolectric has no real layout pass, so the list is measured and laid out at 1080 by
        // 4000 pixels before its children are read. The height leaves room for every row these
        // tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row whose record is in the given state. */
    private static View row(RecyclerView list, int state) {
        // Each child is matched to its adapter position and then to the record the adapter holds.
        // When no row holds the state, the method returns null, which the wait on the completed
        // group relies on.
        for (View row : rows(list)) {
            DownloadItem item = (DownloadItem) ((TransferListAdapter) list.getAdapter())
                    .getItems().get(list.getChildAdapterPosition(row));
            if (item.state == state) {
                return row;
            }
        }
        return null;
    }

    /**
     * All records point at r.txt with the local path downloads/<etag>.txt. As in
     * TransferEngineTest, the second save stores the requested state.
     */
    private void saveDownload(String etag, int state) throws Exception {
        DownloadItem item = new DownloadItem(userId, REGION, BUCKET, "r.txt", new File(downloads, etag + ".txt").getAbsolutePath(),
                0, System.nanoTime(), etag, null);
        onDb(() -> { ComponentHolder.getInstance().getDatabase().getTaskDao().saveRecord(item); return null; });
        item.state = state;
        onDb(() -> { ComponentHolder.getInstance().getDatabase().getTaskDao().saveRecord(item); return null; });
    }

    private List<DownloadItem> downloadsIn(int state) throws Exception {
        return onDb(() -> ComponentHolder.getInstance().getDatabase().getTaskDao().findRecords(userId, state));
    }

    private <T> T onDb(Callable<T> call) throws Exception {
        return db.submit(call).get();
    }

    /**
     * Like Wait.waitUntil, but with a 20-second limit, a failure thrown as an AssertionError, and
     * no final idle once the condition holds.
     */
    private static void await(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }
}
