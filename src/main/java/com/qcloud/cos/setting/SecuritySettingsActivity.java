/*
 * Shows whether the storage and camera permissions are granted and lets the user reach this app's
 * system settings page to change them. The status labels are refreshed in onResume, so returning
 * from the settings screen shows the new state. Tapping a permission row shows a TipDialog whose
 * action opens this app's details page.
 */
package com.qcloud.cos.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.dialog2.TipDialog;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

public class SecuritySettingsActivity extends BaseActivity {
    TextView storageStatusText;
    TextView cameraStatusText;

    /**
     * The package: URI names this app, so the system opens its own details page, where permissions
     * can be changed.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void setupClickListeners() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar arrow behaves like the system back key.
        toolbar.setOnBackClickListener(this::onBackPressed);

        // Both rows show a TipDialog with the same tag and the same extra arguments, differing
        // only in the message. The lambda reaches openAppSettings through the listener's own
        // openSettings.
        findViewById(R.id.storage_permission_layout).setOnClickListener(new View.OnClickListener() {
            private void openSettings() {
                SecuritySettingsActivity.this.openAppSettings();
            }

            @Override
            public void onClick(View view) {
                (new TipDialog()).showDialog(
                        SecuritySettingsActivity.this.getSupportFragmentManager(),
                        "PermissionProxy#notifyLackPermission",
                        SecuritySettingsActivity.this.getString(R.string.storage_permission_tip),
                        250,
                        false,
                        () -> this.openSettings()
                );
            }
        });

        findViewById(R.id.camera_permission_layout).setOnClickListener(new View.OnClickListener() {
            private void openSettings() {
                SecuritySettingsActivity.this.openAppSettings();
            }

            @Override
            public void onClick(View view) {
                (new TipDialog()).showDialog(
                        SecuritySettingsActivity.this.getSupportFragmentManager(),
                        "PermissionProxy#notifyLackPermission",
                        SecuritySettingsActivity.this.getString(R.string.camera_permission_tip),
                        250,
                        false,
                        () -> this.openSettings()
                );
            }
        });
    }

    @Override
    protected void findViews() {
        // The two labels found here are the ones onResume writes the permission state into.
        storageStatusText = findViewById(R.id.storage_permission_status);
        cameraStatusText = findViewById(R.id.camera_permission_status);
        setupClickListeners();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_security_settings;
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean hasRead = false;
        boolean hasWrite = false;
        boolean hasCamera = false;

        // Storage counts as granted only when both read and write are granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Storage example: read granted but write denied shows permission_denied, while both
            // granted shows permission_granted.
            hasRead = true;
        }

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            hasWrite = true;
        }

        storageStatusText.setText((hasRead && hasWrite) ? R.string.permission_granted : R.string.permission_denied);

        // Camera status depends on its single permission alone.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            hasCamera = true;
        }
        cameraStatusText.setText(hasCamera ? R.string.permission_granted : R.string.permission_denied);
    }
}
