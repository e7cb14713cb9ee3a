/*
 * Privacy settings hub in which each row starts another screen. The personal info and personal
 * info download screens receive the AccountSettings read from this activity's intent under
 * "PERSION_SETTING". Four rows open WebViewActivity, each with a different integer under
 * "WEB_VIEW_FLAG" (1, 2, 6, 7), and security settings opens with no extras.
 */
package com.qcloud.cos.setting.privacy;

import android.content.Intent;
import android.view.View;

import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.setting.AccountSettings;
import com.qcloud.cos.setting.R;
import com.qcloud.cos.setting.SecuritySettingsActivity;
import com.qcloud.cos.setting.WebViewActivity;

public class PrivacyManageActivity extends BaseActivity {
    /**
     * WebViewActivity gets its integer under "WEB_VIEW_FLAG", and the four openWebPage methods
     * differ only in that value.
     */
    private void openWebPage6(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 6);
        startActivity(intent);
    }

    private void openWebPage7(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 7);
        startActivity(intent);
    }

    private void openWebPage2(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 2);
        startActivity(intent);
    }

    private void openWebPage1(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 1);
        startActivity(intent);
    }

    private void openPersonalInfo(AccountSettings settings, View view) {
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        intent.putExtra("PERSION_SETTING", settings);
        startActivity(intent);
    }

    private void openPersonalInfoDownload(AccountSettings settings, View view) {
        Intent intent = new Intent(this, PersonalInfoDownloadActivity.class);
        intent.putExtra("PERSION_SETTING", settings);
        startActivity(intent);
    }

    private void openSecuritySettings(View view) {
        Intent intent = new Intent(this, SecuritySettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void findViews() {
        // Read once and captured by both forwarding lambdas, so both screens get the same
        // instance, which may be null.
        AccountSettings settings = getIntent().getParcelableExtra("PERSION_SETTING");

        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);

        // 查看个人信息
        findViewById(R.id.personal_info).setOnClickListener((view) -> openPersonalInfo(settings, view));
        findViewById(R.id.web_page_1).setOnClickListener((view) -> openWebPage1(view));
        // 下载个人信息
        findViewById(R.id.personal_info_download).setOnClickListener((view) -> openPersonalInfoDownload(settings, view));
        findViewById(R.id.security_settings).setOnClickListener((view) -> openSecuritySettings(view));
        findViewById(R.id.web_page_2).setOnClickListener((view) -> openWebPage2(view));
        findViewById(R.id.web_page_6).setOnClickListener((view) -> openWebPage6(view));
        findViewById(R.id.web_page_7).setOnClickListener((view) -> openWebPage7(view));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_privacy_manage;
    }
}
