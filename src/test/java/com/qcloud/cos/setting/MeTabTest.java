package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.FragmentTabHostShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The Me page of the main pager shows the signed-in account as the stand-in server reports it, and opens settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class MeTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void meTabShowsTheSignedInAccount() throws Exception {
        LocalCloudServer.start(new File(app.getFilesDir(), "store"), Collections.singletonMap("AKIDme", "secret-me"));
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDme", "secret-me");
        // The splash screen prepares the backup module before it opens the main screen.
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();

        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        SettingTestSupport.waitUntil(() -> {
            TextView uin = main.findViewById(R.id.uin_text);
            return uin != null && uin.getText().toString().contains("100000000001");
        });
        TextView appId = main.findViewById(R.id.app_id_text);
        assertEquals(app.getString(R.string.account_app_id, "1250000000"), appId.getText().toString());

        main.findViewById(R.id.account_row).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(UIActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("FRAGMENT_TYPE", -1));
    }
}
