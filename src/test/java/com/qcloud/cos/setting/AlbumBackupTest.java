/*
 * Robolectric tests that run album backup end to end. A content provider serves image and video
 * rows backed by real files, and a local object store started by `Cloud.start` receives the
 * uploads. `setUp` resets the component holders, signs in, waits for the backup session and keeps
 * its snapshot `LiveData` observed. Each test then configures backup, either through the settings
 * view model or through the album page's UI and Dart calls. It polls with `waitUntil` and asserts
 * on objects in the store, the snapshot state, the snapshot row in backup.db, or messages sent on
 * the engine's Dart channels.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.backup.BackupComponentHolder;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.backup.session.BackupManager;
import app.backup.session.model.BackupController;
import app.bucket.ComponentHolder;
import app.bucket.backup.BackupConfig2;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;
import io.flutter.embedding.engine.FlutterEngineCache;

/** Album backup from the album page's settings, its engine, snapshot and task list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class AlbumBackupTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "album-1250000000";
    /**
     * Key prefix given to `BackupConfig2` by `configure` and the photo-only run, so their objects
     * are expected under it; the settings-screen test builds keys with an empty prefix instead.
     */
    private static final String PREFIX = "phone/";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    /**
     * Rows in the column order of `MediaProvider`'s full column list: id, name, size, date
     * modified in seconds, date taken in ms, file path. Only `media()` fills them.
     */
    private final List<Object[]> images = new ArrayList<>();
    private final List<Object[]> videos = new ArrayList<>();
    /**
     * Static so the static `snapshot()` and `state()` can read it; `setUp` assigns it afresh for
     * each test.
     */
    private static LiveData<BackupSnapshot> live;

    /** The media store: serves the rows put into images and videos. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set in `setUp` before the provider is built, so each query reads the current test's
         * lists.
         */
        static AlbumBackupTest test;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The order matches the rows built by `media()`; a column's index here is its slot in
            // a row.
            List<String> all = Arrays.asList("_id", "_display_name", "_size", "date_modified", "datetaken", "_data");
            // A null projection returns all six columns.
            String[] columns = projection != null ? projection : all.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            // A URI whose path contains "video" is served from `videos`; every other URI is served
            // from `images`.
            for (Object[] row : uri.getPath().contains("video") ? test.videos : test.images) {
                // A numeric last segment is taken as a row id and filters to that row. For
                // example, a video URI ending in 3 yields only the c.mp4 row, while the bare
                // collection URI yields every row.
                if (uri.getLastPathSegment().matches("\\d+") && (Long) row[0] != Long.parseLong(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int at = all.indexOf(columns[i]);
                    // Columns not in the known list are filled with null rather than failing the
                    // query.
                    values[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are served: no type is reported and writes change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes `size` zero bytes to files/media/`name` and adds its row. It then makes the resolver
     * open that file for the item's content URI. The fixed dates let `key()` rebuild the same
     * dated object key.
     */
    private void media(List<Object[]> list, long id, String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), "media/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // _ID, DISPLAY_NAME, SIZE, DATE_MODIFIED (s), DATE_TAKEN (ms), DATA
        list.add(new Object[]{id, name, (long) size, 1_600_000_000L, 1_600_000_000_000L, file.getAbsolutePath()});
        // List identity picks the collection: rows added to `videos` get a video content URI, all
        // others an image one.
        Uri uri = ContentUris.withAppendedId(list == videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // The supplier reopens the file on each open; a missing file fails the test instead of
        // yielding a null stream.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // The process-wide holders outlive a test in this JVM: each test starts them afresh on its own app.
        for (Class<?> holder : new Class<?>[]{BackupComponentHolder.class, LoginComponentHolder.class, ComponentHolder.class}) {
            for (Field field : holder.getDeclaredFields()) {
                // Only static non-final fields are cleared; each holder rebuilds its component on
                // the next access of this test's app.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The store accepts the same key pair the login below uses.
        store = Cloud.start(app, "AKIDalbum", "album-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        MediaProvider.test = this;
        // Registered under `MediaStore.AUTHORITY`, so resolver queries on the media URIs reach
        // `MediaProvider`.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        media(images, 1, "a.jpg", 100);
        media(images, 2, "b.png", 200);
        media(videos, 3, "c.mp4", 300);
        // Without this grant the backup cannot read the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        network(true);
        // As the splash screen does before sign-in.
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDalbum", "album-secret");
        // A non-null task state shows the session has started after sign-in; `observeSnapshot` is
        // only called then.
        waitUntil(() -> session().getTaskState() != null);
        live = session().observeSnapshot();
        // The empty observer keeps the `LiveData` active, so `getValue` follows the snapshot while
        // tests poll it.
        live.observeForever(snapshot -> { });
    }

    @After
    public void stopServer() {
        // Only the server is stopped here; holder state is cleared by the next `setUp`.
        LocalCloudServer.stop();
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper, so posted work and `LiveData`
     * updates run, then sleeps 20 ms so background threads progress. On timeout the failure shows
     * the last snapshot. A final idle flushes main-thread work caused by the state just reached.
     */
    private void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out at " + snapshot(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BackupController session() {
        return BackupManager.getInstance().getSession();
    }

    private static BackupSnapshot snapshot() {
        // Null until `setUp` assigns `live`, and null while the snapshot has no value yet.
        return live == null ? null : live.getValue();
    }

    private static TaskState state() {
        return snapshot() == null ? null : snapshot().getBackupState();
    }

    /**
     * Uses the same date-modified seconds that `media()` stores, so `key(PREFIX, PHOTO, "a.jpg")`
     * names the object the backup wrote for a.jpg.
     */
    private static String key(String prefix, AlbumFileType type, String name) {
        return BackupTask.buildDatedKey(prefix, 1_600_000_000L, type, name);
    }

    /**
     * Both cases report a validated internet network. Only Wi-Fi adds `NOT_METERED`, so a cellular
     * network appears metered to a Wi-Fi-only config.
     */
    private void network(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        if (wifi) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        // Replaces the capabilities of the current active network rather than adding a second
        // network.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Opens the main screen's album tab and makes the album page's Dart call; returns the page it starts. */
    private FragmentContainerActivity fromAlbumPage(String method) {
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Opening this tab starts the album page, which puts the engine named "backup_engine" in
        // the cache used below.
        Press.click(main.findViewById(com.qcloud.cos.client.R.id.transferTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        // `invokeMethod` must report the call as dispatched; the page it triggers is then read
        // from the next started intent.
        assertTrue(FlutterEngineCache.getInstance().get("backup_engine").getDartExecutor()
                .invokeMethod("backup.method.cosbrowser", method, null, null));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started page is built from that intent so its fragment receives the intent's extras.
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Applies a config the way the settings screen's save does. */
    private void configure(boolean backup, boolean onlyWifi) {
        // Positional flags: photos, videos, Wi-Fi only, then a fourth flag left false, followed by
        // region, bucket and prefix. Passing `backup` for both photos and videos backs up the
        // whole album or neither.
        new BackupSettingFragment.BackupViewModel().startBackup(
                new BackupConfig2(backup, backup, onlyWifi, false, REGION, BUCKET, PREFIX));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromTheAlbumPageCreateTheBucketAndBackUpTheAlbum() throws Exception {
        // As at the app's start, the remote config's regions replace the bundled ones (only the server's carry region_v4).
        ((COSBrowserApp) CosApplication.getInstance()).fetchRemoteConfig();
        waitUntil(() -> com.qcloud.cos.base.coslib.api.RegionsManager.getInstance().getRegionByName("ap-nanjing").regionV4 != null);
        FragmentContainerActivity settings = fromAlbumPage("enableBackup");
        Press.click(settings.findViewById(R.id.photo_toggle));
        Press.click(settings.findViewById(R.id.video_toggle));
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the region picker; confirm accepts its preselected region.
        Press.click(settings.findViewById(R.id.region_row));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("chooseRegionFragment");
        Press.click(picker.getDialog().findViewById(com.qcloud.cos.base.ui.R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // The bucket is whatever the page shows, with slashes stripped, and the uploads are looked
        // up there.
        String bucket = ((TextView) settings.findViewById(R.id.bucket_path_text)).getText().toString().replace("/", "");
        // Lets delayed layout settle before the rows' on-screen visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        for (int row : new int[]{R.id.bucket_path_text, R.id.region_text, R.id.auto_backup_toggle, R.id.intelligent_tiering_toggle}) {
            assertTrue(settings.findViewById(row).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        // Saving both closes the page and starts the backup; the wait requires both.
        Press.click(settings.findViewById(com.qcloud.cos.base.ui.R.id.action));

        waitUntil(() -> settings.isFinishing() && state() == TaskState.COMPLETE);
        // The empty prefix matches what this page saved, unlike `configure`'s `PREFIX`.
        String photo = key("", AlbumFileType.PHOTO, "a.jpg");
        assertTrue(store.exists(bucket, photo));
        assertTrue(store.exists(bucket, key("", AlbumFileType.PHOTO, "b.png")));
        assertTrue(store.exists(bucket, key("", AlbumFileType.VIDEO, "c.mp4")));
        // The custom metadata header carries the local file path, the sixth slot of a.jpg's row.
        assertEquals(images.get(0)[5], store.head(bucket, photo, null).headers.get("x-cos-meta-cosbrowser-backup").get(0));
    }

    @Test
    public void aSecondRunSkipsWhatIsBackedUpAndTheSnapshotIsStored() throws Exception {
        configure(true, false);
        // Waits for both the live state and the stored row, since the database write may land
        // after the `LiveData` update.
        waitUntil(() -> state() == TaskState.COMPLETE && stored(0).equals(TaskState.COMPLETE.getCode()));
        // Three files in total, two images and a video, all completed.
        assertEquals(3L, stored(1));
        assertEquals(3L, stored(2));
        assertTrue(((String) stored(3)).startsWith(PREFIX));
        String photo = key(PREFIX, AlbumFileType.PHOTO, "a.jpg");
        long firstPut = store.head(BUCKET, photo, null).lastModified;

        // The pause past one second lets a repeated put show as a changed `lastModified`; the last
        // assertion requires it unchanged.
        Thread.sleep(1100);
        session().start();
        // The second run finds every file backed up: it has nothing to upload.
        waitUntil(() -> state() == TaskState.COMPLETE && stored(0).equals(TaskState.COMPLETE.getCode())
                && stored(1).equals(0L));
        assertEquals(firstPut, store.head(BUCKET, photo, null).lastModified);
    }

    /** A column of the snapshot row in backup.db: state code, total, completed, last key. */
    private static Object stored(int column) {
        try (Cursor row = BackupComponentHolder.getBackupComponent().getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT backupState, backupTotal, backupComplete, lastUploadSuccessKey FROM BackupSnapshotEntity")) {
            // Reads the first row only and fails if the table is empty.
            assertTrue(row.moveToFirst());
            // Column 0 comes back as an Integer, column 3 as a String and the rest as Long.
            // Callers must compare with the same boxed type, as in `stored(1).equals(0L)`, since
            // an Integer never equals a Long.
            return column == 3 ? row.getString(3) : column == 0 ? (Object) row.getInt(0) : (Object) row.getLong(column);
        }
    }

    @Test
    public void theTaskListShowsTheSnapshot() {
        configure(true, false);
        waitUntil(() -> state() == TaskState.COMPLETE);

        FragmentContainerActivity list = fromAlbumPage("viewBackupList");
        RecyclerView rows = list.findViewById(com.qcloud.cos.transfer.R.id.recyclerView);
        // Waits for the adapter to hold exactly one item per backed-up file.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Measured and laid out by hand so the `RecyclerView` binds child views here; the 1000 by
        // 2000 box gives the three rows room.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(com.qcloud.cos.transfer.R.id.nameText)).getText().toString());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.jpg", "b.png", "c.mp4")));
    }

    @Test
    public void wifiOnlyHoldsTheRunOnCellular() throws Exception {
        network(false);
        configure(true, true);
        // With Wi-Fi-only on a metered network the run waits in `CONSTRAINT` and uploads nothing.
        waitUntil(() -> state() == TaskState.CONSTRAINT);
        assertFalse(store.exists(BUCKET, key(PREFIX, AlbumFileType.PHOTO, "a.jpg")));

        // No new start call is made: restoring Wi-Fi alone must let the held run complete.
        network(true);
        waitUntil(() -> state() == TaskState.COMPLETE);
        assertTrue(store.exists(BUCKET, key(PREFIX, AlbumFileType.PHOTO, "a.jpg")));
    }

    @Test
    public void turningBackupOffStopsIt() throws Exception {
        configure(true, false);
        waitUntil(() -> state() == TaskState.COMPLETE);
        configure(false, false);
        waitUntil(() -> state() == TaskState.CLOSE);

        // A new photo arrives after backup is closed, and a start is requested explicitly.
        media(images, 4, "d.jpg", 50);
        session().start();
        // Gives background work time to act; `waitUntil(() -> true)` then just idles the main
        // looper once before the state is checked.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(TaskState.CLOSE, state());
        assertFalse(store.exists(BUCKET, key(PREFIX, AlbumFileType.PHOTO, "d.jpg")));
    }

    @Test
    public void videosTurnedOnAfterAPhotoOnlyRunAreBackedUp() {
        new BackupSettingFragment.BackupViewModel().startBackup(
                new BackupConfig2(true, false, false, false, REGION, BUCKET, PREFIX));
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> state() == TaskState.COMPLETE && backedUp(AlbumFileType.PHOTO, "b.png"));
        assertFalse(backedUp(AlbumFileType.VIDEO, "c.mp4"));

        // Enabling videos afterwards must back up the video the first run skipped.
        configure(true, false);
        waitUntil(() -> state() == TaskState.COMPLETE && backedUp(AlbumFileType.VIDEO, "c.mp4"));
    }

    /**
     * Wraps the checked exception so the check can sit inside `BooleanSupplier` lambdas.
     */
    private boolean backedUp(AlbumFileType type, String name) {
        try {
            return store.exists(BUCKET, key(PREFIX, type, name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aVideoOfTwoGigabytesOnTheAlbumPagePlays() {
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Press.click(main.findViewById(com.qcloud.cos.client.R.id.transferTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Object> object = new HashMap<>();
        object.put("region", REGION);
        object.put("bucket", BUCKET);
        object.put("key", PREFIX + "c.mp4");
        // The message codec sends a size past the int range as a Long.
        object.put("size", 3_000_000_000L);
        object.put("etag", "");
        object.put("lastModified", "");
        HashMap<String, Object> data = new HashMap<>();
        data.put("object", object);
        HashMap<String, Object> arguments = new HashMap<>();
        // The type value is sent as written here.
        arguments.put("type", "vedio");
        arguments.put("data", data);
        assertTrue(FlutterEngineCache.getInstance().get("backup_engine").getDartExecutor()
                .invokeMethod("backup.method.cosbrowser", "navigationToFileDetailPage", arguments, null));
        // The player may be started after posted work runs, so the test polls for it before
        // reading it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(com.qcloud.cos.browse.resource.BrowserPlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlbumPageTellsItsDartSideOfTheBackup() {
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // A synchronized list, since the listener appends to it while the test polls it.
        List<Object> received = Collections.synchronizedList(new ArrayList<>());
        // Installed before the tab opens so messages sent from the page's start are captured.
        FlutterEngineCache.getInstance().get("backup_engine").getDartExecutor().setDartListener((channel, message) -> {
            if ("backup.message.cosbrowser".equals(channel)) received.add(message);
        });
        Press.click(main.findViewById(com.qcloud.cos.client.R.id.transferTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        configure(true, false);
        waitUntil(() -> state() == TaskState.COMPLETE);
        // Waits for an object-finished message, then requires that a task-state update was also
        // sent.
        waitUntil(() -> received.toString().contains("_handleObjectFinishBackup"));
        assertTrue(received.toString(), received.toString().contains("_handleUpdateTaskState"));
    }

    @Test
    public void theAlbumPageTellsDarkModeOnlyWhileItIsOn() {
        List<Object> routes = Collections.synchronizedList(new ArrayList<>());
        FlutterEngineCache.getInstance().get("backup_engine").getDartExecutor().setDartListener((channel, message) -> {
            if ("navigator.message.cosbrowser".equals(channel)) routes.add(message);
        });
        // Night mode is set before the activity is built, so the first route the page sends
        // carries it.
        RuntimeEnvironment.setQualifiers("+night");
        ActivityController<BrowserActivity> main = Robolectric.buildActivity(BrowserActivity.class).setup();
        Press.click(main.get().findViewById(com.qcloud.cos.client.R.id.transferTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(routes.toString(), String.valueOf(routes.get(routes.size() - 1)).contains("dark_mode=true"));

        // The activity is stopped, switched out of night mode and restarted so the page sends a
        // new route. That route must lack the dark_mode parameter entirely, not just set it false.
        main.pause().stop();
        RuntimeEnvironment.setQualifiers("+notnight");
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(routes.toString(), String.valueOf(routes.get(routes.size() - 1)).contains("dark_mode"));
    }
}
