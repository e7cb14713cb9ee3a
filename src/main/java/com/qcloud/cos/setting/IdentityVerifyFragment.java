/*
 * Sends the user to a verification mini program through the WeChat SDK and, after the user
 * returns, asks the console service whether the account is authenticated, closing the host
 * activity if it is. The button launches the mini program. onPause marks the fragment as paused,
 * so the next onResume runs checkAuthorization, which shows a loading dialog and moves the query
 * onto the disk executor. queryAuthorization needs the stored login entity and the current
 * account, dismisses the dialog on each of its paths, and relaunches the mini program when the
 * account is not yet authenticated. Back presses are swallowed.
 */
package com.qcloud.cos.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qcloud.cos.base.coslib.api.ConsoleService;
import com.qcloud.cos.base.coslib.api.console.GetAuthorizationResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import cos.login.credential.model.CookieLoginKey;
import app.login.di.LoginComponentHolder;

public class IdentityVerifyFragment extends BaseFragment {
    /**
     * Set on the first onPause and never cleared, so every later resume triggers a new check.
     */
    private boolean paused = false;
    /**
     * Created in onCreateView and shown and dismissed under the tag "loadingDialog". A check only
     * runs after a pause, so by then this dialog already exists.
     */
    private MessageDialog loadingDialog;

    /**
     * Shows the dialog on the calling thread, then runs the blocking service query on the disk
     * executor.
     */
    private void checkAuthorization() {
        DialogFragmentUtils.show(getFragmentManager(), "loadingDialog", loadingDialog);
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            queryAuthorization();
        });
    }

    /**
     * Runs on the executor thread that checkAuthorization started, so the dismissals and finish()
     * below are called from that thread.
     */
    private void queryAuthorization() {
        ConsoleService service = new ConsoleService();
        try {
            LoginEntity entity = LoginComponentHolder.get().getLoginComponent().getLoginEntity();
            AccountInfo info = CurrentAccount.getInstance().getAccount();
            // Without a login entity or an account there is nothing to query, so the dialog is
            // closed and the method returns.
            if (entity == null || info == null) {
                DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
                return;
            }
            // The cookie login key is built from the entity's uin, sKey and cookie, and the
            // account info is passed alongside it.
            GetAuthorizationResult result = service.getAuthorization(new CookieLoginKey(entity.uin, entity.sKey,
                    entity.cookie), info);
            DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
            // When authenticated, the host activity is finished. The null check covers a fragment
            // that was detached while the query ran.
            if (result.isAuthenticated) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // When not authenticated, the mini program is opened again, so the user cycles
                // between it and this screen until verification succeeds.
                launchVerifyMiniProgram();
            }
        } catch (Exception e) {
            DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identity_verify_fragment, container, false);
        view.findViewById(R.id.verify_button).setOnClickListener(v -> onVerifyClicked(v));
        loadingDialog = new MessageDialog();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the verification mini program re-checks the authorization state
        if (paused) {
            checkAuthorization();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without finishing anything, so the back key has no effect on this screen.
        return true;
    }

    private void onVerifyClicked(View v) {
        launchVerifyMiniProgram();
    }

    /**
     * Uses the application context when the fragment is attached and null otherwise. The app id is
     * registered with the SDK before the request is sent.
     */
    private void launchVerifyMiniProgram() {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext() != null ? getContext().getApplicationContext() : null,
                "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/functionals/verify-identity/verify-identity";
        // The release type targets the published mini program build, and path selects its identity
        // verification page.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
