package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.backup.BackupModule;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.transfer.backup.ui.TransferListFragment;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.transfer.TransferState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.backup.session.BackupManager;
import app.backup.session.model.BackupController;
import app.bucket.backup.BackupConfig2;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** Album backup: the settings view model starts a run that uploads the media store's images and videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CosApplication.class)
public class AlbumBackupTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "album-1250000000";
    private static final String PREFIX = "phone/";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    private final List<Object[]> images = new ArrayList<>();
    private final List<Object[]> videos = new ArrayList<>();
    private LiveData<BackupSnapshot> live;

    /** Serves the rows put into images and videos; their contents are registered with the resolver. */
    public static class MediaProvider extends ContentProvider {
        static AlbumBackupTest test;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> all = java.util.Arrays.asList("_id", "_display_name", "_size", "date_modified", "datetaken", "_data");
            String[] columns = projection != null ? projection : all.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : uri.getPath().contains("video") ? test.videos : test.images) {
                if (uri.getLastPathSegment().matches("\\d+") && (Long) row[0] != Long.parseLong(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int at = all.indexOf(columns[i]);
                    values[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    private Object[] media(List<Object[]> list, long id, String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), "media/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // _ID, DISPLAY_NAME, SIZE, DATE_MODIFIED (s), DATE_TAKEN (ms), DATA
        Object[] row = {id, name, (long) size, 1_600_000_000L, 1_600_000_000_000L, file.getAbsolutePath()};
        list.add(row);
        Uri uri = android.content.ContentUris.withAppendedId(list == videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return row;
    }

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap("AKIDalbum", "album-secret"));
        store = LocalObjectStore.at(root);
        store.createBucket(BUCKET, REGION, "private", false);
        MediaProvider.test = this;
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        media(images, 1, "a.jpg", 100);
        media(images, 2, "b.png", 200);
        media(videos, 3, "c.mp4", 300);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDalbum", "album-secret");
        new BackupModule().init(app);
        LoginComponentHolder.get().getLoginManager().onAccountReady();
        waitUntil(() -> session().getTaskState() != null);
    }

    private void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out at " + snapshot(), System.currentTimeMillis() < end);
            SettingTestSupport.waitUntil(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    private static BackupController session() {
        return BackupManager.getInstance().getSession();
    }

    private static String key(String type, String name) {
        return BackupTask.buildDatedKey(PREFIX, 1_600_000_000L, com.qcloud.cos.base.coslib.modules.backup.AlbumFileType
                .fromType(type), name);
    }

    private BackupSnapshot snapshot() {
        return live == null ? null : live.getValue();
    }

    private void enable(boolean backup, boolean onlyWifi) {
        new BackupSettingFragment.BackupViewModel().startBackup(
                new BackupConfig2(backup, backup, onlyWifi, false, REGION, BUCKET, PREFIX));
    }

    private void network(boolean unmetered) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (unmetered) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void backsUpTheAlbumUnderThePathOnceAndStopsWhenTurnedOff() throws Exception {
        live = session().observeSnapshot();
        live.observeForever(s -> { });
        network(false);
        enable(true, true);
        waitUntil(() -> snapshot() != null && snapshot().getBackupState() == TaskState.CONSTRAINT);
        String photoKey = key("photo", "a.jpg");
        assertFalse(store.exists(BUCKET, photoKey));

        enable(true, false);
        waitUntil(() -> !snapshot().getBackupConfig().isOnlyWifi());
        session().start();
        waitUntil(() -> snapshot().getBackupState() == TaskState.COMPLETE);

        assertTrue(store.exists(BUCKET, photoKey));
        assertTrue(store.exists(BUCKET, key("photo", "b.png")));
        assertTrue(store.exists(BUCKET, key("video", "c.mp4")));
        assertEquals(images.get(0)[5], store.head(BUCKET, photoKey, null).headers
                .get("x-cos-meta-cosbrowser-backup").get(0));
        long firstPut = store.head(BUCKET, photoKey, null).lastModified;

        BackupSnapshot done = snapshot();
        assertEquals(3, done.getEntities().size());
        assertEquals(3, done.getBackupTotal());
        assertEquals(3, done.getBackupComplete());
        assertTrue(done.extra.startsWith(PREFIX));
        waitUntil(() -> snapshot().getEntities().stream().allMatch(task -> task.state == TransferState.COMPLETED));

        Intent list = new Intent(app, FragmentContainerActivity.class)
                .putExtra("fragmentClass", TransferListFragment.class.getName());
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, list).setup().get();
        waitUntil(() -> {
            RecyclerView rows = page.findViewById(com.qcloud.cos.transfer.R.id.recyclerView);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3;
        });

        Thread.sleep(1100);
        session().start();
        Thread.sleep(500);
        waitUntil(() -> snapshot().getBackupState() == TaskState.COMPLETE);
        assertEquals(firstPut, store.head(BUCKET, photoKey, null).lastModified);

        enable(false, false);
        waitUntil(() -> snapshot().getBackupState() == TaskState.CLOSE);
        media(images, 4, "d.jpg", 50);
        session().start();
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(TaskState.CLOSE, snapshot().getBackupState());
        assertFalse(store.exists(BUCKET, key("photo", "d.jpg")));
    }
}
