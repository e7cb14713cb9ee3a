/*
 * Checks the log list reached from the Me page. Real log lines are written through QCloudLogger
 * into a file adapter, and the settings screen is opened from the Me tab. Its log entry starts a
 * list whose row names a file the adapter reports. Pressing that row opens a detail screen that
 * fills its text later, so the test polls until the text appears before it checks line breaks and
 * the scroll container.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.tencent.qcloud.core.logger.FileLogAdapter;
import com.tencent.qcloud.core.logger.QCloudLogger;

import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen's log row lists the app's log files and opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class LogListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logListShowsLogFilesAndOpensOne() throws Exception {
        // The adapter is registered before the two lines are logged; otherwise nothing would reach
        // a file and the list would have no row.
        FileLogAdapter adapter = FileLogAdapter.getInstance(app, "COSBrowser");
        QCloudLogger.addAdapter(adapter);
        QCloudLogger.i("test", "a line in the log");
        QCloudLogger.i("test", "the next line");

        UIActivity settings = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.account_row, UIActivity.class).get();
        FragmentContainerActivity list = SettingTestSupport.press(settings, R.id.log_view, FragmentContainerActivity.class).get();
        // Drains main-thread work so the list fragment has bound its row before findViewById looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = list.findViewById(R.id.item_title);
        assertNotNull(row);
        // The first row's title must match the first file that getLogFilesDesc(1) returns.
        assertEquals(adapter.getLogFilesDesc(1)[0].getName(), row.getText().toString());

        FragmentContainerActivity detail = SettingTestSupport.press(list, R.id.item_title, FragmentContainerActivity.class).get();
        // The detail text arrives after the screen is built, so this polls for up to ten seconds
        // instead of reading it at once.
        SettingTestSupport.waitUntil(() -> {
            TextView content = detail.findViewById(R.id.content);
            return content != null && content.getText().toString().contains("a line in the log");
        });
        View content = detail.findViewById(R.id.content);
        // Each line of the file shows on a line of its own.
        assertTrue(((TextView) content).getText().toString().contains("a line in the log\n"));
        assertTrue(content.getParent() instanceof ScrollView);
        // The text sits directly inside a ScrollView, and that scroller must be on screen.
        Press.assertOnScreen((View) content.getParent());
    }
}
