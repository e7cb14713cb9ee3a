package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.setting.privacy.DeviceInfoActivity;
import com.qcloud.cos.setting.privacy.PersonalInfoActivity;
import com.qcloud.cos.setting.privacy.PersonalInfoDownloadActivity;
import com.qcloud.cos.setting.privacy.PrivacyManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The privacy hub's info pages and export, the fixed web pages and the feedback page, opened as the settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyWebFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PrivacyManageActivity openHub() {
        UIActivity settings = Robolectric.buildActivity(UIActivity.class, new Intent(app, UIActivity.class)
                .putExtra("FRAGMENT_TYPE", 0).putExtra("PERSION_SETTING", new AccountSettings())).setup().get();
        settings.findViewById(R.id.privacy_manage).performClick();
        return Robolectric.buildActivity(PrivacyManageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void deviceInfoIsShownAndExported() throws Exception {
        PrivacyManageActivity hub = openHub();
        hub.findViewById(R.id.personal_info).performClick();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.device_info).performClick();
        DeviceInfoActivity device = Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(Build.VERSION.RELEASE, ((TextView) device.findViewById(R.id.os_version)).getText().toString());
        assertEquals(Locale.getDefault().getLanguage(), ((TextView) device.findViewById(R.id.language)).getText().toString());

        hub.findViewById(R.id.personal_info_download).performClick();
        PersonalInfoDownloadActivity export = Robolectric.buildActivity(PersonalInfoDownloadActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        String shown = ((TextView) export.findViewById(R.id.content)).getText().toString();
        assertTrue(shown.contains(Build.VERSION.RELEASE));
        export.findViewById(R.id.toolbar).findViewById(R.id.action).performClick();
        File file = new File(export.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "PersonalInfo.txt");
        assertEquals(shown, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void webPagesLoadTheirLocalPages() throws Exception {
        PrivacyManageActivity hub = openHub();
        for (int id : new int[]{R.id.web_page_1, R.id.web_page_2}) {
            hub.findViewById(id).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView webView = findWebView(page.findViewById(R.id.web_container));
            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/about/"));
            try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(in.read() > 0);
            }
        }
    }

    @Test
    public void feedbackPromptOpensTheFeedbackPage() {
        UIActivity host = Robolectric.buildActivity(UIActivity.class, new Intent(app, UIActivity.class)
                .putExtra("FRAGMENT_TYPE", 2)).setup().get();
        FeedbackRecorder.getInstance().reset();
        FeedbackRecorder.getInstance().show(host.getSupportFragmentManager());
        DialogFragment prompt = SettingTestSupport.dialog(host, "feedbackDialogTag");
        prompt.getDialog().findViewById(R.id.feedback).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        WebView webView = feedback.findViewById(R.id.web_view);
        assertEquals("https://feedback.example/product/12345/new-post", shadowOf(webView).getLastLoadedUrl());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
