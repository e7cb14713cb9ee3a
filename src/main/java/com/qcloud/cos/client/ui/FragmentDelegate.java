/*
 * Drives the browser activity's main ViewPager2. It builds four fixed pages (photo backup,
 * transfer, person, resource list) plus extra folder pages that BrowserManager pushes and pops. It
 * maps tab clicks to pages, routes back presses, and runs batch object actions received from
 * EventBus. A push adds the page and scrolls to it. A pop only scrolls back and sets needPopItem,
 * and the fragment is removed once scrolling goes idle. Scroll state also blocks back handling
 * while settling and moves BrowserPage focus between pages. onDestroy undoes both bus
 * registrations.
 */
package com.qcloud.cos.client.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExtendableFragmentAdapter;
import com.qcloud.cos.base.ui.FixedDurationScroller;
import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.event.ActionType;
import com.qcloud.cos.browse.event.BatchAction;
import com.qcloud.cos.browse.event.Subscribe;
import com.qcloud.cos.browse.event.EventBus;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.transfer.batch.TaskProgress;
import com.qcloud.cos.browse.resource.browser.BatchResultObserver;
import com.qcloud.cos.browse.resource.browser.BrowserManager;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.qcloud.cos.browse.resource.actions.ResourceActionsFragment;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.EntryListViewModel;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.R;
import com.qcloud.cos.setting.PersonFragment;
import com.qcloud.cos.transfer.ui.TransferFragment;

import app.cos.lib.core.BrowserEndpoint;

import java.util.LinkedList;
import java.util.List;

public class FragmentDelegate extends ViewPager2.OnPageChangeCallback {
    /**
     * Pager indices match the order pages are added in init: photo 0, transfer 1, person 2,
     * resource list 3.
     */
    private final int PAGE_TRANSPORT_FRAGMENT = 1;
    private final int PAGE_SETTING_FRAGMENT = 2;
    private final int PAGE_RESOURCE_FRAGMENT = 3;
    private static final int PAGE_PHOTO_FRAGMENT = 0;
    /**
     * Folder pages kept alive beyond the fixed ones; with four fixed pages the offscreen limit
     * becomes 4 + 7 = 11.
     */
    private static final int MAX_DIRECTORY_HIERARCHY = 7;
    BrowserManager browserFragmentsManager;
    private BrowserActivity activity;
    private ViewPager2 viewPager;
    private View tabMain;
    /**
     * True while the pager is settling; onBackPressed then consumes the press without acting on
     * it.
     */
    private boolean frozenFragment;
    private ResourceListFragment bucketFragment;
    private BackupFragment photoFragment;
    private TransferFragment transferFragment;
    private PersonFragment personFragment;
    private ExtendableFragmentAdapter pagerAdapter;
    private COSPageIndicators pageIndicators;
    /**
     * Index of the page last settled on, used to take focus away from it when the next scroll goes
     * idle.
     */
    private int mSelectedItemIndex;
    /**
     * Set by a pop request; the last extra fragment is removed only when the scroll reaches idle,
     * so the page stays in the adapter while it animates away.
     */
    private boolean needPopItem;

    private boolean shareFileModel = false;

    @Deprecated
    void enableShareFileModel(boolean enable) {
    }

    private static final int PAGE_TRANSFORM_ANIMATION_DURATION = 300;

    public FragmentDelegate(BrowserActivity activity, ViewPager2 viewPager, View tabMain) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.tabMain = tabMain;

        shareFileModel = false; // init shareFileModel value

