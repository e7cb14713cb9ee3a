/*
 * Hosts the main browsing screen. findViews builds the pager-backed FragmentDelegate, the
 * MultiSelectDelegate and the shared SharedFileHandler, and most public methods delegate to one of
 * these. initViews creates the FragmentLauncher and sends any share intent into the upload options
 * flow. Request 20000 results go to the SharedFileHandler, install-permission results resume the
 * update download, and every other request code goes to the FragmentLauncher's callback. onResume
 * consumes share-target data from the current intent and keeps only the rest, while onStart runs a
 * once-per-launch key check that can clear the login.
 */
package com.qcloud.cos.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.FeedbackDialogFragment;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.SimpleIndicatorView;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.framework.FragmentLauncher;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.throttle.IntervalGate;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.component.fragments.UploadOptionsFragment;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.qcloud.cos.client.ui.FragmentDelegate;
import com.qcloud.cos.client.ui.MultiSelectDelegate;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.qcloud.cos.update.UpdaterManager;
import com.tencent.qcloud.router.annotation.Route;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;
import app.track.event.ConfirmAction;
import app.track.event.TrackHelper;
import app.util.MessageUtils;
import app.util.ShareIntentParser;
import app.login.di.LoginComponentHolder;
import app.login.model.LoginType;

import java.util.List;

/**
 * Registered under a router path so other modules can open this screen by path instead of by
 * class.
 */
@Route(path = "/browser/main")
public class BrowserActivity extends BaseActivity {
    /**
     * SD权限申请的Code
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10001;

    /**
     * 拷贝文件目的路径选择
     */
    public static final int REQUEST_CODE_CHOOSE_COPY_ENDPOINT = 10004;

    /**
     * 移动文件目的路径选择
     */
    public static final int REQUEST_CODE_CHOOSE_MOVE_ENDPOINT = 10005;

    /**
     * 上传操作选择目标
     */
    public static final int REQUEST_CODE_CHOOSE_UPLOAD_ENDPOINT = 10006;

    /**
     * 安装apk
     */
    public static final int REQUEST_CODE_INSTALL_PERMISSION = 10007;

    /**
     * 上传传目录规划，设置常用目录为默认上传路径
     */
    public static final int REQUEST_CODE_CHOOSE_DEFAULT_UPLOAD_ENDPOINT = 10008;

    /**
     * Created in initViews and passed to UploadOptionsFragment; onActivityResult forwards it every
     * request code except REQUEST_CODE_INSTALL_PERMISSION and 20000.
     */
    private FragmentLauncher navigationProxy;

    /**
     * 拍照的文件路径
     */
    private String takePhotoFilePath;

    /**
     * Built in init with a 2000 ms interval; onBackPressed shows the press-again message when
     * tryAcquire returns true and otherwise lets the activity close.
     */
    private IntervalGate backPressedHelper;

    private FragmentDelegate fragmentDelegate;
    private MultiSelectDelegate multiSelectDelegate;
    /**
     * Shared instance from AppComponentHolder; it receives folder-picker results, recent endpoints
     * and the share-target selection read from the intent.
     */
    private SharedFileHandler chooseDstTracker;
    private View vNavigate;

