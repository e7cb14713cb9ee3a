/*
 * Shows the app id from the AccountSettings extra "PERSION_SETTING" and the app version, with a
 * back button.
 */
package com.qcloud.cos.setting.privacy;

import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.setting.AccountSettings;
import com.qcloud.cos.setting.R;

public class AccountInfoActivity extends BaseActivity {
    @Override
    protected void findViews() {
        AccountSettings settings = getIntent().getParcelableExtra("PERSION_SETTING");

        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);

        TextView appIdView = findViewById(R.id.app_id);
        // A missing extra shows an empty app id instead of failing.
        appIdView.setText(settings != null ? settings.getAppId() : "");

        TextView servicesView = findViewById(R.id.app_version);
        // The view with id app_version receives the app version.
        servicesView.setText(CosApplication.getInstance().getAppVersion());
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_account_info;
    }
}