        // All setup, including both event registrations and the initial page, happens during
        // construction.
        init();
    }

    /**
     * Back callback given to the transfer page; it runs the same routing as the activity's back
     * press.
     */
    private void handleBackPressed() {
        onBackPressed();
    }

    /**
     * Copies the selected objects from the source endpoint to the destination one. Each key is
     * made relative by dropping as many leading characters as the source prefix has, so key
     * dir/a.txt with prefix dir/ becomes a.txt; each selected key is expected to start with that
     * prefix. The result is observed with observeForever through a BatchResultObserver, and a
     * toast shows the file count.
     */
    private void executeCopyAction(BatchAction batchAction) {
        BrowserEndpoint sourceContext = batchAction.sourceItem;
        BrowserEndpoint destinationContext = batchAction.targetItem;

        int itemSize = batchAction.selectedUris.size();
        String[] sourceUris = new String[itemSize];
        for (int i = 0; i < itemSize; i++) {
            sourceUris[i] = batchAction.selectedUris.get(i).key.substring(sourceContext.getPrefix().length());
        }
        LiveData<BatchOperationResult> result;

        result = AppComponentHolder.get().getObjectService().copyObjects(sourceContext.getRegion(),
                sourceContext.getBucket(), sourceContext.getPrefix(), sourceUris, destinationContext.getRegion(),
                destinationContext.getBucket(), destinationContext.getPrefix(), null);
        BatchResultObserver observer = new BatchResultObserver(result);
        result.observeForever(observer);

        CosApplication.getInstance().showToastText(
                activity.getString(R.string.start_copy_count_files,
                        batchAction.selectedUris.size()));
    }

    /**
     * Same flow as executeCopyAction, but it calls moveObjects and shows the move toast.
     */
    private void executeMoveAction(BatchAction batchAction) {
        BrowserEndpoint sourceContext = batchAction.sourceItem;
        BrowserEndpoint destinationContext = batchAction.targetItem;

        int itemSize = batchAction.selectedUris.size();
        String[] sourceUris = new String[itemSize];
        for (int i = 0; i < itemSize; i++) {
            sourceUris[i] = batchAction.selectedUris.get(i).key.substring(sourceContext.getPrefix().length());
        }
        LiveData<BatchOperationResult> result;

        result = AppComponentHolder.get().getObjectService().moveObjects(sourceContext.getRegion(),
                sourceContext.getBucket(), sourceContext.getPrefix(), sourceUris, destinationContext.getRegion(),
                destinationContext.getBucket(), destinationContext.getPrefix(), null);

        BatchResultObserver observer = new BatchResultObserver(result);
        result.observeForever(observer);
        CosApplication.getInstance().showToastText(
                activity.getString(R.string.start_move_count_files,
                        batchAction.selectedUris.size()));
    }

    /**
     * Stores the flag and passes the same value to BrowserManager.setVisible.
     */
    private void frozenFragment(boolean frozen) {
        frozenFragment = frozen;
        browserFragmentsManager.setVisible(frozen);
    }

    private void init() {
        // These registrations deliver @Subscribe onBatchAction events and BatchTaskManager
        // onLightTask events to this object.
        EventBus.getInstance().register(this);
        BatchTaskManager.getInstance().register(this);

        browserFragmentsManager = new BrowserManager();

        // 初始化资源列表页（包含桶列表页、对象列表页和最近访问页）
        bucketFragment = new ResourceListFragment();
        bucketFragment.setManager(browserFragmentsManager);

        transferFragment = new TransferFragment();
        transferFragment.setBackListener(this::handleBackPressed);

        // 初始化个人设置页
        personFragment = new PersonFragment();

        // 初始化我的相册页
        photoFragment = BackupFragment.newInstance();

        // 初始化存储页Tab
        List<Fragment> fragmentList = new LinkedList<>();
        // This order fixes the page constants above; changing it breaks tab mapping and back
        // routing.
        fragmentList.add(photoFragment);
        fragmentList.add(transferFragment);
        fragmentList.add(personFragment);
        fragmentList.add(bucketFragment);
        pagerAdapter = new ExtendableFragmentAdapter(activity, fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every fixed page and up to MAX_DIRECTORY_HIERARCHY folder pages alive off screen.
        viewPager.setOffscreenPageLimit(fragmentList.size() + MAX_DIRECTORY_HIERARCHY);

        new FixedDurationScroller(viewPager.getContext(),
                new AccelerateDecelerateInterpolator(), PAGE_TRANSFORM_ANIMATION_DURATION);
        // Scroll-state changes arrive in onPageScrollStateChanged below.
        viewPager.registerOnPageChangeCallback(this);

        // 初始化相册传输个人Tab
        pageIndicators = (COSPageIndicators) tabMain.findViewById(R.id.pageIndicators);
        // Tab positions and pager pages differ: tab 0 opens the resource page (3), tab 1 the photo
        // page (0) and tab 2 the person page (2). Every branch hides the transfer page from the
        // user; the person page is closed on tabs 0 and 1 and refreshed on tab 2.
        pageIndicators.setOnPageClickedListener(new COSPageIndicators.OnPageClickedListener() {
            @Override
            public void onPageClicked(int position) {
                if (position == 0) {
                    setCurrentItem(PAGE_RESOURCE_FRAGMENT);
                    transferFragment.setUserVisible(false);
                    personFragment.onPersonClosed();
                } else if (position == 1) {
                    setCurrentItem(PAGE_PHOTO_FRAGMENT);
                    transferFragment.setUserVisible(false);
                    personFragment.onPersonClosed();

                } else if (position == 2) {
                    setCurrentItem(PAGE_SETTING_FRAGMENT);
                    transferFragment.setUserVisible(false);
                    personFragment.refresh();
                }
            }
        });

        // Fires the listener above with position 0, so the resource page is already current before
        // the explicit jump that follows.
        pageIndicators.selectBucketTab();

        browserFragmentsManager.setListener(new BrowserManager.PageListener() {
            @Override
            public void onPagePushed(BrowserPage fragment) {
                // Adds the pushed folder page, then scrolls with animation to the position the
                // adapter computes after the addition.
                pagerAdapter.addExtraFragment(fragment);
                viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT), true);
            }

            @Override
            public void onPagePopped() {
                // Removal is deferred: the pager animates to
                // adjustPosition(PAGE_RESOURCE_FRAGMENT) - 1, and onPageScrollStateChanged drops
                // the last extra fragment at idle.
                needPopItem = true;
                viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT) - 1, true);
            }
        });

        // 默认显示资源列表页
        viewPager.setCurrentItem(PAGE_RESOURCE_FRAGMENT, false);
    }

    private boolean isFrostFragment() {
        return frozenFragment;
    }

    /**
     * Leaves the transfer page for the resource page and shows the main tab bar again, which
     * setCurrentItemTransfer hides.
     */
    private void transferFragmentBack(boolean fromShare) {
        setCurrentItem(PAGE_RESOURCE_FRAGMENT);
        tabMain.setVisibility(View.VISIBLE);
    }

    public ResourceListFragment getBucketFragment() {
        return bucketFragment;
    }

    /**
     * The most recently added extra page counts as the foreground folder page, and null means none
     * is open; the cast expects every extra fragment to be a BrowserPage.
     */
    public BrowserPage getForegroundObjectFragment() {
        LinkedList<Fragment> extraFragments = pagerAdapter.getExtraFragments();
        if (extraFragments.size() > 0) {
            return (BrowserPage) extraFragments.getLast();
        }
        return null;
    }

    /**
     * The checked items of the foreground folder page, in list order; empty when no such page.
     */
    public List<PathItem> getMultiSelectedItems() {
        List<PathItem> selected = new LinkedList<>();
        if (getForegroundObjectFragment() instanceof ResourceActionsFragment) {
            for (PathItem item : ((ResourceActionsFragment) getForegroundObjectFragment()).getAdapter().getItems()) {
                if (item.isChecked()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * Packs the action type, the foreground page's current path and the checked items as COS URIs.
     * Precondition: the foreground extra page is a ResourceActionsFragment with an
     * EntryListViewModel, so callers should only use it while such a page is in front.
     */
    public BatchAction buildBatchAction(ActionType type) {
        EntryListViewModel<?> model = (EntryListViewModel<?>) ((ResourceActionsFragment) getForegroundObjectFragment()).getViewModel();
        return BatchAction.of(type, model.getCurrentPath(), model.toCosUris(getMultiSelectedItems()));
    }

    public BackupFragment getPhotoFragment() {
        return photoFragment;
    }

    public TransferFragment getTransferFragment() {
        return transferFragment;
    }

    /**
     * True whenever the adapter holds at least one extra folder page.
     */
    public boolean isObjectFragmentForeground() {
        LinkedList<Fragment> extraFragments = pagerAdapter.getExtraFragments();
        if (extraFragments.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the press is handled here. The checks run in order: a settling pager
     * swallows the press, and the transfer page returns to the resource page. Person and photo
     * pages return false so the caller handles it. Otherwise the foreground folder page decides,
     * or the bucket list when no folder page is open.
     */
    public boolean onBackPressed() {
        if (isFrostFragment()) {
            return true;
        }

        int currentView = viewPager.getCurrentItem();
        if (currentView == PAGE_TRANSPORT_FRAGMENT) {
            transferFragmentBack(transferFragment.isActive());
            return true;
        } else if (currentView == PAGE_SETTING_FRAGMENT) {
            return false;
        } else if (currentView == PAGE_PHOTO_FRAGMENT) {
            return false;
        }

        BrowserPage objectFragment = getForegroundObjectFragment();
        if (objectFragment != null) {
            return objectFragment.onBackPressed();
        }

        if (currentView == PAGE_RESOURCE_FRAGMENT) {
            return bucketFragment.onBackPressed();
        }

        return bucketFragment.onBackPressed();
    }

    /**
     * 响应批量操作
     */
    @Subscribe(ActionType.ANY)
    public void onBatchAction(BatchAction batchAction) {
        // START needs nothing here. DOWNLOAD queues one download per URI, and DELETE removes all
        // keys from the source bucket in one batch. COPY_START and MOVE_START record a pending
        // folder pick with the copy or move mode, then open the picker. The CONFIRM types run the
        // actual copy or move.
        ActionType actionType = batchAction.type;
        if (actionType == ActionType.START) {
        } else if (actionType == ActionType.CANCEL) {
            enableShareFileModel(false);
        } else if (actionType == ActionType.DOWNLOAD) {
            for (COSUri uri : batchAction.selectedUris) {
                AppComponentHolder.get().getObjectRepository().downloadObject(uri, false);
            }
        } else if (actionType == ActionType.DELETE) {
            List<String> keys = new LinkedList<>();
            for (COSUri uri : batchAction.selectedUris) {
                keys.add(uri.key);
            }
            // Keys are passed whole here, not made relative as in copy and move; the result is
            // observed forever through a BatchResultObserver.
            LiveData<BatchOperationResult> deleted = AppComponentHolder.get().getObjectRepository().deleteObjects(batchAction.sourceItem.getRegion(), batchAction.sourceItem.getBucket(), keys, null);
            deleted.observeForever(new BatchResultObserver(deleted));
        } else if (actionType == ActionType.COPY_START) {
            // The pending flag and the mode are set on the activity's handler before the picker is
            // opened.
            activity.getChooseDstTracker().setFolderPickPending();
            activity.getChooseDstTracker().setCopyAction();
            activity.getChooseDstTracker().openFolderPicker(activity);
        } else if (actionType == ActionType.MOVE_START) {
            activity.getChooseDstTracker().setFolderPickPending();
            activity.getChooseDstTracker().setMoveAction();
            activity.getChooseDstTracker().openFolderPicker(activity);
        } else if (actionType == ActionType.COPY_CONFIRM) {
            executeCopyAction(batchAction);
        } else if (actionType == ActionType.MOVE_CONFIRM) {
            executeMoveAction(batchAction);
        }
    }

    /**
     * Undoes both registrations made in init.
     */
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        BatchTaskManager.getInstance().unregister(this);
    }

    @com.qcloud.cos.browse.transfer.batch.Subscribe
    public void onLightTask(TaskProgress taskProgress) {
        if (taskProgress.isAllSucceeded()) {
            FeedbackRecorder.getInstance().reset();
        }
    }

    /**
     * At idle the back-press lock lifts and the previously settled page loses focus. A deferred
     * pop then removes the last extra fragment, and the page now current gains focus. SETTLING
     * turns the lock on; other states change nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            frozenFragment(false);
            // Looked up before removeLastExtraFragment so the stored index still points at the old
            // page: popping from index 5 settles on 4, focus leaves 5, 5 is removed, and 4 gains
            // focus.
            Fragment prevFragment = pagerAdapter.getFragmentAt(mSelectedItemIndex);
            if (prevFragment instanceof BrowserPage) {
                ((BrowserPage) prevFragment).onFocusChanged(false);
            }
            if (needPopItem) {
                needPopItem = false;
                pagerAdapter.removeLastExtraFragment();
            }
            mSelectedItemIndex = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getFragmentAt(mSelectedItemIndex);
            if (fragment instanceof BrowserPage) {
                ((BrowserPage) fragment).onFocusChanged(true);
            }
        } else if (state == ViewPager2.SCROLL_STATE_SETTLING) {
            frozenFragment(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Jumps without animation. The resource page is reached through adjustPosition and the other
     * three by their fixed index; any other value is ignored.
     */
    void setCurrentItem(int position) {
        if (position == PAGE_RESOURCE_FRAGMENT) {
            viewPager.setCurrentItem(pagerAdapter.adjustPosition(PAGE_RESOURCE_FRAGMENT), false);
        } else if (position == PAGE_TRANSPORT_FRAGMENT || position == PAGE_SETTING_FRAGMENT
                || position == PAGE_PHOTO_FRAGMENT) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Makes the transfer page current and user-visible, closes the person page, and hides the main
     * tab bar until transferFragmentBack or setMainIndicator shows it.
     */
    public void setCurrentItemTransfer() {
        setCurrentItem(PAGE_TRANSPORT_FRAGMENT);
        transferFragment.setUserVisible(true);
        personFragment.onPersonClosed();

        tabMain.setVisibility(View.GONE);
    }

    /**
     * primary true shows the main tab bar and false hides it.
     */
    public void setMainIndicator(boolean primary) {
        if (primary) {
            tabMain.setVisibility(View.VISIBLE);
        } else {
            tabMain.setVisibility(View.GONE);
        }
    }

    private boolean hideOverviewTab() {
        return false;
    }

}
