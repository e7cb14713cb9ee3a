/*
 * Menu that opens the account info and device info screens. The AccountSettings extra under
 * "PERSION_SETTING" is passed on to AccountInfoActivity, which reads the same key; device info
 * needs no extra.
 */
package com.qcloud.cos.setting.privacy;

import android.content.Intent;
import android.view.View;

import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.setting.AccountSettings;
import com.qcloud.cos.setting.R;

public class PersonalInfoActivity extends BaseActivity {
    private void openAccountInfo(View view) {
        // The extra is read again at click time and passed on unchanged, including when it is
        // null.
        AccountSettings settings = getIntent().getParcelableExtra("PERSION_SETTING");
        Intent intent = new Intent(this, AccountInfoActivity.class);
        intent.putExtra("PERSION_SETTING", settings);
        startActivity(intent);
    }

    private void openDeviceInfo(View view) {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void findViews() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);

        // 查看账号信息
        findViewById(R.id.account_info).setOnClickListener((view) -> openAccountInfo(view));

        // 查看设备信息
        findViewById(R.id.device_info).setOnClickListener((view) -> openDeviceInfo(view));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_personal_info;
    }
}
