/*
 * Screen that opens a shared bucket link. A SharePresenter decides whether an extraction code is
 * needed, the code is collected through dialogs, and querySuccess then builds the browsing UI.
 * That UI is a ViewPager2 with the transfer list and the share toolbar fragment as fixed pages;
 * folder pages pushed by BrowserManager are appended as extra fragments and removed after the
 * slide back stops. Back presses are ignored while the pager is sliding. Results from the file
 * picker, camera and copy pickers go to a SharedFileHandler, which onResume and onNewIntent also
 * feed with intents.
 */
package com.qcloud.cos.browse.resource.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExtendableFragmentAdapter;
import com.qcloud.cos.base.ui.FixedDurationScroller;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.InputDialog;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.browse.resource.browser.BrowserManager;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.event.EventBus;
import com.qcloud.cos.browse.util.CameraUtils;
import com.qcloud.cos.transfer.ui.TransferFragment;
import com.tencent.qcloud.router.annotation.Route;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;
import app.util.MessageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

@Route(path = "/browser/share")
public class BrowserShareActivity extends BaseActivity implements ShareView {

    /**
     * Added to the page count for the offscreen limit: with the two fixed pages the limit is 9,
     * keeping pushed folder pages alive.
     */
    private static final int MAX_DIRECTORY_HIERARCHY = 7;

    //ViewPager2动画时间(mills)
    private static final int PAGE_TRANSFORM_ANIMATION_DURATION = 300;

    /**
     * True from the moment the pager starts settling on a target page until it is idle again.
     */
    private boolean frozenFragment;

    /**
     * Base positions of the fixed pages; the resource position is passed through the adapter's
     * adjustPosition before use.
     */
    private final int PAGE_TRANSPORT_FRAGMENT = 0;
    private final int PAGE_RESOURCE_FRAGMENT = 1;

    ViewPager2 viewPager;
    BrowserManager browserFragmentsManager;
    private ExtendableFragmentAdapter pagerAdapter;
    private TransferFragment transferFragment;
    private SharePresenter presenter;
    private MessageDialog loadingDialog;

    //桶信息
    private String bucket;
    private String region;
    private String prefix;

    //选择目的地的恢复上下文
    private SharedFileHandler chooseDstTracker;

    public static final int REQUEST_CODE_CHOOSE_UPLOAD_ENDPOINT = 10006;

    // requestCode
    private static final int REQUEST_SELECT_COPY_DESTINATION = 20000;
    private static final int REQUEST_SELECT_COPY_SOURCE = 20001;
    private static final int REQUEST_SELECT_UPLOAD_FILE = 20002;
    private static final int REQUEST_TAKE_PHOTO = 20003;

    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10001;

    private String takePhotoFilePath;

    /**
     * Index of the page that last had focus, so it can be told it lost focus once the pager
     * settles elsewhere.
     */
    private int mSelectedItemIndex;
    /**
     * Set when a folder page is popped; the last extra fragment is removed only after the slide
     * back stops, not while it is still on screen.
     */
    private boolean needPopItem;

    private void frozenFragment(boolean frozenFragment) {
        this.frozenFragment = frozenFragment;
        browserFragmentsManager.setVisible(frozenFragment);
    }

    private boolean isFrostFragment() {
        return frozenFragment;
    }

    private void goBack() {
        onBackPressed();
    }

    private boolean needBack() {
        if (isFrostFragment()) {
            //页面切换动画过程中不允许返回
            return false;
        }
        return true;
    }

    /**
     * The endpoint arrives as a JSON string extra; the result is null for a null intent, and Gson
     * also returns null when the extra is missing.
     */
    private BrowserEndpoint parseEndpointFromIntent(Intent intent) {
        BrowserEndpoint endpoint = null;
        if (intent != null) {
            Gson gson = new Gson();
            String json = intent.getStringExtra("browserEndpoint");
            endpoint = gson.fromJson(json, BrowserEndpoint.class);
        }
        return endpoint;
    }

