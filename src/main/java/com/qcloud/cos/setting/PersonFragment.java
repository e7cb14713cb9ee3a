/*
 * Drives the personal-center screen: it binds rows and buttons, loads account info through
 * AuthViewModel, shows uin, owner uin and appId, and launches settings, feedback, scan, diagnosis,
 * logout and mini-program pages. Account data flows from getAccountInfo into accountSettings, the
 * views, the global CurrentAccount and the view model's account, and only then into the
 * authorization check. That order matters because requestAuthorization returns null until the view
 * model has both an account and a credential. Loading starts from bindViews and again from
 * onResume, with a loading flag and the stored uin keeping it to one request.
 */
package com.qcloud.cos.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.console.GetAuthorizationResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.AgreementDialog;
import com.qcloud.cos.base.ui.framework.BaseFragment;
import com.qcloud.cos.base.ui.framework.BaseViewModel;
import com.qcloud.cos.base.ui.framework.UiModel;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.router.core.QRouter;

import app.cos.core.common.AppConfig;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import cos.login.credential.model.CookieLoginKey;
import app.track.event.TrackHelper;
import app.util.MessageUtils;
import app.login.di.LoginComponentHolder;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginType;

/**
 * 个人中心页面
 */
public class PersonFragment extends BaseFragment {

    private TextView ownerUinText;
    private TextView uinText;
    private TextView appIdText;
    private TextView logoutButton;

    private View accountRow;
    private View settingsRow;
    private View feedbackRow;
    private View authRow;
    private View authStatusRow;
    private View cosMiniProgramRow;
    private View cosOverviewRow;

    /**
     * Created lazily in loadAccount, so it stays null until the first load has started;
     * checkAuthentication and the dialog's cancel handler rely on that having happened.
     */
    private AuthViewModel authViewModel;
    /**
     * Built once in bindViews and shown when a first authorization reports the user as newly
     * authenticated.
     */
    private AgreementDialog authDialog;
    /**
     * Time of the last accepted feedback click in milliseconds, used to drop repeat clicks within
     * two seconds.
     */
    private long lastFeedbackClickTime;
    private AccountSettings accountSettings = new AccountSettings();
    /**
     * True from the start of an account-info request until the observer sees a non-LOADING status,
     * so repeated loadAccount calls do not stack observers.
     */
    private boolean accountLoading;

