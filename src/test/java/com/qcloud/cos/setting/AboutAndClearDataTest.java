/*
 * Robolectric tests that walk from the Me page to About and on to the clear-local-data screen,
 * press the clear button, confirm the dialog tagged "confirmDialog" and wait for the screen to
 * finish. The first test first saves a DownloadItem through the app's disk executor. Afterwards it
 * checks that the login manager reports signed out and that the task DAO finds no records for that
 * item's user. The second test checks that the login manager's init returns false after clearing.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.setting.privacy.ClearLocalDataActivity;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** Clearing local data, from the About screen as the Me page opens it (the update offer: AppUpdateTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class AboutAndClearDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so that the stub cloud server does not carry over into the next test.
     */
    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void clearingLocalDataEmptiesTheDatabaseAndSignsOut() throws Exception {
        // SettingTestSupport.press clicks the settings row on the Me page and returns a controller
        // for the UIActivity that the click starts; get() yields the About screen.
        UIActivity about = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.settings_row, UIActivity.class).get();
        COSBrowserDatabase db = ComponentHolder.getInstance().getDatabase();
        // The user "user" is the one findRecords queries after clearing, so the record is the one
        // the cleared state must remove.
        DownloadItem item = new DownloadItem("user", "ap-guangzhou", "bucket-1250000000", "dir/b.txt", "/sdcard/b.txt",
                "", 20L, 200L, 0L, 0L, 1, "etag-b", null, null, false);
        // A one-slot array lets the lambda flip a flag that the test thread can read. The flag is
        // set only after saveRecord returns, so the wait below keeps the clearing steps from
        // racing the insert.
        boolean[] saved = {false};
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            db.getTaskDao().saveRecord(item);
            saved[0] = true;
        });
        SettingTestSupport.waitUntil(() -> saved[0]);
        assertTrue(LoginComponentHolder.get().getLoginManager().isLoggedIn());

        // Clearing is reached from About through the clear_data row, and the resulting
        // ClearLocalDataActivity is driven directly.
        ClearLocalDataActivity activity = SettingTestSupport.press(about, R.id.clear_data, ClearLocalDataActivity.class).get();
        Press.click(activity.findViewById(R.id.clear_local_data));
        SettingTestSupport.confirm(activity, "confirmDialog");
        // Finishing the screen marks the end of the clearing, so both checks below run only after
        // it.
        SettingTestSupport.waitUntil(activity::isFinishing);

        assertFalse(LoginComponentHolder.get().getLoginManager().isLoggedIn());
        // Slot 0 marks that the query has run and slot 1 carries its result. The read goes through
        // the same disk executor as the write, and empty[1] is asserted only after slot 0 turns
        // true.
        boolean[] empty = {false, false};
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            empty[1] = db.getTaskDao().findRecords("user", 1).isEmpty();
            empty[0] = true;
        });
        SettingTestSupport.waitUntil(() -> empty[0]);
        assertTrue(empty[1]);
    }

    @Test
    public void clearedLocalDataStaysSignedOutAtTheNextStart() throws Exception {
        UIActivity about = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.settings_row, UIActivity.class).get();
        ClearLocalDataActivity activity = SettingTestSupport.press(about, R.id.clear_data, ClearLocalDataActivity.class).get();
        Press.click(activity.findViewById(R.id.clear_local_data));
        SettingTestSupport.confirm(activity, "confirmDialog");
        SettingTestSupport.waitUntil(activity::isFinishing);

        // The next start loads the account from login.db, as COSBrowserApp does.
        assertFalse(LoginComponentHolder.get().getLoginManager().init());
    }
}
