/*
 * Launch screen that decides where the app goes at startup. onCreate may show the BannerFragment
 * intro and always builds the privacy dialog; if the notice is already accepted it starts
 * analytics and the app modules, then routes unless the intro is showing. While the notice is not
 * accepted, onResume shows the dialog, and its onCancel runs the same startup and routes. Routing
 * either follows a deep-link cospath through QRouter or checks the account, ending in
 * BrowserActivity or LoginActivity.
 */
package com.qcloud.cos.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.qcloud.cos.base.coslib.login.ui.LoginActivity;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.dialog.PrivacyDialog;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.qcloud.router.core.Postcard;
import com.tencent.qcloud.router.core.QRouter;

import app.common.report.analytics.Analytics;
import app.common.report.analytics.AnalyticsOptions;
import app.channel.core.util.ChannelUtils;
import app.cos.core.config.BuildOptions;
import app.login.di.LoginComponentHolder;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginStatus;

public class SplashActivity extends AppCompatActivity implements BannerFragment.BannerListener {
    /**
     * Created in onCreate by showPrivacyDialog, which must run before onResume reaches
     * showPrivacyPolicy.
     */
    private PrivacyDialog privacyDialog;
    /**
     * True while the intro is showing; the startup paths then skip routing and leave it to
     * onBannerFinished.
     */
    boolean bannerShown = false;

    /**
     * 初始化分析
     */
    private void initAnalytics() {
        // When skipAnalytics is set, nothing here runs.
        if (!BuildOptions.skipAnalytics) {
            Context application = getApplicationContext();
            Analytics.configure(application, true, true);
            String channel = ChannelUtils.getChannel();
            Analytics.setChannel(application, channel);
            AnalyticsOptions analyticsOptions = new AnalyticsOptions();
            analyticsOptions.setReportEnabled(true);
            analyticsOptions.setCrashEnabled(true);
            analyticsOptions.setAnrEnabled(true);
            Analytics.init(application, "YOUR_APP_ID", CosApplication.getInstance().isFourPartVersion(), analyticsOptions);
        }
    }

