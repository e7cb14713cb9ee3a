/*
 * Robolectric tests of the update offer. fetchRemoteConfig makes the stub server's latest version,
 * 2.9.0, the offered version. updateNow then checks that About shows 2.8.6 with the update dot,
 * and presses the update row and the upgrade dialog's confirm. In the first test, the server
 * serves an APK file laid out under its www root, and the test checks the single DownloadManager
 * request URI and that a completion broadcast starts exactly one install intent. In the second
 * test, no APK is served, and a 404 toast appears with no download request made.
 */
package com.qcloud.cos.setting;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.track.event.TrackHelper;
import cos.stub.server.LocalCloudServer;

/** About -> update -> "Update now" checks and downloads the APK the server serves for the offered version; its completion prompts one install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void updateNowDownloadsTheServedApkAndItsCompletionPromptsOneInstall() throws Exception {
        // The store root is shared by the server and the served file below.
        File root = new File(app.getFilesDir(), "store");
        LocalCloudServer.start(root, SettingTestSupport.KEY_PAIR);
        LocalCloudServer.current().setLatestVersion("2.9.0");
        // The download path embeds the channel id and the version twice, so the file must be
        // placed under exactly this path to be served.
        String path = "/mobile/Android/release/2.9.0/cosbrowser-" + TrackHelper.getChannelId() + "-2.9.0.apk";
        File apk = new File(root, ".cloud/www/apk-downloads.example" + path);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        updateNow();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request must be queued for the served APK.
        waitUntil(() -> downloads.getRequestCount() == 1);
        assertEquals("https://apk-downloads.example" + path, shadowOf(downloads.getRequest(0)).getUri().toString());

        // Install permission is granted before the completion broadcast, so completion can lead to
        // an install prompt.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Announces completion for download id 0.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // This only idles the main looper so that the broadcast's receiver runs.
        waitUntil(() -> true);
        int prompts = 0;
        // Drains every started activity and counts only those with the APK MIME type, so a second
        // install prompt would show up as prompts == 2.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            prompts += "application/vnd.android.package-archive".equals(started.getType()) ? 1 : 0;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void updateNowWithNoApkOnTheServerTellsTheRefusalAndDownloadsNothing() throws Exception {
        // No APK file is written here, so the server has nothing to serve at the download path.
        LocalCloudServer.start(new File(app.getFilesDir(), "store"), SettingTestSupport.KEY_PAIR);
        LocalCloudServer.current().setLatestVersion("2.9.0");
        updateNow();
        // The server's refusal is shown as the check's error.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("404"));
        // The refusal must stop the flow before any DownloadManager request is made.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** As at the app's start the remote config offers the newer version; then Me page -> About -> update -> "Update now". */
    private void updateNow() throws Exception {
        ((COSBrowserApp) CosApplication.getInstance()).fetchRemoteConfig();
        // The version code is compared through parseVersionCode, so the wait ends once the offer
        // from the remote config is in LaunchState.
        waitUntil(() -> LaunchState.getInstance().getLatestVersionCode() == CosApplication.getInstance().parseVersionCode("2.9.0"));
        UIActivity about = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.settings_row, UIActivity.class).get();
        // The installed version shown is 2.8.6, older than the offered 2.9.0, so an update is
        // offered.
        assertEquals("2.8.6", ((android.widget.TextView) about.findViewById(R.id.version_text)).getText().toString());
        // With the update's dot on it, the update row keeps its title and the ICP row stays on screen.
        android.view.ViewGroup update = about.findViewById(R.id.update_row);
        // The dot is added into red_dot_container, so a child there means the update row is
        // marked.
        waitUntil(() -> ((android.view.ViewGroup) update.findViewById(R.id.red_dot_container)).getChildCount() > 0);
        Press.assertOnScreen(update.findViewById(R.id.title_text));
        Press.assertOnScreen(about.findViewById(R.id.release_notes));
        Press.click(about.findViewById(R.id.update_row));
        // Confirm in the dialog tagged "fragment_upgrade" is the "Update now" press.
        Press.click(SettingTestSupport.dialog(about, "fragment_upgrade").getDialog().findViewById(R.id.confirm));
    }
}
