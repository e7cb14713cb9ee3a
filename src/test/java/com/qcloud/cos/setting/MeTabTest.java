/*
 * Opens the main screen's Me page, signed in against the local server, and waits for the account
 * values it loads. It then presses the account row and checks which settings screen that starts
 * and with which fragment type.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Me page of the main pager shows the signed-in account as the stand-in server reports it, and opens settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class MeTabTest {

    @Test
    public void meTabShowsTheSignedInAccount() throws Exception {
        BrowserActivity main = SettingTestSupport.mePage();
        // The uin shows up only after a server round trip, so the test polls rather than reading
        // it as soon as mePage returns.
        SettingTestSupport.waitUntil(() -> {
            TextView uin = main.findViewById(R.id.uin_text);
            return uin != null && uin.getText().toString().contains("100000000001");
        });
        TextView appId = main.findViewById(R.id.app_id_text);
        assertEquals(main.getString(R.string.account_app_id, "1250000000"), appId.getText().toString());

        Press.click(main.findViewById(R.id.account_row));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(UIActivity.class.getName(), settings.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(0, settings.getIntExtra("FRAGMENT_TYPE", -1));
    }
}