    /**
     * 创建隐私政策弹窗并设置回调
     */
    private void showPrivacyDialog() {
        privacyDialog = new PrivacyDialog();
        // onConfirm closes the splash, while onCancel is the path that continues startup, routing
        // with true because the dialog was shown.
        privacyDialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                // 初始化埋点
                initAnalytics();
                enableAppFeatures();
                // 启动app业务等
                startAppServices();
                // 数据准备好
                prepareAppData();

                if (!bannerShown) {
                    // 没有展示引导页时需要自行跳转
                    routeToTarget(true);
                }
            }
        });
    }

    /**
     * This and the next two helpers act only when the application instance is a COSBrowserApp, and
     * do nothing otherwise.
     */
    private void enableAppFeatures() {
        CosApplication application = CosApplication.getInstance();
        if (application instanceof COSBrowserApp) {
            ((COSBrowserApp) application).initChannel(true);
        }
    }

    private void startAppServices() {
        CosApplication application = CosApplication.getInstance();
        if (application instanceof COSBrowserApp) {
            ((COSBrowserApp) application).fetchRemoteConfig();
        }
    }

    private void prepareAppData() {
        CosApplication application = CosApplication.getInstance();
        if (application instanceof COSBrowserApp) {
            ((COSBrowserApp) application).initBackupModule();
        }
    }

    private void enterBrowser() {
        setFullscreen();

        // Posted to the main handler, so the browser opens after the current message finishes, not
        // from within it.
        CosApplication.getInstance().getMainHandler().post(() -> openBrowser());
    }

    private void openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void showPrivacyPolicy() {
        // The tag check stops a second copy when onResume runs again while the dialog is still
        // shown.
        if (getSupportFragmentManager().findFragmentByTag("privacy_policy_dialog") == null) {
            privacyDialog.show(getSupportFragmentManager(), "privacy_policy_dialog");
        }
    }

    private void setFullscreen() {
        // Sets FLAG_FORCE_NOT_FULLSCREEN on the window before each exit from the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * No account: initialise from build credentials when useDefaultAccount is set, else log in.
     * Existing account: enter only if it is non-null and AVAILABLE; a null, unavailable or failing
     * lookup goes to login.
     */
    private void routeByAccount(boolean alreadyShowedPrivacy) {
        if (!LoginComponentHolder.get().getAccountManager().hasAccount()) {
            if (BuildOptions.useDefaultAccount) {
                // 如果没有账号，则使用构建配置中的账号密码进行账号初始化
                LoginComponentHolder.get().getAccountManager().initAccount(BuildOptions.defaultAccount, BuildOptions.defaultPassword);
                enterAfterAccountReady();
            } else {
                openLogin(alreadyShowedPrivacy);
            }
        } else {
            try {
                LoginEntity loginEntity = LoginComponentHolder.get().getAccountManager().getCurrentAccount();
                if (loginEntity == null || loginEntity.state != LoginStatus.AVAILABLE) {
                    openLogin(alreadyShowedPrivacy);
                } else {
                    enterAfterAccountReady();
                }
            } catch (AccountException e) {
                e.printStackTrace();
                openLogin(alreadyShowedPrivacy);
            }
        }
    }

    /**
     * The default path is "/browser/main". Example: a VIEW intent with data "?cospath=/a/b&x=1"
     * builds a postcard for "/a/b" carrying both cospath and x as strings. With no link, or a
     * cospath equal to the default, routing falls through to the account check.
     */
    private void routeToTarget(boolean alreadyShowedPrivacy) {
        String cosPath = "/browser/main";
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            String queryPath = getIntent().getData().getQueryParameter("cospath");
            if (queryPath != null) {
                cosPath = queryPath;
            }
        }
        if (!"/browser/main".equals(cosPath)) {
            Postcard postcard = QRouter.getInstance().build(cosPath);
            if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null && getIntent().getData().getQueryParameterNames() != null) {
                for (String key : getIntent().getData().getQueryParameterNames()) {
                    postcard.withString(key, getIntent().getData().getQueryParameter(key));
                }
            }
            setFullscreen();
            // 使用路由跳转
            postcard.finishSrc(this).navigation();
        } else {
            routeByAccount(alreadyShowedPrivacy);
        }
    }

    private void enterAfterAccountReady() {
        // The account manager is told the account is ready before the browser is opened.
        LoginComponentHolder.get().getAccountManager().onAccountReady();
        CosApplication.getInstance().getMainHandler().post(() -> enterBrowser());
    }

    /**
     * 打开登录页并结束当前页
     *
     * @param showedPrivacyDialog 如果隐私协议已经显示 则应该为true 否则 为false
     */
    private void openLogin(boolean showedPrivacyDialog) {
        setFullscreen();

        // Login opens after 500 ms; the extra tells LoginActivity whether the privacy dialog has
        // already been shown.
        CosApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra(LoginActivity.alreadyPrivacyDialogKey, showedPrivacyDialog);
                startActivity(intent);

                finish();
            }
        }, 500L);
    }

    @Override
    public void onBannerFinished(){
        // Always routes with true; bannerShown is cleared only after routing has started.
        routeToTarget(true);
        bannerShown = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //show introduction for browser
        if (CosApplication.getInstance().shouldShowUpgrade()) {
            bannerShown = true;
            BannerFragment bannerFragment = BannerFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.banner_id, bannerFragment);
            // commitNow attaches the fragment synchronously, before the privacy handling below.
            transaction.commitNow();
        } else {
            // Hides the empty banner container when there is no intro.
            findViewById(R.id.banner_id).setVisibility(View.GONE);
        }

        showPrivacyDialog();

        final LaunchState launchState = LaunchState.getInstance();
        // Accepted earlier, so routing passes false, since no dialog was shown on this launch.
        if (launchState.isPrivacyNoticeAccepted()) {
            initAnalytics();
            enableAppFeatures();
            startAppServices();
            prepareAppData();
            if (!bannerShown){
                routeToTarget(false);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        final LaunchState launchState = LaunchState.getInstance();
        // Checked on every resume, so the dialog comes back until the notice is accepted.
        if (!launchState.isPrivacyNoticeAccepted()) {
            showPrivacyPolicy();
        }
    }
}
