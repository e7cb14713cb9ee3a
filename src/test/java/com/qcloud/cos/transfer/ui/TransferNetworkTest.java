/*
 * Checks how transfers react to network changes, reusing TransferEngineTest's setup and helpers
 * through an instance of that class. One test moves from cellular to Wi-Fi and then to no network,
 * and polls the task tables after each change.
 */
package com.qcloud.cos.transfer.ui;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkCapabilities;

import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.transfer.di.TransferComponentHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.bucket.ComponentHolder;

/**
 * Wi-Fi-only downloads wait on cellular and run on Wi-Fi; losing the network pauses running
 * transfers. In a class of its own: the app's NetworkMonitor hears the system callbacks of the
 * process's first Application only.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferNetworkTest {
    private final TransferEngineTest t = new TransferEngineTest();

    @Test
    public void wifiOnlyWaitsOnCellularAndNoNetworkPauses() throws Exception {
        t.setUp();
        t.putObject("w.txt", "wifi only");
        ComponentHolder.getInstance().getBackupSettings().setDownloadOnlyWifi(true);
        t.setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        TransferComponentHolder.get().transferRepository();
        t.sendDownload("w.txt", new File(t.downloads, "w.txt"), "etag-w");
        // With downloads limited to Wi-Fi and only cellular connected, the download has to wait in
        // state 6 instead of running.
        waitUntil(() -> t.downloadsIn(6).size() == 1);
        t.setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        // Switching to Wi-Fi lets the waiting download complete (state 4) and write
        // downloads/w.txt.
        waitUntil(() -> t.downloadsIn(4).size() == 1);
        assertEquals("wifi only", TransferEngineTest.read(new File(t.downloads, "w.txt")));

        // Before the network goes away, the task table holds a waiting download, and an upload is
        // saved without its state being set.
        t.saveDownload("n.txt", 0, "etag-n");
        UploadItem upload = new UploadItem(t.userId, "ap-guangzhou", "photos-1250000000", "n.txt", "file:///none.txt", 0, 42L);
        t.onDb(() -> { ComponentHolder.getInstance().getDatabase().getBucketDao().upsertObject(upload); return null; });
        // An upload not yet started (state -1) is paused too: it waits for the network (6).
        UploadItem pending = new UploadItem(t.userId, "ap-guangzhou", "photos-1250000000", "p.txt", "file:///pending.txt", 0, 43L);
        pending.state = -1;
        t.onDb(() -> { ComponentHolder.getInstance().getDatabase().getBucketDao().upsertObject(pending); return null; });
        // Losing the network has to pause the waiting download and that upload (state 1), and make
        // the not-started upload wait (state 6). The check after the wait confirms that no record
        // is left in state 0 or -1.
        t.setNetwork(-1);
        waitUntil(() -> t.downloadsIn(1).size() == 1 && t.uploadsIn(1).size() == 1 && t.uploadsIn(6).size() == 1);
        assertTrue(t.downloadsIn(0).isEmpty() && t.uploadsIn(0).isEmpty() && t.uploadsIn(-1).isEmpty());
    }
}
