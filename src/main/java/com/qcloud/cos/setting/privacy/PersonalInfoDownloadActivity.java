/*
 * Builds a plain-text summary of account and device info (app id, app version, app name, OS
 * release, screen size, language) from a format string and shows it. The toolbar action writes the
 * shown text to PersonalInfo.txt in the app's external documents directory, then displays the
 * saved path.
 */
package com.qcloud.cos.setting.privacy;

import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.setting.AccountSettings;
import com.qcloud.cos.setting.R;

import app.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class PersonalInfoDownloadActivity extends BaseActivity {
    private TextView contentView;

    private void exportToFile() {
        try {
            // Any earlier export is deleted first so that createNewFile can succeed and the file
            // holds only the current text. If createNewFile still returns false, nothing is
            // written and no path is shown.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "PersonalInfo.txt");
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(file);
                // Writes exactly what the view shows, encoded as UTF-8, so the export matches the
                // screen.
                fos.write(contentView.getText().toString().getBytes(StandardCharsets.UTF_8));
                fos.close();

                TextView pathView = findViewById(R.id.export_path);
                pathView.setText(getString(R.string.personal_info_saved_to, file.getAbsolutePath()));
            }
        } catch (Exception e) {
            // Any failure is reported with the exception's message.
            MessageUtils.showMessage(this, e.getMessage(), 0);
        }
    }
    @Override
    protected void findViews() {
        AccountSettings settings = getIntent().getParcelableExtra("PERSION_SETTING");

        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);
        toolbar.setOnActionClickListener(()-> exportToFile());

        contentView = findViewById(R.id.content);


        String appId = settings != null ? settings.getAppId() : "";
        String screenSize = String.format("%dx%d",
                ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).widthPixels,
                ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).heightPixels);
        String lang = "zh".equals(Locale.getDefault().getLanguage()) ? getString(R.string.language_chinese) : Locale.getDefault().getLanguage();

        // The arguments must follow the placeholder order of personal_info_format: three account
        // values, then three device values.
        String content = getString(R.string.personal_info_format,
                /* 账号信息 */
                appId,
                CosApplication.getInstance().getAppVersion(),
                getString(R.string.app_name),
                /* 设备信息 */
                Build.VERSION.RELEASE,
                screenSize,
                lang);

        contentView.setText(content);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_personal_info_download;
    }
}