    /**
     * Runs from querySuccess once the share is resolved; prefixList must hold at least one entry
     * because only its first element becomes the browsing prefix.
     */
    private void init(String region, String bucket, List<String> prefixList){
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefixList.get(0);
        viewPager = findViewById(R.id.viewPager);

        transferFragment = new TransferFragment();
        transferFragment.setBackListener(() -> goBack());

        browserFragmentsManager = new BrowserManager();
        //浏览器控制栏
        ShareToolbarFragment toolbarFragment = new ShareToolbarFragment();
        toolbarFragment.setHidden(true);
        Bundle bundle = new Bundle();
        bundle.putString("region", region);
        bundle.putString("bucket", bucket);
        bundle.putString("prefix", prefix);
        // The same bucket path is passed both as the browsing location and as the choose*
        // location.
        bundle.putString("chooseRegion", region);
        bundle.putString("chooseBucket", bucket);
        bundle.putString("choosePrefix", prefix);
        bundle.putBoolean("isShare", true);
        toolbarFragment.setArguments(bundle);
        toolbarFragment.setManager(browserFragmentsManager);
        List<Fragment> fragmentList = new LinkedList<>();
        fragmentList.add(transferFragment);
        fragmentList.add(toolbarFragment);
        pagerAdapter = new ExtendableFragmentAdapter(this, fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragmentList.size() + MAX_DIRECTORY_HIERARCHY);
        initViewPagerTransformAnimation();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: 滑动停止
                if (state == 0) {
                    // On idle: unfreeze, unfocus the page at the old index, then drop a pending
                    // popped page, then focus the page now shown. The old page is unfocused before
                    // removal, because the popped page is the last fragment and its index would no
                    // longer be valid afterwards.
                    frozenFragment(false);
                    // ViewPager2的tab切换监听
                    Fragment selectedPreFragment = pagerAdapter.getFragmentAt(mSelectedItemIndex);
                    if (selectedPreFragment instanceof BrowserPage) {
                        ((BrowserPage) selectedPreFragment).onFocusChanged(false);
                    }
                    if (needPopItem) {
                        needPopItem = false;
                        pagerAdapter.removeLastExtraFragment();
                    }
                    mSelectedItemIndex = viewPager.getCurrentItem();
                    Fragment currentFragment = pagerAdapter.getFragmentAt(mSelectedItemIndex);
                    if (currentFragment instanceof BrowserPage) {
                        ((BrowserPage) currentFragment).onFocusChanged(true);
                    }
                } else if (state == 2) {
                    // 2: 正在滑向目标页
                    frozenFragment(true);
                }
            }
        });
        browserFragmentsManager.setListener(new BrowserManager.PageListener() {
            @Override
            public void onPagePushed(BrowserPage page) {
                // Appends the new folder page and animates to the position the adapter reports for
                // the resource page.
                pagerAdapter.addExtraFragment(page);
                viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT), true);
            }

            @Override
            public void onPagePopped() {
                needPopItem = true;
                // Slides one page before the adjusted resource position; the popped fragment stays
                // in the adapter until the scroll state returns to idle.
                viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT) - 1, true);
            }
        });

        setCurrentItem(PAGE_RESOURCE_FRAGMENT);
    }

    public SharedFileHandler getChooseDstTracker(){
        return chooseDstTracker;
    }
    /**
     * 设置 ViewPager2 的切换动画
     */
    private void initViewPagerTransformAnimation() {
        FixedDurationScroller durationScroller = new FixedDurationScroller(viewPager.getContext(),
                new AccelerateDecelerateInterpolator(), PAGE_TRANSFORM_ANIMATION_DURATION);
    }

    /**
     * Positions other than the two fixed pages do nothing.
     */
    private void setCurrentItem(int position) {
        if (position == PAGE_RESOURCE_FRAGMENT) {
            viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT));
        } else if (position == PAGE_TRANSPORT_FRAGMENT) {
            viewPager.setCurrentItem(position);
        }
    }

    public TransferFragment getTransferFragment() {
        return transferFragment;
    }

    /**
     * The last extra fragment is the top folder page; null when no folder page is pushed. Every
     * extra fragment is cast to BrowserPage.
     */
    public BrowserPage getForegroundObjectFragment() {
        LinkedList<Fragment> extraFragments = pagerAdapter.getExtraFragments();
        if (extraFragments.size() > 0) {
            return (BrowserPage) extraFragments.getLast();
        }
        return null;
    }

    @Override
    public void setPresenter(SharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loading(boolean isShow) {
        // Does nothing until onCreate has created loadingDialog; show and dismiss use the same tag
        // so they address one dialog.
        if (loadingDialog == null) {
            return;
        }
        if (isShow) {
            DialogFragmentUtils.show(getSupportFragmentManager(),
                    "browsershare", loadingDialog);
        } else {
            DialogFragmentUtils.dismiss(getSupportFragmentManager(),
                    "browsershare", loadingDialog);
        }
    }

    @Override
    public void checkSuccess(boolean isSuccess) {
        // Negative closes the screen. On positive, a true flag sends an empty code straight to the
        // presenter; otherwise an input dialog collects the code, and cancelling that dialog
        // closes the screen.
        final boolean success = isSuccess;
        new ConfirmDialog<>().showDialog(getSupportFragmentManager(), "browserShareDialogTag",
                CosApplication.getInstance().getString(R.string.shareDialogTitle),
                CosApplication.getInstance().getString(R.string.shareDialogContent),
                CosApplication.getInstance().getString(R.string.shareDialogPositive),
                CosApplication.getInstance().getString(R.string.shareDialogNegative),
                250, false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative() {
                        finish();
                    }

                    @Override
                    public void onPositive(Object o) {
                        if(success){
                            presenter.verifyExtractCode("");
                        }else {
                            InputDialog dialog = new InputDialog();
                            dialog.setListener(new InputDialog.InputCallback() {
                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onConfirm(String input) {
                                    presenter.verifyExtractCode(input);
                                }
                            });
                            DialogFragmentUtils.show(getSupportFragmentManager(),
                                    "extractDialog", dialog);
                        }
                    }
                });
    }

    @Override
    public void querySuccess(String region, String bucket, List<String> prefixList) {
        // The pager is built only now, so viewPager and pagerAdapter stay null until the share
        // resolves; onBackPressed checks for that.
        init(region, bucket, prefixList);
    }

    /**
     * Shows an error toast and reopens the code input, repeating until the code verifies or the
     * user cancels.
     */
    @Override
    public void errorExtractCode() {
        MessageUtils.showMessage(this, CosApplication.getInstance().getString(R.string.extractCodeError), Toast.LENGTH_SHORT);
        InputDialog dialog = new InputDialog();
        dialog.setListener(new InputDialog.InputCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm(String input) {
                presenter.verifyExtractCode(input);
            }
        });
        DialogFragmentUtils.show(getSupportFragmentManager(),
                "extractDialog", dialog);
    }

    @Override
    public void shareFailure(String msg) {
        // A null or empty message closes the screen without a toast.
        if(!TextUtils.isEmpty(msg)) {
            MessageUtils.showMessage(this, msg, Toast.LENGTH_SHORT);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked file becomes the activity intent with an UPLOAD action; onResume, which runs
        // after this result, hands it to the handler.
        if(requestCode == REQUEST_SELECT_UPLOAD_FILE){
            if (resultCode == RESULT_OK && data != null) {
                data.setAction("android.intent.action.UPLOAD");
                setIntent(data);
            }
        }else if (requestCode == REQUEST_TAKE_PHOTO){
            // Points an UPLOAD intent at the file from takePhotoToUpload, and installs it only
            // when the camera returned RESULT_OK.
            Intent intent = new Intent("android.intent.action.UPLOAD");
            if(!TextUtils.isEmpty(takePhotoFilePath)) {
                intent.setData(Uri.fromFile(new File(takePhotoFilePath)));
            }
            if (resultCode == RESULT_OK) {
                setIntent(intent);
            }
        }else if (requestCode == REQUEST_SELECT_COPY_SOURCE) {
            if (resultCode == RESULT_OK && data != null) {
                final int actionCode = data.getIntExtra("action_code", -1);
                final int chosenIndex = data.getIntExtra("chosen_index", 0);
                // 0: 选择文件夹
                if (actionCode == 0) {
                    chooseDstTracker.setFolderPickPending();
                } else {
                    // Any other action code dispatches the object detail together with the
                    // endpoint carried as a parcelable extra.
                    COSObjectDetail detail = (COSObjectDetail) data.getSerializableExtra("object_detail");
                    chooseDstTracker.dispatchAction(data.getParcelableExtra("browser_endpoint"), detail);
                }
            } else if (resultCode == RESULT_CANCELED) {
                chooseDstTracker.reset();
            }
        } else if (requestCode == REQUEST_SELECT_COPY_DESTINATION) {
            // RESULT_OK without a parsable endpoint leaves the handler untouched; only a cancel
            // resets it.
            final BrowserEndpoint copyDestination = parseEndpointFromIntent(data);
            if (resultCode == RESULT_OK && copyDestination != null) {
                chooseDstTracker.dispatchAction(copyDestination, null);
            } else if (resultCode == RESULT_CANCELED) {
                chooseDstTracker.reset();
            }
        }
    }

    /**
     * Back handling runs in order: ignore while sliding, leave the transfer page for the resource
     * page, let the top folder page handle back, and only with no folder page notify the presenter
     * and close.
     */
    @Override
    public void onBackPressed() {
        if (!needBack()) {
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() == PAGE_TRANSPORT_FRAGMENT) {
            setCurrentItem(PAGE_RESOURCE_FRAGMENT);
            return;
        }
        // pagerAdapter is null before querySuccess, so an early back press goes straight to exit.
        final BrowserPage topFragment = pagerAdapter != null ? getForegroundObjectFragment() : null;
        if (topFragment != null) {
            topFragment.onBackPressed();
            return;
        }
        presenter.exit();
        super.onBackPressed();
    }

    /**
     * Opens the folder picker seeded with the share's bucket path; the result is delivered to the
     * given fragment with requestCode.
     */
    public void startChooseEndpoint(Fragment fragment, int requestCode) {
        // 启动选择存储桶界面
        Intent intent = new Intent(fragment.getContext(), BrowserFolderActivity.class);
        intent.putExtra("chooseRegion", region);
        intent.putExtra("chooseBucket", bucket);
        intent.putExtra("choosePrefix", prefix);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置当前的传输任务item
     */
    public void setCurrentTransferItem() {
        setCurrentItem(PAGE_TRANSPORT_FRAGMENT);
        transferFragment.setUserVisible(true);
    }

    /**
     * Both this and recordLastEndpoint store the endpoint the same way, as a recent item in the
     * handler.
     */
    public void setLastUploadEndpoint(BrowserEndpoint endpoint) {
        chooseDstTracker.addRecentItem(endpoint);
    }

    public void recordLastEndpoint(BrowserEndpoint endpoint) {
        chooseDstTracker.addRecentItem(endpoint);
    }

    /**
     * 拍照上传
     */
    public void takePhotoToUpload() {
        PackageManager pm = CosApplication.getInstance().getPackageManager();
        // Returns silently on devices without any camera; otherwise keeps the returned path so the
        // REQUEST_TAKE_PHOTO result can point the upload intent at it.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // 相机不可用
            return;
        }
        takePhotoFilePath = CameraUtils.createPhotoFile(this, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.applyTranslucentStatus(this);
        setContentView(R.layout.activity_browser_share);
        //轮训任务
        ComponentHolder.getInstance().getBucketConfigManager().observe();
        // Set before onResume, which uses the handler unconditionally.
        chooseDstTracker = AppComponentHolder.get().getSharedFileHandler();
        EventBus.getInstance().register(this);
        BatchTaskManager.getInstance().register(this);
        Intent intent = getIntent();
        if(intent.getExtras() != null) {
            String shareUrl = intent.getExtras().getString("url");
            // The new presenter is not kept here, so presenter.start() below works only if its
            // constructor calls setPresenter on this view.
            new SharePresenterImpl(this, shareUrl);
        } else {
            new SharePresenterImpl(this, null);
        }
        // Created after the presenter, so a loading call made during presenter construction is
        // ignored.
        loadingDialog = new MessageDialog();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both registries joined in onCreate and dismisses every dialog fragment
        // still attached.
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        BatchTaskManager.getInstance().unregister(this);
        //移除对话框
        FragmentManager fm = getSupportFragmentManager();
        fm.getFragments();
        List<Fragment> fragments = fm.getFragments();
        for(Fragment fragment : fragments){
            if(fragment instanceof DialogFragment){
                DialogFragment dialogFragment = (DialogFragment)fragment;
                if(dialogFragment != null){
                    dialogFragment.dismiss();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity intent is not replaced here, so onResume still passes the older getIntent()
        // to the handler.
        chooseDstTracker.setSelectionFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // region, bucket and prefix remain null here until querySuccess has run; afterwards the
        // intent is replaced by what extractNonShareIntent returns.
        chooseDstTracker.setSelectionFromIntent(getIntent());
        chooseDstTracker.openFolderPickerFor(this, region, bucket, prefix);
        setIntent(chooseDstTracker.extractNonShareIntent(getIntent()));
    }
}