    /**
     * Runs only after a successful account load, by which point the view model already has the
     * account, so the credential set here completes what requestAuthorization needs.
     */
    private void checkAuthentication(AccountInfoResult result) {
        try {
            // getCurrentLogin can throw AccountException, caught below, in which case no
            // authorization is requested.
            LoginEntity loginEntity = LoginComponentHolder.get().getLoginManager().getCurrentLogin();
            if (loginEntity.type == LoginType.AK_SKEY) {
                //ak sk登陆不需要实名认证
                return;
            }
            authViewModel.setCredential(new CookieLoginKey(loginEntity.uin, loginEntity.sKey, loginEntity.cookie));
            // Skips the request when one is in flight or a non-null result is cached, so later
            // SUCCESS emissions do not reopen the verify page or dialog.
            if (authViewModel.needsAuthorization()) {
                LiveData<Resource<GetAuthorizationResult>> authorResult = authViewModel.requestAuthorization();
                if (authorResult == null) {
                    return;
                }
                authorResult.observe(this, new Observer<Resource<GetAuthorizationResult>>() {
                    @Override
                    public void onChanged(Resource<GetAuthorizationResult> authResult) {
                        // Errors and null results are ignored with no message to the user.
                        if (authResult == null || authResult.status != Resource.ResourceStatus.SUCCESS) {
                            return;
                        }
                        // Unauthenticated opens the identity verify page with request code 40020;
                        // authenticated and isNew shows the agreement dialog; authenticated but
                        // not new does nothing.
                        if (authResult.data != null) {
                            if (!authResult.data.isAuthenticated) {
                                // 如果未认证，则打开认证界面
                                openAuthenticationPage();

                            } else {
                                if (authResult.data.isNew) {
                                    // 如果是第一次认证并且认证成功，需要显示授权协议弹框
                                    showAuthenticationDialog();
                                }
                            }
                        }
                    }
                });

            }
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    private void openAccountPage(View v) {
        // Starts FragmentContainerActivity hosting BackupSettingFragment with no arguments and
        // request code -1.
        FragmentContainerActivity.startFromActivity(getActivity(), BackupSettingFragment.class, null, -1);
    }

    /**
     * Returns early when the fragment is not attached, since the observer below is bound to this
     * fragment's lifecycle and the view model comes from its ViewModelProvider.
     */
    private void loadAccount() {
        if (isDetached() || !isAdded()) {
            timber.log.Timber.d("PersonFragment isDetached");
            return;
        }

        // Loads only while uin is unknown and no load is in progress. After updateFrom has stored
        // a uin, later calls do nothing.
        if (accountSettings.getUin() == null && !accountLoading) {
            accountLoading = true;
            if (authViewModel == null) {
                authViewModel = ViewModelProviders.of(this).get(AuthViewModel.class);
            }
            authViewModel.getAccountInfo().observe(this, new Observer<Resource<AccountInfoResult>>() {

                private void updateViews() {
                    PersonFragment.this.updateAccountViews();
                }

                @Override
                public void onChanged(Resource<AccountInfoResult> accountInfoResult) {
                    // Any status but LOADING, or a null Resource, ends the request, so ERROR also
                    // clears the flag and a later onResume can retry while uin is still null.
                    if (accountInfoResult == null || accountInfoResult.status != Resource.ResourceStatus.LOADING) {
                        accountLoading = false;
                    }
                    // Data is used on LOADING too, so a value delivered before the request
                    // finishes fills the views early; for example LOADING with data updates views
                    // and account without an auth check, then SUCCESS repeats the update and runs
                    // checkAuthentication.
                    if (accountInfoResult != null && accountInfoResult.data != null && (accountInfoResult.status == Resource.ResourceStatus.LOADING
                            || accountInfoResult.status == Resource.ResourceStatus.SUCCESS)) {
                        AccountInfoResult result = accountInfoResult.data;
                        accountSettings.updateFrom(result);
                        // Posted to the main-thread executor rather than called directly, so the
                        // TextViews are touched on the UI thread.
                        CosApplication.getInstance().getExecutors().mainThread().execute(() -> updateViews());
                        // Publishes the account globally as a primary account with its uin as
                        // nickname, then reports it as an active user.
                        AccountInfo accountInfo = new AccountInfo(result.appid, result.uin, result.ownerUin);
                        accountInfo.setNickname(result.uin);
                        accountInfo.setAccountType(AccountInfo.AccountType.PRIMARY);
                        CurrentAccount.getInstance().updateAccount(accountInfo);
                        CurrentAccount.getInstance().reportActiveUser();

                        TrackHelper.reportAccountIsExists(result.uin, System.currentTimeMillis());

                        // Must precede the checkAuthentication call below, since
                        // requestAuthorization returns null while the view model has no account.
                        PersonFragment.this.authViewModel.setAccount(new AccountInfo(result.appid, result.uin, result.ownerUin));
                    }

                    // Authorization is checked only on SUCCESS, never on a LOADING emission.
                    if (accountInfoResult != null && accountInfoResult.data != null && accountInfoResult.status == Resource.ResourceStatus.SUCCESS) {
                        checkAuthentication(accountInfoResult.data);
                    }
                    if (accountInfoResult != null && accountInfoResult.status == Resource.ResourceStatus.ERROR) {
                        MessageUtils.showToast(getActivity(), R.string.get_account_info_failed, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Non-owners see the owner uin line and no auth rows, while owners see the auth rows and no
     * owner uin line; it is called only after updateFrom, since isOwner needs the stored uin.
     */
    private void updateAccountViews() {
        ViewUtils.setVisible(ownerUinText, !accountSettings.isOwner());

        boolean isOwner = accountSettings.isOwner();
        ViewUtils.setVisible(authRow, isOwner);
        ViewUtils.setVisible(authStatusRow, isOwner);

        Resources resources = getResources();
        uinText.setText(resources.getString(R.string.account_uin, accountSettings.getUin()));
        ownerUinText.setText(resources.getString(R.string.account_owner_uin, accountSettings.getOwnerUin()));
        appIdText.setText(resources.getString(R.string.account_app_id, accountSettings.getAppId()));
    }

    private void openAuthenticationPage() {
        // Opens the identity verify screen hosted in FragmentContainerActivity, started from this
        // fragment with request code 40020.
        FragmentContainerActivity.startFromFragment(this, IdentityVerifyFragment.class, null, 40020);
    }

    private void showAuthenticationDialog() {
        DialogFragmentUtils.show(getFragmentManager(), "authenticationDialog", authDialog);
    }

    public void refresh() {
        loadAccount();
    }

    public void logout() {
        // When AppConfig.logoutDisabled is set the call does nothing; otherwise it logs out and
        // finishes the hosting activity.
        if (!AppConfig.logoutDisabled) {
            LoginComponentHolder.get().getLoginManager().logout();
            getActivity().finish();
        }
    }

    public void onPersonClosed() {
    }

    public void openSettingsPage() {
        Intent accountIntent = new Intent(getActivity(), UIActivity.class);
        accountIntent.putExtra("FRAGMENT_TYPE", 0);
        // Only appId, uin and ownerUin travel in this extra, as those are the parceled fields; the
        // activity is started with request code 1000.
        accountIntent.putExtra("PERSION_SETTING", accountSettings);
        startActivityForResult(accountIntent, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void showError(String error) {

    }

    @Override
    protected void onDataLoaded(UiModel uiModel, Object event) {

    }

    @Override
    protected void bindViews(View rootView) {
        TrackHelper.reportMinePageView();

        ownerUinText = (TextView) rootView.findViewById(R.id.owner_uin_text);
        appIdText = (TextView) rootView.findViewById(R.id.app_id_text);
        uinText = (TextView) rootView.findViewById(R.id.uin_text);
        logoutButton = (TextView) rootView.findViewById(R.id.logout_button);
        accountRow = rootView.findViewById(R.id.account_row);
        settingsRow = rootView.findViewById(R.id.settings_row);
        feedbackRow = rootView.findViewById(R.id.feedback_row);
        authRow = rootView.findViewById(R.id.auth_row);
        authStatusRow = rootView.findViewById(R.id.auth_status_row);
        cosMiniProgramRow = rootView.findViewById(R.id.cos_mini_program_row);
        cosOverviewRow = rootView.findViewById(R.id.cos_overview_row);
        feedbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: with the last accepted click at 10000 ms, a click at 11500 is dropped
                // (1500 is not over 2000), and one at 12500 opens feedback and becomes the new
                // reference.
                long time = System.currentTimeMillis();
                if (time - lastFeedbackClickTime > 2 * 1000) {
                    lastFeedbackClickTime = time;
                    Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });
        accountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage();
            }
        });
        rootView.findViewById(R.id.scan_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRouter.getInstance().build("/scan").navigation();
            }
        });
        rootView.findViewById(R.id.network_diagnose_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRouter.getInstance().build("/network/diagnose").navigation();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        settingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UIActivity.class);
                intent.putExtra("FRAGMENT_TYPE", 2);
                startActivity(intent);
            }
        });
        authRow.setOnClickListener(v -> {
            openAccountPage(v);
        });

        authDialog = new AgreementDialog();
        // Back press and outside touches do not dismiss it.
        authDialog.setCancelable(false);

        authDialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                showAuthenticationDialog();
            }

            @Override
            public void onCancel() {
                // Cancelling asks the view model to open the COS service, which is skipped for
                // AK_SKEY logins; openCosService returns null if no credential and account were
                // set, and then nothing happens.
                try {
                    LoginEntity loginEntity = LoginComponentHolder.get().getLoginManager().getCurrentLogin();
                    if (loginEntity.type == LoginType.AK_SKEY) {
                        return;
                    }
                    LiveData<Resource<Boolean>> openCos = authViewModel.openCosService();
                    if (openCos != null) {
                        openCos.observe(PersonFragment.this::getLifecycle, new Observer<Resource<Boolean>>() {
                            @Override
                            public void onChanged(Resource<Boolean> booleanResource) {
                                // LOADING is ignored; SUCCESS with true shows the success message,
                                // and an error or a false result shows the failure message.
                                if (booleanResource.status == Resource.ResourceStatus.LOADING) {
                                    return;
                                }
                                if (booleanResource.status == Resource.ResourceStatus.SUCCESS && booleanResource.data) {
                                    MessageUtils.showMessage(getContext(),
                                            CosApplication.getInstance().getString(R.string.open_cos_success), Toast.LENGTH_SHORT);

                                } else {
                                    MessageUtils.showMessage(getContext(),
                                            CosApplication.getInstance().getString(R.string.open_cos_failed), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both mini-program rows build the same request and differ only in the go value of the
        // page path.
        cosMiniProgramRow.setOnClickListener(v -> {
            IWXAPI api = WXAPIFactory.createWXAPI(CosApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
            req.path = "pages/products/cos/index?go=package";  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Type 1 when the app reports a four-part version, 0 otherwise.
            req.miniprogramType = CosApplication.getInstance().isFourPartVersion()
                    ? 1 : 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        });
        cosOverviewRow.setOnClickListener(v -> {
            IWXAPI api = WXAPIFactory.createWXAPI(CosApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
            req.path = "pages/products/cos/index?go=overview";  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = CosApplication.getInstance().isFourPartVersion()
                    ? 1 : 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        });

        // First load on view creation; onResume calls loadAccount again, and the uin and loading
        // checks make that second call a no-op while a request runs or after data arrived.
        loadAccount();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries loading when no uin has been stored yet, for example after an earlier ERROR;
        // otherwise it does nothing.
        loadAccount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
