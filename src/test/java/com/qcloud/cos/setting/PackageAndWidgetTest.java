/*
 * Exercises two screens against the local cloud server. The resource-package browser splits
 * packages across two pager pages, valid and expired. The widget settings screen has a test entry
 * that asks the server for bucket statistics. Each test starts its own server with one key pair,
 * signs in before it runs and stops the server afterwards. The helpers build package records in
 * the server's field layout and write sized objects straight into its store.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.LocalObjectStore;

import com.qcloud.cos.testing.Press;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The resource-package browser and the widget test screen, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PackageAndWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloudServer server;

    @Before
    public void signIn() throws Exception {
        LocalCloudServer.start(new File(app.getFilesDir(), "store"), Collections.singletonMap("AKIDpkg", "secret-pkg"));
        // Keeps a handle on the running server so tests can add packages to it and read back what
        // it recorded.
        server = LocalCloudServer.current();
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDpkg", "secret-pkg");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void packageListShowsValidAndExpiredPackages() {
        // Only the expiry differs: the first package ends far in the future and lands on the valid
        // page, while the second has long ended and lands on the expired page.
        server.addResourcePackage(resourcePackage("std_storage", "2099-12-31 23:59:59"));
        server.addResourcePackage(resourcePackage("arc_storage", "2020-06-30 23:59:59"));

        BrowseCOSPackageActivity activity = Robolectric.buildActivity(BrowseCOSPackageActivity.class).setup().get();
        RecyclerView valid = page(activity, 0);
        RecyclerView expired = page(activity, 1);
        // Both pages load from the server after the screen is set up, and each must end up with
        // exactly one row.
        SettingTestSupport.waitUntil(() -> valid.getChildCount() == 1 && expired.getChildCount() == 1);

        assertEquals(app.getString(R.string.type_std_storage), text(valid, R.id.type_name));
        // The period joins the enable and expiry days with a dash, uses slashes inside each day
        // and drops the clock time.
        assertEquals("2020/01/01-2099/12/31", text(valid, R.id.valid_period));
        // resourcePackage sets the total to 50 × 1024³ bytes, which shows as the value 50 with the
        // unit G.
        assertEquals("50", text(valid, R.id.total_value));
        assertEquals("G", text(valid, R.id.total_unit));
        assertEquals(app.getString(R.string.type_arc_storage), text(expired, R.id.type_name));
    }

    @Test
    public void bucketStatEntryFetchesTheBucketStatistics() throws Exception {
        LocalObjectStore store = server.store();
        store.createBucket("test-1250000000", "ap-beijing", "private", false);
        // An object with no storage-class header counts as standard storage. That gives 300 bytes
        // standard and 120 bytes archive, 2 objects in all, which is what the stat must report.
        put(store, "a.bin", 300, null);
        put(store, "cold.bin", 120, "ARCHIVE");

        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
        Press.click(activity.findViewById(R.id.bucket_stat_test_entry));
        // The server records the last bucket-stat request, and the entry sends it in the
        // background, so the test polls until it is recorded.
        SettingTestSupport.waitUntil(() -> server.lastBucketStat() != null);

        Map<String, Object> stat = server.lastBucketStat();
        assertEquals("test-1250000000", stat.get("bucket"));
        assertEquals(2L, stat.get("object_count"));
        assertEquals(300L, stat.get("std_storage"));
        assertEquals(120L, stat.get("arc_storage"));
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and position.
     * Position 0 holds the valid packages and position 1 the expired ones, and each fragment's
     * root view is the list itself.
     */
    private static RecyclerView page(BrowseCOSPackageActivity activity, int position) {
        PackageListFragment fragment = (PackageListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        assertNotNull(fragment);
        return (RecyclerView) fragment.getView();
    }

    /**
     * Reads a field of the list's first child, so the list needs at least one bound row.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /**
     * Builds one package record: 1 GiB used of 50 GiB total, a resource id derived from the type
     * and a fixed enable time. The LinkedHashMap keeps the fields in insertion order.
     */
    private static Map<String, Object> resourcePackage(String type, String expireTime) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("resource_id", type + "-1");
        item.put("type", type);
        item.put("used", 1024.0 * 1024 * 1024);
        item.put("total", 50.0 * 1024 * 1024 * 1024);
        item.put("region", "0");
        item.put("enable_time", "2020-01-01 00:00:00");
        item.put("expire_time", expireTime);
        item.put("show_status", 1);
        return item;
    }

    /**
     * Writes size zero bytes to a staging file, then stores it in the test bucket, adding the
     * storage-class header only when one is given.
     */
    private static void put(LocalObjectStore store, String key, int size, String storageClass) throws Exception {
        File file = store.newStagingFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        Map<String, List<String>> headers = storageClass == null ? Collections.emptyMap()
                : Collections.singletonMap("x-cos-storage-class", Collections.singletonList(storageClass));
        store.put("test-1250000000", key, file, headers);
    }
}
