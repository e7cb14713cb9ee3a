/*
 * Drives the app's transfer engine from outside. The tests post upload and download requests as
 * broadcasts, or write download records straight into the task table, and then poll the tables
 * until records reach the expected state. Before each test, setUp gives it a bucket, a download
 * folder, a connected Wi-Fi network and a newly logged-in user, and every query filters records by
 * that user's id. All database reads and writes go through one executor thread. The setup,
 * setNetwork and the record helpers are package-visible so TransferNetworkTest can reuse them
 * through an instance.
 */
package com.qcloud.cos.transfer.ui;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.DownloadRequest;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.transfer.TransferIntentFormatter;
import com.qcloud.cos.base.coslib.transfer.TransferItem;
import com.qcloud.cos.base.coslib.transfer.TransferTask;
import com.qcloud.cos.transfer.di.TransferComponentHolder;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bucket.ComponentHolder;

/**
 * Transfers enter through the app's broadcasts (TransferBroadcastReceiver) and run against the
 * stand-in object store; records are read back from cos-client.db.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferEngineTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "photos-1250000000";

    /**
     * A single thread, so the test's reads and writes reach the database one at a time, in the
     * order they were submitted.
     */
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private Context app;
    private ConnectivityManager cm;
    /**
     * downloads and userId are package-visible so that TransferNetworkTest, which holds an
     * instance of this class, can read them.
     */
    File downloads;
    String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "store");
        // The system property points the store's root at the same directory that the test opens
        // with LocalObjectStore.at, so puts and existence checks see the same objects.
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalObjectStore.at(root).createBucket(BUCKET, REGION, "private", false);
        downloads = new File(app.getFilesDir(), "downloads/");
        downloads.mkdirs();
        // The download location setting names the folder whose files the tests create and read
        // back.
        ComponentHolder.getInstance().getBackupSettings().setDownloadLocation(downloads.getAbsolutePath());
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test starts with a connected Wi-Fi network, which is also reported to any network
        // callbacks already registered.
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        // A user of its own, as records of this class's earlier tests stay in the database.
        ComponentHolder.getInstance().getAccountManager().loginWithKey("AKID" + System.nanoTime(), "transfer-secret");
        // Drops the services the factory has already built, so the services used from here on are
        // built after this login.
        ComponentHolder.getInstance().getServiceFactory().clear();
        // The user id is read after the login, so it belongs to the new key; every query in the
        // helpers filters by it.
        userId = ComponentHolder.getInstance().getBackupSettings().getUserId();
    }

    /**
     * An upload broadcast has to finish (state 4, the completed group) and put the object in the
     * bucket before a download broadcast of the same key writes its contents to a new local file.
     */
    @Test
    public void uploadAndDownloadSentByBroadcastComplete() throws Exception {
        File source = write(new File(app.getFilesDir(), "note.txt"), "hello transfer");
        TransferTask task = new TransferTask(true, REGION, BUCKET);
        task.addItem(new TransferItem(Uri.fromFile(source).toString(), "docs/note.txt", ""));
        send(TransferIntentFormatter.format(task));

        // Polls for exactly one completed upload record belonging to this user.
        waitUntil(() -> uploadsIn(4).size() == 1);
        assertEquals("docs/note.txt", uploadsIn(4).get(0).path);
        assertTrue(LocalObjectStore.at(new File(app.getFilesDir(), "store")).exists(BUCKET, "docs/note.txt"));

        File target = new File(downloads, "note.txt");
        // The target file does not exist yet, so the record is expected to keep this exact path,
        // unlike the clash in nameClashRenamesDownload.
        sendDownload("docs/note.txt", target, "etag-1");
        waitUntil(() -> downloadsIn(4).size() == 1);
        assertEquals(target.getAbsolutePath(), downloadsIn(4).get(0).localPath);
        assertEquals("hello transfer", read(target));
    }

    /**
     * A download onto an existing file leaves that file alone and writes to a name with a counter,
     * so a.txt is written as "a (1).txt".
     */
    @Test
    public void nameClashRenamesDownload() throws Exception {
        putObject("a.txt", "remote");
        File taken = write(new File(downloads, "a.txt"), "local");
        sendDownload("a.txt", taken, "etag-a");

        waitUntil(() -> downloadsIn(4).size() == 1);
        // Only the record's path shows the renaming: the request asked for a.txt, but the record
        // holds "a (1).txt".
        assertEquals(new File(downloads, "a (1).txt").getAbsolutePath(), downloadsIn(4).get(0).localPath);
        assertEquals("local", read(taken));
        assertEquals("remote", read(new File(downloads, "a (1).txt")));
    }

    @Test
    public void pauseResumeRetryAndDeleteOnRowAndGroup() throws Exception {
        putObject("r.txt", "row");
        TransferRepository repository = TransferComponentHolder.get().transferRepository();

        // A waiting record (state 0) that is paused has to end up as one record in state 1.
        // Resuming it then takes it to completed (state 4).
        repository.pause(saveDownload("r.txt", 0, "etag-r"));
        waitUntil(() -> downloadsIn(1).size() == 1);
        repository.resume(downloadsIn(1).get(0));
        waitUntil(() -> downloadsIn(4).size() == 1);
        // A failed record (state 2) that is retried also completes, which brings the completed
        // count to two.
        repository.retry(saveDownload("r.txt", 2, "etag-f"));
        waitUntil(() -> downloadsIn(4).size() == 2);

        // Two waiting records are paused together by the group call, giving two paused records.
        // Resuming them together brings the completed count to four.
        saveDownload("r.txt", 0, "etag-g1");
        saveDownload("r.txt", 0, "etag-g2");
        repository.pauseAllDownloadRunningTasks();
        waitUntil(() -> downloadsIn(1).size() == 2);
        repository.resumeAllDownloadPauseTasks();
        waitUntil(() -> downloadsIn(4).size() == 4);
        // A failed record restored by the group call completes as well: the wait needs five
        // completed records and no failed ones.
        saveDownload("r.txt", 2, "etag-g3");
        repository.recoverAllDownloadFailedTask();
        waitUntil(() -> downloadsIn(4).size() == 5 && downloadsIn(2).isEmpty());

        // Removing a completed record deletes only its row; the file it downloaded stays on disk.
        DownloadItem done = downloadsIn(4).get(0);
        repository.remove(done);
        waitUntil(() -> downloadsIn(4).size() == 4);
        assertTrue(new File(done.localPath).exists());
        // Removing a paused record also deletes the partial file at its local path, so the wait
        // needs both no paused rows and no file.
        DownloadItem paused = saveDownload("r.txt", 1, "etag-d");
        File partial = write(new File(paused.localPath), "part");
        repository.remove(paused);
        waitUntil(() -> downloadsIn(1).isEmpty() && !partial.exists());
        // Clearing the completed group removes every remaining record in state 4.
        repository.clearAllDownloadCompleteTasks();
        waitUntil(() -> downloadsIn(4).isEmpty());
    }

    /** A phone without Wi-Fi reports no Wi-Fi network info; a download waiting there is paused, as with Wi-Fi off. */
    @Test
    public void waitingDownloadOnAPhoneWithoutWifiIsPaused() throws Exception {
        putObject("c.txt", "cellular");
        // The network is cellular, and the Wi-Fi lookup is then set to null, not to a disconnected
        // info, as on a device that has no Wi-Fi.
        setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        TransferRepository repository = TransferComponentHolder.get().transferRepository();
        saveDownload("c.txt", 0, "etag-c");
        // The observer keeps the list's LiveData active, since LiveData runs nothing for a source
        // that has no observers. The test then waits for the waiting record to become paused
        // (state 1).
        repository.loadDownloadList().observeForever(result -> { });
        waitUntil(() -> downloadsIn(1).size() == 1);
    }

    /** Sets the shadow connectivity to one Wi-Fi or cellular network, or none (-1), and reports it to the app's callbacks. */
    void setNetwork(int transport) {
        // Starts from no networks, so each call describes exactly one network, or none.
        shadowOf(cm).clearAllNetworks();
        // This is the Wi-Fi info reported whenever Wi-Fi is not the connected transport.
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // A Wi-Fi network gets id 1. Any other value, including -1, gets id 2; the same network
        // object is passed to onLost.
        Network network = ShadowNetwork.newInstance(transport == NetworkCapabilities.TRANSPORT_WIFI ? 1 : 2);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // With no network, nothing is added: there is no active info, and Wi-Fi reads as
        // disconnected.
        if (transport < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        } else {
            boolean wifi = transport == NetworkCapabilities.TRANSPORT_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).addNetwork(network, info);
            shadowOf(caps).addTransportType(transport);
            // The callbacks receive the transport together with the internet capability.
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(network, caps);
            shadowOf(cm).setActiveNetworkInfo(info);
            // A lookup for the Wi-Fi type returns the connected info only when Wi-Fi is the
            // transport.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info : wifiOff);
        }
        // The callback list is copied first, so a callback that registers or unregisters while it
        // handles the event does not change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (transport < 0) {
                // Losing the network sends only onLost. A connected network sends only
                // onCapabilitiesChanged and never onAvailable.
                callback.onLost(network);
            } else {
                callback.onCapabilitiesChanged(network, caps);
            }
        }
    }

    private void send(Intent intent) {
        // Setting the package limits delivery to receivers in that package.
        intent.setPackage("com.qcloud.cos.client");
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so this idle runs the receiver
        // before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a request holding one COSUri whose local path is the target file, serialises it with
     * Gson and sends it as the "objects" extra of the download action.
     */
    void sendDownload(String key, File localPath, String etag) {
        COSUri uri = new COSUri(REGION, BUCKET, key, null, etag, localPath.getAbsolutePath());
        Intent intent = new Intent("com.qcloud.cos.client.TRANSFER_DOWNLOAD");
        intent.putExtra("objects", new Gson().toJson(new DownloadRequest(Collections.singletonList(uri))));
        send(intent);
    }

    /**
     * The record's local path is downloads/<etag>.txt, so each etag gives its own file. The second
     * save comes after the state is set, which leaves the stored row in the requested state.
     */
    DownloadItem saveDownload(String key, int state, String etag) throws Exception {
        DownloadItem item = new DownloadItem(userId, REGION, BUCKET, key, new File(downloads, etag + ".txt").getAbsolutePath(),
                0, System.nanoTime(), etag, null);
        onDb(() -> { ComponentHolder.getInstance().getDatabase().getTaskDao().saveRecord(item); return null; });
        item.state = state;
        onDb(() -> { ComponentHolder.getInstance().getDatabase().getTaskDao().saveRecord(item); return null; });
        return item;
    }

    /**
     * Stages the content in one cache file, overwritten on each call, and puts it into the bucket
     * under the key with no metadata.
     */
    void putObject(String key, String content) throws Exception {
        File staged = write(new File(app.getCacheDir(), "staged"), content);
        LocalObjectStore.at(new File(app.getFilesDir(), "store")).put(BUCKET, key, staged, Collections.emptyMap());
    }

    List<UploadItem> uploadsIn(int state) throws Exception {
        return onDb(() -> ComponentHolder.getInstance().getDatabase().getBucketDao().listByKind(userId, state));
    }

    List<DownloadItem> downloadsIn(int state) throws Exception {
        return onDb(() -> ComponentHolder.getInstance().getDatabase().getTaskDao().findRecords(userId, state));
    }

    <T> T onDb(Callable<T> call) throws Exception {
        return db.submit(call).get();
    }

    private static File write(File file, String content) throws Exception {
        // Missing parent folders are created, and an existing file is overwritten. This lets the
        // remove test write a partial file at a record's path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    static String read(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8 to match write.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
