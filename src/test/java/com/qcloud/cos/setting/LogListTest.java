package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.tencent.qcloud.core.logger.FileLogAdapter;
import com.tencent.qcloud.core.logger.QCloudLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen's log row lists the app's log files and opens one. */
@RunWith(RobolectricTestRunner.class)
public class LogListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private UIActivity open() {
        Intent intent = new Intent(app, UIActivity.class)
                .putExtra("FRAGMENT_TYPE", 0)
                .putExtra("PERSION_SETTING", new AccountSettings());
        return Robolectric.buildActivity(UIActivity.class, intent).setup().get();
    }

    @Test
    public void logListShowsLogFilesAndOpensOne() {
        FileLogAdapter adapter = FileLogAdapter.getInstance(app, "COSBrowser");
        QCloudLogger.addAdapter(adapter);
        QCloudLogger.i("test", "a line in the log");

        UIActivity settings = open();
        settings.findViewById(R.id.log_view).performClick();
        Intent listIntent = shadowOf(settings).getNextStartedActivity();
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = list.findViewById(R.id.item_title);
        assertNotNull(row);
        assertEquals(adapter.getLogFilesDesc(1)[0].getName(), row.getText().toString());

        row.performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        FragmentContainerActivity detail = Robolectric.buildActivity(FragmentContainerActivity.class, detailIntent).setup().get();
        SettingTestSupport.waitUntil(() -> {
            TextView content = detail.findViewById(R.id.content);
            return content != null && content.getText().toString().contains("a line in the log");
        });
    }
}
