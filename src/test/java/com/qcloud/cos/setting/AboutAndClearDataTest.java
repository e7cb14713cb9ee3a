package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.setting.privacy.ClearLocalDataActivity;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;
import com.qcloud.cos.update.ActivityFilter;
import com.qcloud.cos.update.UpdaterManager;
import com.qcloud.cos.update.UpdaterServerConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** About (UIActivity type 2) with an update offered by the config stand-in, the APK hand-off, and clearing local data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class AboutAndClearDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void aboutShowsVersionAndOffersTheConfiguredUpdate() throws Exception {
        int port = LocalCloudServer.start(new File(app.getFilesDir(), "store"), SettingTestSupport.KEY_PAIR);
        LocalCloudServer.current().setLatestVersion("2.9.0");
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/cosbrowser/api/config?platform=android&version=2.8.6")
                .header("Host", "config-api.example").build()).execute().body().string();
        String latest = new JSONObject(body).getJSONObject("data").getJSONObject("latest").toString();
        UpdaterManager.getInstance().setupUpdate(new ActivityFilter.Builder()
                        .setTargets(Collections.singletonList(Object.class)).build(),
                UpdaterServerConfiguration.parseJson(latest), "http://127.0.0.1:" + port + "/app.apk");

        UIActivity about = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.settings_row, UIActivity.class).get();
        assertEquals("2.8.6", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        Press.click(about.findViewById(R.id.update_row));
        assertNotNull(SettingTestSupport.dialog(about, "fragment_upgrade"));
    }

    @Test
    public void downloadCompleteHandsTheApkToTheInstaller() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/app.apk")));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void clearingLocalDataEmptiesTheDatabaseAndSignsOut() throws Exception {
        UIActivity about = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.settings_row, UIActivity.class).get();
        COSBrowserDatabase db = ComponentHolder.getInstance().getDatabase();
        DownloadItem item = new DownloadItem("user", "ap-guangzhou", "bucket-1250000000", "dir/b.txt", "/sdcard/b.txt",
                "", 20L, 200L, 0L, 0L, 1, "etag-b", null, null, false);
        boolean[] saved = {false};
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            db.getTaskDao().saveRecord(item);
            saved[0] = true;
        });
        SettingTestSupport.waitUntil(() -> saved[0]);
        assertTrue(LoginComponentHolder.get().getLoginManager().isLoggedIn());

        ClearLocalDataActivity activity = SettingTestSupport.press(about, R.id.clear_data, ClearLocalDataActivity.class).get();
        Press.click(activity.findViewById(R.id.clear_local_data));
        SettingTestSupport.confirm(activity, "confirmDialog");
        SettingTestSupport.waitUntil(activity::isFinishing);

        assertFalse(LoginComponentHolder.get().getLoginManager().isLoggedIn());
        boolean[] empty = {false, false};
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            empty[1] = db.getTaskDao().findRecords("user", 1).isEmpty();
            empty[0] = true;
        });
        SettingTestSupport.waitUntil(() -> empty[0]);
        assertTrue(empty[1]);
    }
}