    /**
     * Stays null until a test calls getIdlingResource, so setIdling has no effect in normal runs.
     */
    private ReadyNotifier mIdlingResource;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    /**
     * Only AK_SKEY logins are checked. Their secretId/secretKey pair goes to the bucket service,
     * and the login is cleared only when the result is a StringValue equal to
     * "YunTiDisableForeverKey". Any exception is printed and swallowed so onStart continues.
     */
    private void checkYunTiUinForeverKey() {
        try {
            if (LaunchState.getInstance().hasCheckedYunTiUin()) {
                return;
            }
            // Marked before the lookup, so a failure below still counts as checked and is not
            // retried on the next onStart.
            LaunchState.getInstance().markYunTiUinChecked();
            final LoginEntity loginEntity = LoginComponentHolder.get().getLoginService().getCurrentLogin();
            if (loginEntity.type == LoginType.AK_SKEY) {
                ComponentHolder.getInstance().getBucketService().verifyForeverKey(loginEntity.secretId, loginEntity.secretKey).observeForever(new Observer<ValueFactory<Boolean>>() {
                    @Override
                    public void onChanged(ValueFactory<Boolean> valueFactory) {
                        if (valueFactory instanceof StringValue) {
                            String value = ((StringValue) valueFactory).getValue();
                            if ("YunTiDisableForeverKey".equals(value)) {
                                LoginComponentHolder.get().getLoginService().clearLogin();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from findViews; the delegates created here must exist before any public method or
     * lifecycle callback that uses them.
     */
    private void init() {
        View mainLayer = findViewById(R.id.tab_main);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        // With swiping off, pages change only through FragmentDelegate calls.
        viewPager.setUserInputEnabled(false);
        vNavigate = findViewById(R.id.c_indicator);
        fragmentDelegate = new FragmentDelegate(this, viewPager, mainLayer);
        chooseDstTracker = AppComponentHolder.get().getSharedFileHandler();
        SimpleIndicatorView simpleIndicatorView = findViewById(R.id.tab_batch_operator);
        simpleIndicatorView.setFragmentManager(getSupportFragmentManager());
        // Built after fragmentDelegate because it takes it as a dependency.
        multiSelectDelegate = new MultiSelectDelegate(mainLayer, simpleIndicatorView, fragmentDelegate);
        backPressedHelper = new IntervalGate(2000L);
    }

    /**
     * Reads the endpoint as JSON from the "browserEndpoint" extra. Gson returns null for a null
     * string, so a missing extra gives null, just as a null intent does.
     */
    private BrowserEndpoint parseEndpointFromIntent(Intent intent) {
        if (intent != null) {
            String dstJson = intent.getStringExtra("browserEndpoint");
            Gson gson = new Gson();
            BrowserEndpoint browserEndpoint = gson.fromJson(dstJson, BrowserEndpoint.class);
            return browserEndpoint;
        }
        return null;
    }

    /**
     * Two nulls count as equal; exactly one null counts as unequal.
     */
    private boolean safeStringEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }

        return s1.equals(s2);
    }

    /**
     * When ShareIntentParser finds at least one URI, the upload options screen opens with
     * navigationProxy, and the handled intent's action is cleared. Null or empty results leave the
     * intent untouched.
     */
    private void tryCatchShareIntents(Intent intent) {
        List<Uri> uris = ShareIntentParser.parse(intent);
        if (uris != null && !uris.isEmpty()) {
            UploadOptionsFragment.startFromActivity(this, uris, navigationProxy);
            intent.setAction(null);
        }
    }

    public void enableBatchOperationSelect(Boolean selected) {
        multiSelectDelegate.enableBatchOperationSelect(selected);
    }

    /**
     * Registers with CosApplication here and unregisters in onDestroy. It also attaches the
     * feedback recorder, starts the backup service and refreshes the two transfer red-dot keys.
     */
    @Override
    protected void findViews() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        fragmentList.clear();

        ScreenUtils.applyTranslucentStatus(this);
        init();
        CosApplication.getInstance().addActivity(this);
        FeedbackRecorder.getInstance().show(getSupportFragmentManager());
        ComponentHolder.getInstance().getBackupService().start();
        RepositoryProvider.getRepository().getRedDotManager().refresh("main.transfer");
        RepositoryProvider.getRepository().getRedDotManager().refresh("main.transfer.backup");
    }

    public SharedFileHandler getChooseDstTracker() {
        return chooseDstTracker;
    }

    public FragmentDelegate getFragmentDelegate() {
        return fragmentDelegate;
    }

    /**
     * Created lazily so that setIdling reports readiness only after a test has taken this
     * resource.
     */
    public androidx.test.espresso.IdlingResource getIdlingResource() {
        if (mIdlingResource == null) {
            mIdlingResource = new ReadyNotifier();
        }
        return mIdlingResource;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        navigationProxy = new FragmentLauncher();
        tryCatchShareIntents(getIntent());
    }

    /**
     * Compares by identity with the delegate's current foreground page.
     */
    public boolean isFragmentForeground(BrowserPage browserPage) {
        return browserPage == fragmentDelegate.getForegroundObjectFragment();
    }

    public void notifyBackupFinish(String uuid) {
        fragmentDelegate.getPhotoFragment().sendObjectFinishBackup(uuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK resumes the paused update download; a denied install permission leaves it
        // waiting.
        if (requestCode == REQUEST_CODE_INSTALL_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                UpdaterManager.getInstance().resumeDownload();
            }
        } else if (requestCode == 20000) {
            BrowserEndpoint destination = parseEndpointFromIntent(data);
            if (resultCode == Activity.RESULT_OK && destination != null) {
                chooseDstTracker.dispatchAction(destination, null);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                chooseDstTracker.reset();
            }
        } else {
            // Copy, move and upload endpoint codes reach this branch; the result is dropped when
            // no callback is set.
            if (navigationProxy != null && navigationProxy.getResultCallback() != null) {
                navigationProxy.getResultCallback().onResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the back press first; a true return means they consumed it.
        if (fragmentDelegate.onBackPressed()) {
            return;
        }

        if (backPressedHelper.tryAcquire()) {
            MessageUtils.showMessage(this, getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change delivered here restarts the whole app rather than adjusting
        // the current layout.
        CosApplication.getInstance().restartApp();
    }

    @Override
    protected void onDestroy() {
        CosApplication.getInstance().removeActivity(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Every dialog fragment is dismissed allowing state loss, since the activity state may
        // already be saved by the time it is destroyed.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
        super.onDestroy();
        // The delegates are torn down after super.onDestroy.
        multiSelectDelegate.onDestroy();
        fragmentDelegate.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share intents that arrive while the activity is already running get the same upload
        // handling as the launch intent.
        tryCatchShareIntents(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the feedback recorder while paused; onResume attaches it again.
        FeedbackRecorder.getInstance().show(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is read from the current intent before the picker opens. The intent is
        // then replaced by the non-share remainder, so a later resume does not repeat the
        // selection.
        chooseDstTracker.setSelectionFromIntent(getIntent());
        chooseDstTracker.openFolderPicker(this);
        Intent nonShareIntent = chooseDstTracker.extractNonShareIntent(getIntent());
        setIntent(nonShareIntent);
        FeedbackRecorder feedbackRecorder = FeedbackRecorder.getInstance();
        feedbackRecorder.show(getSupportFragmentManager());
        // Cancel and confirm on the feedback dialog are reported to tracking as ConfirmAction
        // values.
        feedbackRecorder.setListener(new FeedbackDialogFragment.FeedbackDialogListener() {
            @Override
            public void onCancel() {
                TrackHelper.reportFeedbackDialogResult(ConfirmAction.CANCEL);
            }
            @Override
            public void onFeedback() {
                TrackHelper.reportFeedbackDialogResult(ConfirmAction.CONFIRM);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkYunTiUinForeverKey();
    }

    public void recordLastEndpoint(BrowserEndpoint browserEndpoint) {
        chooseDstTracker.addRecentItem(browserEndpoint);
    }

    /**
     * Switches the pager to the transfer page first, then sets whether its items are selectable;
     * the no-argument overload passes false.
     */
    public void setCurrentTransferItem(Boolean selectable) {
        fragmentDelegate.setCurrentItemTransfer();
        fragmentDelegate.getTransferFragment().setActive(selectable);
    }

    public void setCurrentTransferItem() {
        setCurrentTransferItem(false);
    }

    public void setIdling(Boolean idle) {
        if (mIdlingResource != null) {
            mIdlingResource.setReady(idle);
        }
    }

    /**
     * Does the same as recordLastEndpoint: both add the endpoint to the tracker's recent items.
     */
    public void setLastUploadEndpoint(BrowserEndpoint browserEndpoint) {
        chooseDstTracker.addRecentItem(browserEndpoint);
    }

    public void setMainIndicator(Boolean useMainIndicator) {
        fragmentDelegate.setMainIndicator(useMainIndicator);
    }

    public void setNavigateVisible(Integer visibility) {
        // Expects View visibility constants.
        vNavigate.setVisibility(visibility);
    }


    /**
     * The button text goes in the "confirm" extra, and the picker's result returns to this
     * activity's onActivityResult under requestCode.
     */
    public void startBrowserFolderActivity(int requestCode, String btnText) {
        Intent intent = new Intent();
        intent.putExtra("confirm", btnText);
        intent.setClass(this, BrowserFolderActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Started from the fragment, so the result goes to that fragment's onActivityResult, and no
     * "confirm" text is passed.
     */
    public void startChooseEndpoint(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), BrowserFolderActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
