/*
 * Shows the OS release, the screen resolution and the device language, with a back button.
 */
package com.qcloud.cos.setting.privacy;

import android.os.Build;
import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.setting.R;

import java.util.Locale;

public class DeviceInfoActivity extends BaseActivity {
    @Override
    protected void findViews() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);

        TextView osVersionView = findViewById(R.id.os_version);
        osVersionView.setText(Build.VERSION.RELEASE);

        TextView screenResolutionView = findViewById(R.id.screen_resolution);
        // Width then height in pixels, for example 1080x2340.
        screenResolutionView.setText(String.format("%dx%d",
                ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).widthPixels,
                ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).heightPixels));

        // A Chinese default locale shows the localized label; any other language shows its raw
        // code, for example "en".
        String lang = "zh".equals(Locale.getDefault().getLanguage()) ? getString(R.string.language_chinese) : Locale.getDefault().getLanguage();
        TextView languageView = findViewById(R.id.language);
        languageView.setText(lang);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_device_info;
    }
}
