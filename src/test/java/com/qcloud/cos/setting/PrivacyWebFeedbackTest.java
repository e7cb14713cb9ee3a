/*
 * Walks the privacy pages the way the settings screen reaches them, building each screen from the
 * intent the previous one started. One test checks the device info shown, the exported text file
 * and the security screen's permission rows. Another checks that both fixed web pages load a
 * non-empty bundled asset. The last one triggers the feedback prompt on the main screen and
 * follows it to the feedback page.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The privacy hub's info pages and export, the fixed web pages and the feedback page, opened as the settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class PrivacyWebFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes from the Me page to settings and then to the privacy hub, so the hub is started by the
     * same chain of intents the app uses.
     */
    private PrivacyManageActivity openHub() throws Exception {
        UIActivity settings = SettingTestSupport.press(SettingTestSupport.mePage(), R.id.account_row, UIActivity.class).get();
        return SettingTestSupport.press(settings, R.id.privacy_manage, PrivacyManageActivity.class).get();
    }

    @Test
    public void deviceInfoIsShownAndExported() throws Exception {
        PrivacyManageActivity hub = openHub();
        PersonalInfoActivity info = SettingTestSupport.press(hub, R.id.personal_info, PersonalInfoActivity.class).get();
        DeviceInfoActivity device = SettingTestSupport.press(info, R.id.device_info, DeviceInfoActivity.class).get();
        // These values come from the platform, so they are compared against Build and the default
        // Locale rather than fixed strings.
        assertEquals(Build.VERSION.RELEASE, ((TextView) device.findViewById(R.id.os_version)).getText().toString());
        assertEquals(Locale.getDefault().getLanguage(), ((TextView) device.findViewById(R.id.language)).getText().toString());

        PersonalInfoDownloadActivity export = SettingTestSupport.press(hub, R.id.personal_info_download, PersonalInfoDownloadActivity.class).get();
        String shown = ((TextView) export.findViewById(R.id.content)).getText().toString();
        assertTrue(shown.contains(Build.VERSION.RELEASE));
        // The toolbar's action button exports the text. The file under the app's external
        // documents folder must hold exactly the text shown, decoded as UTF-8.
        Press.click(export.findViewById(R.id.toolbar).findViewById(R.id.action));
        File file = new File(export.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "PersonalInfo.txt");
        assertEquals(shown, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        SecuritySettingsActivity security = SettingTestSupport.press(hub, R.id.security_settings, SecuritySettingsActivity.class).get();
        Press.assertOnScreen(security.findViewById(R.id.storage_permission_layout));
        Press.assertOnScreen(security.findViewById(R.id.camera_permission_layout));
        Press.click(security.findViewById(R.id.camera_permission_layout));
        // Pressing the camera row must add a dialog fragment under this lack-permission tag.
        assertNotNull(SettingTestSupport.dialog(security, "PermissionProxy#notifyLackPermission"));
    }

    @Test
    public void webPagesLoadTheirLocalPages() throws Exception {
        PrivacyManageActivity hub = openHub();
        // Both web page entries are checked the same way.
        for (int id : new int[]{R.id.web_page_1, R.id.web_page_2}) {
            WebViewActivity page = SettingTestSupport.press(hub, id, WebViewActivity.class).get();
            // The WebView is nested somewhere inside the container, so a depth-first search finds
            // it.
            WebView webView = findWebView(page.findViewById(R.id.web_container));
            String url = shadowOf(webView).getLastLoadedUrl();
            // The URL doubles as the failure message, so a wrong URL shows up in the report.
            assertTrue(url, url.startsWith("file:///android_asset/about/"));
            // Stripping the asset prefix gives the path that AssetManager opens. A first byte
            // above zero shows the page is neither empty nor starting with a zero byte.
            try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(in.read() > 0);
            }
        }
    }

    @Test
    public void feedbackPromptOpensTheFeedbackPage() throws Exception {
        // What a finished transfer does (TransferRepository); the main screen then asks for feedback.
        FeedbackRecorder.getInstance().reset();
        // dialog() drains the main looper first, so the prompt's fragment transaction has run
        // before the lookup by tag.
        DialogFragment prompt = SettingTestSupport.dialog(SettingTestSupport.mePage(), "feedbackDialogTag");
        Press.click(prompt.getDialog().findViewById(R.id.feedback));

        // Takes the feedback intent from the application's record of started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        WebView webView = feedback.findViewById(R.id.web_view);
        // Signed in, the page posts the client details (a POST the WebView shadow does not record).
        assertNotNull(shadowOf(webView).getWebViewClient());
    }

    /**
     * Returns the first WebView met in a depth-first, pre-order walk from view, or null when the
     * tree holds none.
     */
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
