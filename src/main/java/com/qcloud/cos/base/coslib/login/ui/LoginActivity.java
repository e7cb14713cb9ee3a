/*
 * Hosts the login screen. onCreate inflates the layout and reads an optional "token" extra. It
 * then finds the LoginFragment declared in that layout, builds a LoginPresenterImpl from the
 * fragment and token, clears the tracking user id and may show the privacy dialog. Back presses go
 * to the fragment first, and the default behaviour runs only when the fragment reports it did not
 * handle them.
 */
package com.qcloud.cos.base.coslib.login.ui;

import android.content.Intent;
import android.os.Bundle;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.dialog.PrivacyDialog;
import com.tencent.qcloud.router.annotation.Route;

import com.qcloud.cos.base.ui.R;
import app.login.LoginPresenterImpl;
import app.track.event.TrackHelper;

@Route(path = "/login/main")
public class LoginActivity extends BaseActivity {

    /**
     * Intent extra key. When the extra is true, showPrivacyDialog skips the dialog even if the
     * notice was never accepted.
     */
    static public String alreadyPrivacyDialogKey = "alreadyPrivacyDialog";

    private LoginFragment fragment;

    public String token;

    private PrivacyDialog privacyDialog;

    private void showPrivacyDialog() {
        privacyDialog = new PrivacyDialog();
        privacyDialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming the privacy dialog closes the login screen. Cancelling it does
                // nothing.
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        boolean userAccepted = LaunchState.getInstance().isPrivacyNoticeAccepted();
        boolean hasShown = getIntent() != null && getIntent().getBooleanExtra(alreadyPrivacyDialogKey, false);
        // The dialog appears only when all three checks pass. The tag lookup stops a second copy
        // from being added when one is already attached, for example after the activity was
        // recreated.
        if (!hasShown && !userAccepted && getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog") == null) {
            privacyDialog.show(getSupportFragmentManager(), "privacy_policy_dialog");
        }
    }

    @Override
    public void onBackPressed() {
        // fragment is assigned in onCreate, so this relies on onCreate having found the fragment
        // in the layout.
        if (!fragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        // With no extras, token stays null and null is passed on to the presenter.
        if (intent.getExtras() != null) {
            token = intent.getExtras().getString("token");
        }
        fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        // The activity keeps no reference to the created presenter.
        new LoginPresenterImpl(fragment, token);
        TrackHelper.clearBeaconUserId();
        showPrivacyDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition animation when the screen pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
