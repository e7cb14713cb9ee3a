/*
 * Drives the settings screen opened from the Me tab. Each call to open builds a fresh main screen,
 * plus a fresh settings screen from the intent its account row starts. Values flipped on one
 * instance are checked on a second one, so a pass means they were read back from storage, not from
 * the clicked views. The dark-mode test goes one screen further and saves a choice. It then checks
 * the stored value, the global night mode, the restart through the splash screen and the colours
 * of rebuilt screens.
 */
package com.qcloud.cos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.setting.activity.ListDarkModeActivity;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The settings screen (UIActivity type 0) as the Me tab opens it: toggles, upload option, dark mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity, so a test can drive its lifecycle down to
     * destroy.
     */
    private ActivityController<UIActivity> open() throws Exception {
        return SettingTestSupport.press(SettingTestSupport.mePage(), R.id.account_row, UIActivity.class);
    }

    private static boolean checked(UIActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void togglesSurviveRestart() throws Exception {
        ActivityController<UIActivity> first = open();
        UIActivity activity = first.get();
        // The Extra row does nothing, so it is not shown.
        assertFalse(activity.findViewById(R.id.extra_row).isShown());
        // The starting states are recorded rather than assumed, so the test holds whatever an
        // earlier run stored; each click below flips one toggle.
        boolean sound = checked(activity, R.id.sound_toggle);
        boolean location = checked(activity, R.id.location_toggle);
        Press.click(activity.findViewById(R.id.sound_toggle));
        Press.click(activity.findViewById(R.id.location_toggle));

        // Switching the preview toggle on asks once; confirming stores it and the warning is not asked again.
        assertFalse(checked(activity, R.id.notify_toggle));
        Press.click(activity.findViewById(R.id.notify_toggle));
        SettingTestSupport.confirm(activity, "tag_notify_dialog");
        assertTrue(LaunchState.getInstance().isPreviewWarningShown());
        // The first screen is torn down before the second opens, so the second can only read what
        // was stored.
        first.pause().stop().destroy();

        UIActivity again = open().get();
        // Both toggles must come back as the opposite of their starting state.
        assertEquals(!sound, checked(again, R.id.sound_toggle));
        assertEquals(!location, checked(again, R.id.location_toggle));
        assertTrue(checked(again, R.id.notify_toggle));
    }

    @Test
    public void uploadOptionIsStoredAsShown() throws Exception {
        UIActivity activity = open().get();
        // The rename toggle sits behind the account view, which must be pressed on each instance
        // before the toggle can be found.
        Press.click(activity.findViewById(R.id.account_view));
        CompoundButton toggle = activity.findViewById(R.id.rename_toggle);
        boolean before = toggle.isChecked();
        Press.click(toggle);

        UIActivity again = open().get();
        Press.click(again.findViewById(R.id.account_view));
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.rename_toggle)).isChecked());
    }

    @Test
    public void darkModeChoiceRestartsInThatMode() throws Exception {
        UIActivity settings = open().get();
        ListDarkModeActivity list = SettingTestSupport.press(settings, R.id.dark_mode_row, ListDarkModeActivity.class).get();
        Intent options = list.getIntent();
        RecyclerView recycler = list.findViewById(R.id.optionsRecyclerView);
        // The RecyclerView must be measured and laid out before holders exist; without this,
        // findViewHolderForAdapterPosition returns null. The sizes only need to fit the options.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // Position 1 is the option later checked to carry the dark label, so this picks night
        // mode.
        Press.click(recycler.findViewHolderForAdapterPosition(1).itemView);
        Press.click(list.findViewById(R.id.toolbar).findViewById(R.id.action));
        SettingTestSupport.confirm(list, "modify_dark_mode_notice_dialog");
        // Advances the main looper's clock by 300 ms so work delayed after the confirm runs, such
        // as starting the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(app.getString(R.string.dark_mode_dark), options.getStringArrayListExtra("options").get(1));
        // Picking dark must store MODE_NIGHT_YES both in the app's dark-mode setting and as
        // AppCompat's default night mode.
        int chosen = AppCompatDelegate.MODE_NIGHT_YES;
        assertEquals(chosen, CosApplication.getInstance().getDarkModeSetting().darkMode);
        assertEquals(chosen, AppCompatDelegate.getDefaultNightMode());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qcloud.cos.client.SplashActivity", restart.getComponent().getClassName());

        // The app comes back in the night theme: its background is dark.
        android.util.TypedValue background = new android.util.TypedValue();
        // A settings screen rebuilt from the same intent takes the new default mode, and its
        // colorBackground must have a luminance below one half.
        Robolectric.buildActivity(UIActivity.class, settings.getIntent()).setup().get().getTheme()
                .resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(android.graphics.Color.luminance(background.data) < 0.5f);
        // The main screen's tab words are light on it.
        android.widget.TextView album = Robolectric.buildActivity(com.qcloud.cos.client.BrowserActivity.class).setup().get()
                .findViewById(R.id.transferTab).findViewById(R.id.page_title);
        assertTrue(android.graphics.Color.luminance(album.getCurrentTextColor()) > 0.5f);
    }
}
