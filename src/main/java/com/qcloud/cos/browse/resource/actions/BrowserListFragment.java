/*
 * Base screen for browsing a paged list of storage items: it feeds a RecyclerView from a
 * SearchableListViewModel, supports pull-to-refresh and loading more on scroll, and handles a
 * multi-select mode. observeViewModel sets it up in a fixed order: readArguments creates the list
 * model, then the adapter and listeners are built, then the dialogs. Each ListResult the model
 * emits goes through handleLoadState, which sets the adapter items, the refresh spinner, the empty
 * header and the loading or end footer. Upload flows (document picker, camera, single file) pass
 * through UploadOptionsFragment and hand the chosen endpoint and object detail to the uploader. A
 * progress bar tracks batch transfers through events from BatchTaskManager.
 */
package com.qcloud.cos.browse.resource.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cos.lib.core.BrowserEndpoint;
import f.d.a.a.l.util.ActivityBridge;
import com.qcloud.cos.browse.util.IntentUtils;
import app.util.MessageUtils;

import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.TaskProgressLayout;
import com.qcloud.cos.base.ui.component.BrowserBackgroundTip;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.framework.BaseViewModel;
import com.qcloud.cos.base.ui.framework.NavigationResultCallback;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.framework.UiModel;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.fragments.UploadOptionsFragment;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.qcloud.cos.browse.resource.error.ErrorDetailActivity;
import com.qcloud.cos.browse.resource.list.BaseListItem;
import com.qcloud.cos.browse.resource.list.FileItem;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.transfer.batch.Subscribe;
import com.qcloud.cos.browse.transfer.batch.TaskProgress;
import com.qcloud.cos.browse.util.CameraIntentHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 界面 资源浏览
 */
public abstract class BrowserListFragment<V extends BaseListItem<V>, M> extends BrowserPage {

    /**
     * Set in bindViews from the application's default resources; confirmAndRun reads it, so it is
     * null until the views are bound.
     */
    protected Resources resources;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ConfirmDialog confirmDialog;
    private MessageDialog loadingDialog;
    private SearchableListViewModel<V, M> listViewModel;
    private HeaderFooterAdapter<V> adapter;
    private BrowserBackgroundTip backgroundTip;
    private TaskProgressLayout progressLayout;
    private ActivityResultListener resultListener;
    /**
     * Request code that the pending resultListener answers; onActivityResult compares against it.
     */
    private int resultRequestCode;

    /**
     * Running count of checked items. toggleSelect changes it by one, clearSelection and
     * setSelectMode reset it to zero, and selectAll sets it to the item count.
     */
    private int selectedCount;
    private boolean selectMode;
    /**
     * True from the moment the loading footer is shown until finishLoadingMore or showEndFooter
     * runs; it stops the scroll listener from starting a second loadMore while one is pending.
     */
    private boolean loadingMore;

    /**
     * Turned off by setSelectMode while selecting, so scrolling cannot load another page into the
     * list being selected.
     */
    private boolean canLoadMore = true;
    /**
     * Checked by the swipe-refresh listener; also turned off while in select mode.
     */
    private boolean canRefresh = true;
    /**
     * When true, items are observed through onFocusChanged each time the page comes to the
     * foreground; when false, readArguments attaches one observer for the page's lifetime.
     */
    protected boolean autoObserve = true;

    /**
     * The LiveData the focus observer is currently attached to, kept so the observer can be
     * detached before it is attached again.
     */
    private LiveData<ListResult<V>> focusItems;
    /**
     * A single observer instance, so removeObserver in onFocusChanged matches the one added
     * earlier and results are never handled twice.
     */
    private final Observer<ListResult<V>> focusObserver = new Observer<ListResult<V>>() {
        @Override
        public void onChanged(ListResult<V> result) {
            observeLoadState(result);
        }
    };

    protected interface ActivityResultListener {
        void onResult(int resultCode, Intent data);
    }

    /**
     * Per-request hooks for observeDataWith. isEnabled decides only whether the loading dialog is
     * shown or dismissed. onSuccess is empty by default, and onError shows the message as a short
     * toast.
     */
    protected abstract class LoadCallback<T> {

        boolean isEnabled() {
            return true;
        }

        void onSuccess(T result) {
        }

        void onError(String message) {
            MessageUtils.showMessage(BrowserListFragment.this.getContext(), message, Toast.LENGTH_SHORT);
        }
    }

    protected void onSelectionUpdated(int totalNumber, int selectedNumber) {
    }

    protected void onMessageChanged(String message) {
    }

    @Override
    protected BaseViewModel createViewModel() {
        // This page does not use the base view model. The list's model comes from
        // createListViewModel.
        return null;
    }

    protected abstract void refresh();

    protected abstract void loadMore();

    protected void onFabClick(View view) {
    }

    protected void onBeforeListSetup() {
    }

    protected void onAfterListSetup() {
    }

    protected void onAfterInit() {
    }

    @Override
    protected void showError(String message) {
    }

    @Override
    protected void onDataLoaded(UiModel model, Object payload) {
    }

    protected void onBeforeLoadState(ListResult<V> result) {
    }

    /**
     * Entry point for the autoObserve path; onLoadStateChanged is the entry for the non-auto path.
     * Both end in handleLoadState.
     */
    private void observeLoadState(final ListResult<V> result) {
        handleLoadState(result);
    }

    /**
     * Removing the footer also clears the loading or end indicator at the list bottom.
     */
    private void finishLoadingMore() {
        loadingMore = false;
        adapter.removeFooter();
    }

    private void onLoadStateChanged(ListResult<V> result) {
        handleLoadState(result);
    }

    /**
     * Called by BatchTaskManager for subscribers and directly from onStart. Branches are checked
     * in order: empty hides the bar, all succeeded shows completion, finished with failures shows
     * a failure count linking to the error page, and anything else shows percent progress.
     */
    @Subscribe
    public void onTaskProgressEvent(TaskProgress progress) {
        if (progress.isEmpty()) {
            progressLayout.setVisibility(View.GONE);
        } else if (progress.isAllSucceeded()) {
            // Hides the bar two seconds later, but only if the manager's progress is still
            // finished then, so a batch that starts in the meantime keeps the bar visible.
            CosApplication.getInstance().getMainHandler().postDelayed(this::hideProgressIfIdle, 2000L);
            progressLayout.showComplete();
        } else if (progress.isFinished()) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showFailure(this::showErrorDetail, progress.getFailureCount());
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            // The progress value is scaled by 100 and truncated, so 0.427 displays as 42.
            progressLayout.setProgress((int) (progress.getProgress() * 100.0F));
        }
    }

    private void showErrorDetail() {
        openErrorDetailPage();
    }

    private void hideProgressIfIdle() {
        if (BatchTaskManager.getInstance().getProgress().isFinished()) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    protected void showToast(String message) {
        MessageUtils.showMessage(getContext(), message, Toast.LENGTH_SHORT);
    }

    private void openErrorDetailPage() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ErrorDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the upload options for one object. On RESULT_OK the result intent must carry
     * "endpoint" and "objectDetail", and the "url" extra is parsed into a one-element Uri list for
     * the uploader. Without both extras nothing is uploaded.
     */
    private void chooseSingleFile(String objectName) {
        UploadOptionsFragment.startFromUrl(this, objectName, new NavigationResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BrowserEndpoint endpoint = data.getParcelableExtra("endpoint");
                    COSObjectDetail detail = (COSObjectDetail) data.getSerializableExtra("objectDetail");
                    String url = data.getStringExtra("url");
                    if (endpoint != null && detail != null) {
                        List<Uri> uri = new ArrayList<>();
                        uri.add(Uri.parse(url));
                        AppComponentHolder.get().uploader().upload(endpoint, uri, detail);
                    }
                }
            }
        });
    }

    /**
     * Opens the document picker. A cancelled pick, or one that yields no Uris, ends here without
     * showing the upload options.
     */
    private void pickFiles() {
        pickDocument(new NavigationResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uris = IntentUtils.getUris(data);
                    if (uris != null && !uris.isEmpty()) {
                        handlePickedUris(uris);
                    }
                }
            }
        });
    }

    /**
     * The uris list is captured from the picker or the camera and reused unchanged when uploading,
     * so the options screen supplies only the destination endpoint and the object detail.
     */
    private void handlePickedUris(final List<Uri> uris) {
        UploadOptionsFragment.startFromFragment(this, uris, new NavigationResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BrowserEndpoint endpoint = data.getParcelableExtra("endpoint");
                    COSObjectDetail detail = (COSObjectDetail) data.getSerializableExtra("objectDetail");
                    if (endpoint != null && detail != null) {
                        AppComponentHolder.get().uploader().upload(endpoint, uris, detail);
                    }
                }
            }
        });
    }

    /**
     * Starts loading the next page only when the list is scrolled downward to its last row. It
     * does not start while a page or a refresh is loading, when the model has no more pages, or
     * when a subclass or select mode has disabled loading.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scroll down
            if (dy > 0 && isAtBottom(recyclerView)
                    && !loadingMore && !isRefreshing()
                    && listViewModel.hasMore()
                    && canScrollLoad() && canLoadMore) {
                // The footer goes up before loadMore so that loadingMore is already true for the
                // scroll events that follow.
                showFooterLoading();
                loadMore();
            }
        }
    };

    protected boolean canScrollLoad() {
        return true;
    }

    protected boolean canRefreshNow() {
        return true;
    }

    private void showFooterLoading() {
        loadingMore = true;
        adapter.setFooter(createLoadingFooter());
    }

    private View createLoadingFooter() {
        return LayoutInflater.from(getContext()).inflate(R.layout.loading_footer, null);
    }

    private void showEndFooter() {
        loadingMore = false;
        adapter.setFooter(createEndFooter());
    }

    private View createEndFooter() {
        return LayoutInflater.from(getContext()).inflate(R.layout.end_footer, null);
    }

    /**
     * Inflates a fresh empty header on each call and installs it as the adapter header. Its button
     * calls onActionButtonClick, and its floating button calls onFabClick and is visible only when
     * isActionVisible returns true. It does nothing before setupRecyclerView has created the
     * adapter.
     */
    protected void showEmptyView() {
        if (adapter == null) return;
        View headerView = createEmptyView();
        headerView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick();
            }
        });
        View floatingButton = headerView.findViewById(R.id.floatingActionButton);
        floatingButton.setVisibility(isActionVisible() ? View.VISIBLE : View.GONE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick(v);
            }
        });
        adapter.setHeader(headerView);
    }

    private View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.empty_header, null);
    }

    /**
     * Changes text only when a header from showEmptyView is present; otherwise the call is
     * silently ignored.
     */
    protected void setEmptyText(CharSequence text) {
        if (adapter != null && adapter.getHeaderView() != null) {
            TextView textView = (TextView) getAdapter().getHeaderView().findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    protected void setEmptyTextRes(@StringRes int textRes) {
        setEmptyText(getContext().getResources().getText(textRes));
    }

    protected boolean isActionVisible() {
        return false;
    }

    protected abstract void onActionButtonClick();

    /**
     * Removes whatever header is set, which here is the empty-state view.
     */
    private void finishLoading() {
        if (adapter != null) adapter.removeHeader();
    }

    protected abstract boolean shouldShowEmptyView();

    protected boolean isInSelectMode() {
        return selectMode;
    }

    /**
     * Counts the adapter's item list; this is the total reported by notifySelectionChanged.
     */
    protected int getItemCount() {
        return adapter.getItems().size();
    }

    protected void onDataLoaded(ListResult<V> result, boolean shouldShowEmptyView) {
    }

    protected abstract HeaderFooterAdapter<V> createAdapter();

    protected abstract SearchableListViewModel<V, M> createListViewModel();

    /**
     * Only the views are looked up here; the adapter and listeners are attached later, in
     * setupRecyclerView.
     */
    @Override
    protected void bindViews(View rootView) {
        progressLayout = (TaskProgressLayout) rootView.findViewById(R.id.progressLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        backgroundTip = (BrowserBackgroundTip) rootView.findViewById(R.id.backgroundTip);
        resources = CosApplication.getInstance().getDefaultResources();
    }

    /**
     * Bound to the toolbar's second action in bindToolbar.
     */
    private void openSettings() {
        ActivityBridge.resetTransferItem(getActivity());
    }

    private void requestPickFiles() {
        pickFiles();
    }

    /**
     * The capture Uri is read from EXTRA_OUTPUT before launching, because that is where the photo
     * is written and the result intent need not contain it. On RESULT_OK it is sent on as a
     * one-element list. If the helper returns no intent, nothing happens.
     */
    private void takePhoto() {
        Intent intent = CameraIntentHelper.createCaptureIntent(getContext());
        if (intent != null) {
            final Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            startActivityWithCallback(intent, new NavigationResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        handlePickedUris(CollectionUtils.listOf(new Uri[]{outputUri}));
                    }
                }
            });
        }
    }

    /**
     * Later steps depend on earlier ones: setupRecyclerView creates the adapter that
     * handleLoadState uses, and initHelpers creates the dialogs that showLoadingDialog and
     * showConfirmDialog need.
     */
    @Override
    protected void observeViewModel() {
        // Must run first. It creates listViewModel, which the scroll listener and onFocusChanged
        // read.
        readArguments();
        super.observeViewModel();
        onBeforeListSetup();
        setupRecyclerView();
        setupBackgroundTip();
        onAfterListSetup();

        onAfterInit();

        initHelpers();
    }

    /**
     * Default is a vertical list. isAtBottom detects the last row only for LinearLayoutManager and
     * its subclasses; with any other manager the list never loads more pages on scroll.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Lets a subclass swap the layout manager after setup; the adapter is set again with it.
     */
    protected void applyLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * The dialog instances are created once and reused; any dialog call made before this step
     * finds them null.
     */
    protected void initHelpers() {
        confirmDialog = new ConfirmDialog();
        loadingDialog = new MessageDialog();
    }

    /**
     * Only one listener is kept, so a second request made before the first result arrives replaces
     * it, and the earlier request's result is then ignored.
     */
    protected void startActivityForResultWithListener(Intent intent, int requestCode, ActivityResultListener listener) {
        startActivityForResult(intent, requestCode);
        resultRequestCode = requestCode;
        setActivityResultListener(listener);
    }

    private void setActivityResultListener(ActivityResultListener listener) {
        resultListener = listener;
    }

    /**
     * When refresh is disabled by canRefreshNow or by select mode, the swipe gesture is answered
     * by clearing the spinner at once, so the indicator is never left spinning.
     */
    protected void setupRecyclerView() {
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        adapter.configureRecycledViewPool(recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (canRefreshNow() && canRefresh) {
                    refresh();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    protected void setupBackgroundTip() {
        backgroundTip.setOnActionAndStyleClickListener(new BrowserBackgroundTip.OnStyleClickListener() {
            @Override
            public void onStyleClick(View v, int backgroundStyle) {
                // Clicking the tip in this style starts the same upload flow as confirmLeave, with
                // no endpoint to record.
                if (backgroundStyle == 3) {
                    confirmLeave(null);
                }
            }
        });
    }

    protected void openFolderPicker(int requestCode, ActivityResultListener resultListener) {
        Intent intent = new Intent(getContext(), BrowserFolderActivity.class);
        startActivityForResultWithListener(intent, requestCode, resultListener);
    }

    /**
     * Reuses any arguments already on the target fragment, so extra keys set by the caller survive
     * and only the three path keys are overwritten. The target's readArguments reads them back.
     */
    public void startFragment(BrowserListFragment fragment, String region, String bucket, String prefix) {
        // 如果有参数 就透传下去
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("region", region);
        args.putString("bucket", bucket);
        args.putString("prefix", prefix);
        // The Bundle is set only on the new fragment.

        fragment.setArguments(args);
        openPage(fragment);
    }

    /**
     * Adds the "choose" path and the share flag to the same keys startFragment sets; readArguments
     * passes all seven values to initBucketPath.
     */
    public void startFragmentWithShare(BrowserListFragment fragment, String region, String bucket, String prefix,
                                       String baseRegion, String baseBucket, String basePrefix, boolean isShare) {
        // 如果有参数 就透传下去
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("region", region);
        args.putString("bucket", bucket);
        args.putString("prefix", prefix);
        args.putString("chooseRegion", baseRegion);
        args.putString("chooseBucket", baseBucket);
        args.putString("choosePrefix", basePrefix);
        args.putBoolean("isShare", isShare);

        fragment.setArguments(args);
        openPage(fragment);
    }

    /**
     * The listener is cleared before it is invoked, so it can start another request for a result
     * without that request being wiped out afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener receives only the result for its own requestCode, and only once.
        if (resultListener != null && requestCode == resultRequestCode) {
            ActivityResultListener listener = resultListener;
            resultListener = null;
            listener.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes for @Subscribe progress events for the fragment's whole lifetime; onDestroy
        // undoes it.
        BatchTaskManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BatchTaskManager.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pulls the current progress so the bar reflects changes that happened while the fragment
        // was stopped.
        onTaskProgressEvent(BatchTaskManager.getInstance().getProgress());
    }

    /**
     * Records the endpoint as recent, then opens the camera only if the permission is granted; a
     * denial does nothing.
     */
    protected void requestCameraPermission(BrowserEndpoint endpoint) {
        if (endpoint != null) {
            UploadOptionsFragment.addRecentEndpoint(endpoint);
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions, int[] grantResults) {
                takePhoto();
            }

            @Override
            public void onDenied(String[] permissions) {
            }
        });
    }

    /**
     * The first upload shows an explanatory dialog, and files are picked only if the user
     * confirms. The first-upload flag is cleared as soon as the dialog is shown, so cancelling
     * still skips the tip next time.
     */
    protected void confirmLeave(BrowserEndpoint endpoint) {
        if (endpoint != null) {
            UploadOptionsFragment.addRecentEndpoint(endpoint);
        }
        if (LaunchState.getInstance().isFirstUpload()) {
            Resources resources = CosApplication.getInstance().getResources();
            showConfirmDialog(resources.getString(R.string.tipTitle),
                    resources.getString(R.string.firstUploadMessage), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(Object data) {
                            requestPickFiles();
                        }
                    });
            LaunchState.getInstance().setFirstUpload(false);
        } else {
            requestPickFiles();
        }
    }

    /**
     * Records the endpoint as recent and opens the single-file options with an empty object name.
     */
    protected void pickFileWithoutUri(BrowserEndpoint endpoint) {
        if (endpoint != null) {
            UploadOptionsFragment.addRecentEndpoint(endpoint);
        }
        chooseSingleFile("");
    }

    /**
     * Applies only in select mode. Every item is marked selected and the count is set to the
     * total, so five items report onSelectionUpdated(5, 5).
     */
    protected void selectAll() {
        if (!selectMode) {
            return;
        }
        for (V item : adapter.getItems()) {
            setItemState(item, true, true);
        }
        getAdapter().notifyDataSetChanged();
        selectedCount = getItemCount();
        notifySelectionChanged(selectedCount);
    }

    /**
     * The counterpart of selectAll: only in select mode, every item is unchecked and zero is
     * reported.
     */
    protected void clearSelection() {
        if (!selectMode) {
            return;
        }
        for (V item : adapter.getItems()) {
            setItemState(item, true, false);
        }
        getAdapter().notifyDataSetChanged();
        selectedCount = 0;
        notifySelectionChanged(0);
    }

    /**
     * Pairs the given selected count with the current adapter item count for the
     * onSelectionUpdated hook.
     */
    protected void notifySelectionChanged(int selectedNumber) {
        onSelectionUpdated(getItemCount(), selectedNumber);
    }

    protected void setLoadEnabled(boolean enabled) {
        canLoadMore = enabled;
    }

    /**
     * Entering select mode turns off load-more and refresh and hides the activity's navigation;
     * leaving it restores them. In both directions every item is unchecked and the count is reset
     * to zero.
     */
    protected void setSelectMode(boolean enabled) {
        this.selectMode = enabled;
        selectedCount = 0;
        setLoadEnabled(!enabled);
        setRefreshEnabled(!enabled);
        for (V item : adapter.getItems()) {
            setItemState(item, enabled, false);
        }
        ActivityBridge.applyNavigateVisible(getActivity(), enabled ? View.GONE : View.VISIBLE);
        getAdapter().notifyDataSetChanged();
        notifySelectionChanged(0);
    }

    /**
     * The count is adjusted from the state isChecked reports before the flip. With a count of 2
     * and a checked item, the count drops to 1 and the item becomes unchecked.
     */
    protected void toggleSelect(V item) {
        if (item.isChecked()) {
            selectedCount--;
        } else {
            selectedCount++;
        }
        setItemState(item, true, !item.isChecked());
        notifyItemChangedFor(item);
        notifySelectionChanged(selectedCount);
    }

    protected void setRefreshEnabled(boolean enabled) {
        canRefresh = enabled;
    }

    /**
     * The check state is read from and written to fileItem, while item is only used to find the
     * row to redraw.
     */
    protected void toggleSelectWithState(V item, FileItem fileItem) {
        if (fileItem.isChecked()) {
            selectedCount--;
        } else {
            selectedCount++;
        }
        applyItemState(fileItem, true, !fileItem.isChecked());
        notifyItemChangedFor(item);
        notifySelectionChanged(selectedCount);
    }

    protected void setBackgroundTipStyle(int style, boolean visible) {
        this.backgroundTip.setStyle(style);
        ViewUtils.setVisible(backgroundTip, visible);
    }

    /**
     * Changes only the selected flag; unlike setItemState it leaves the checkbox drawable, the
     * colour and selectedCount unchanged.
     */
    protected void setItemChecked(V item, boolean checked) {
        item.selected = checked;
        notifyItemChangedFor(item);
    }

    protected void setItemState(V item, boolean selectMode, boolean selected) {
        applyItemState(item, selectMode, selected);
    }

    /**
     * indexOfItem gives a negative index for an item no longer in the list, in which case no row
     * is redrawn.
     */
    protected void notifyItemChangedFor(V item) {
        final int index = getAdapter().indexOfItem(item);
        if (index >= 0) {
            getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Derives the row's look from the two flags. A disabled item always gets the disabled checkbox
     * and the normal colour, even when selected is true. An enabled, selected item gets
     * checkbox_checked and itemSelected.
     */
    protected void applyItemState(BaseListItem item, boolean selMode, boolean selected) {
        item.expanded = selMode;
        item.selected = selected;
        item.viewType = item.isDisabled() ? R.drawable.checkbox_disabled
                : selected ? R.drawable.checkbox_checked
                : R.drawable.checkbox_unchecked;
        item.iconRes = (!item.isDisabled() && selected)
                ? R.color.itemSelected
                : R.color.itemNormal;
        // clickable is always the inverse of expanded.
        item.clickable = !selMode;
    }

    /**
     * Every red-point entry whose path is "main.transfer" is passed to the toolbar, and the dot is
     * hidden when none is present. A null list leaves the toolbar as it was.
     */
    protected void bindToolbar(BrowserToolbar toolbar) {
        RepositoryProvider.getRepository().getRedPointRepo()
                .getRedPoints().observe(this, new Observer<List<RedPointInfo>>() {
            @Override
            public void onChanged(List<RedPointInfo> items) {
                if (items == null) {
                    return;
                }
                boolean hasTransfer = false;
                for (RedPointInfo item : items) {
                    if (item.path.equals("main.transfer")) {
                        toolbar.setRedDotListener(item);
                        hasTransfer = true;
                    }
                }
                if (!hasTransfer) {
                    toolbar.hideRedDot();
                }
            }
        });
        toolbar.setOnAction2FireListener(new ToolbarView.OnActionFireListener() {
            @Override
            public boolean onFire(View actionView) {
                openSettings();
                return true;
            }
        });
    }

    /**
     * Uses the default callback, which shows the loading dialog and reports errors as a toast.
     */
    protected <T> void observeData(LiveData<Resource<T>> observable) {
        observeDataWith(observable, new LoadCallback<T>() {
        });
    }

    /**
     * A null observable is ignored. LOADING shows the loading dialog; SUCCESS and ERROR dismiss it
     * and then call the callback. The dialog is touched only when isEnabled returns true, but
     * onSuccess and onError are always called.
     */
    protected <T> void observeDataWith(final LiveData<Resource<T>> observable, final LoadCallback<T> callback) {
        if (observable == null)
            return;

        observable.observe(BrowserListFragment.this, new Observer<Resource<T>>() {
            @Override
            public void onChanged(Resource<T> resource) {
                final Resource.ResourceStatus status = resource.status;
                if (status == Resource.ResourceStatus.LOADING) {
                    if (callback.isEnabled()) {
                        showLoadingDialog(true);
                    }
                } else if (status == Resource.ResourceStatus.SUCCESS) {
                    if (callback.isEnabled()) {
                        showLoadingDialog(false);
                    }
                    callback.onSuccess(resource.data);
                } else if (status == Resource.ResourceStatus.ERROR) {
                    if (callback.isEnabled()) {
                        showLoadingDialog(false);
                    }
                    callback.onError(resource.message);
                }
            }
        });
    }

    /**
     * Uses the resources field, so it needs bindViews to have run. The action runs only on the
     * positive button; cancelling does nothing.
     */
    public void confirmAndRun(final Runnable action) {
        showConfirmDialog(resources.getString(R.string.tipTitle),
                resources.getString(R.string.confirmRunMessage), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive(Object data) {
                        action.run();
                    }
                });
    }

    /**
     * Both calls use the "loading" tag, so dismissing finds the dialog that show added.
     */
    protected void showLoadingDialog(boolean show) {
        if (show) {
            DialogFragmentUtils.show(getFragmentManager(), "loading", loadingDialog);
        } else {
            DialogFragmentUtils.dismiss(getFragmentManager(), "loading", loadingDialog);
        }
    }

    /**
     * The button labels come from the application resources, not from the resources field set in
     * bindViews.
     */
    protected void showConfirmDialog(String title, String message,
                                     ConfirmDialog.ConfirmListener confirmListener) {
        Resources resources = CosApplication.getInstance().getResources();
        confirmDialog.showDialog(getFragmentManager(), "easyConfirmDialog", title,
                message, resources.getString(R.string.positiveButton), resources.getString(R.string.negativeButton),
                250, false, confirmListener);
    }

    public void setAutoObserve(boolean autoObserve) {
        this.autoObserve = autoObserve;
    }

    /**
     * Re-subscribes each time the page comes to the foreground and never unsubscribes when it goes
     * to the background. It does nothing before readArguments has created the list model.
     */
    @Override
    public void onFocusChanged(boolean foreground) {
        if (autoObserve && listViewModel != null && foreground) {
            if (focusItems != null) focusItems.removeObserver(focusObserver);
            focusItems = listViewModel.getItems();
            focusItems.observe(BrowserListFragment.this, focusObserver);
        }
    }

    public BrowserBackgroundTip getBackgroundTip() {
        return backgroundTip;
    }

    public SearchableListViewModel<V, M> getViewModel() {
        return listViewModel;
    }

    /**
     * The scroll listener reads this so it does not load a page while a pull-to-refresh is
     * running.
     */
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public HeaderFooterAdapter<V> getAdapter() {
        return adapter;
    }

    /**
     * Builds a new list on each call in adapter order, so callers may change it without affecting
     * the adapter.
     */
    protected List<V> getSelectedItems() {
        List<V> selectedItems = new LinkedList<>();
        for (V item : this.adapter.getItems()) {
            if (item.isChecked()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * Creates a new list model on every call. Missing argument keys default to empty strings and a
     * false share flag, and with no arguments at all initBucketPath is skipped while
     * initRepository is still called.
     */
    protected void readArguments() {
        listViewModel = createListViewModel();

        Bundle args = getArguments();
        if (args != null) {
            String region = args.getString("region", "");
            String bucket = args.getString("bucket", "");
            String prefix = args.getString("prefix", "");
            String choosedRegion = args.getString("chooseRegion", "");
            String choosedBucket = args.getString("chooseBucket", "");
            String choosedPrefix = args.getString("choosePrefix", "");
            boolean isShare = args.getBoolean("isShare", false);
            listViewModel.initBucketPath(region, bucket, prefix, choosedRegion, choosedBucket, choosedPrefix, isShare);
        }

        // call load initially
        listViewModel.initRepository();
        if (!autoObserve) {
            listViewModel.getItems().observe(BrowserListFragment.this, new Observer<ListResult<V>>() {
                @Override
                public void onChanged(ListResult<V> result) {
                    onLoadStateChanged(result);
                }
            });
        }
    }


    /**
     * LOADING shows any items already available and keeps the spinner on. ERROR stops it, empties
     * the list and toasts the message. TRUNCATED shows one page and removes the footer so more can
     * load. SUCCESS shows the final list with the end footer.
     */
    protected void handleLoadState(ListResult<V> result) {
        onBeforeLoadState(result);

        if (result.status == ListResult.ListStatus.LOADING) {
            final List<V> items = result.items;
            if (items != null) {
                adapter.setItems(items);
                // In the LOADING and SUCCESS branches the hook runs after the adapter holds the
                // new items.
                onDataLoaded(result, result.items.isEmpty());
            }
            // Auto start refreshing, until loading completed or failed.
            refreshLayout.setRefreshing(true);
        } else if (result.status == ListResult.ListStatus.ERROR) {
            // Should stop refreshing, load failed
            refreshLayout.setRefreshing(false);
            adapter.clear();
            showToast(result.message);
        } else if (result.status == ListResult.ListStatus.TRUNCATED) {
            refreshLayout.setRefreshing(false);
            final List<V> items = result.items;
            if (items != null) {
                // In the TRUNCATED branch the hook runs before setItems, so it still sees the
                // previous items in the adapter.
                onDataLoaded(result, items.isEmpty());
                adapter.setItems(result.items);
            }
            finishLoadingMore();
            // The empty header depends on shouldShowEmptyView together with the adapter's
            // emptiness; otherwise any header is removed.
            if (shouldShowEmptyView() && !adapter.isEmpty()) {
                showEmptyView();
            } else {
                finishLoading();
            }
        } else if (result.status == ListResult.ListStatus.SUCCESS) {
            refreshLayout.setRefreshing(false);
            final List<V> items = result.items;
            if (items != null) {
                adapter.setItems(items);
                onDataLoaded(result, result.items.isEmpty());
            }
            if (shouldShowEmptyView() && !adapter.isEmpty()) {
                showEmptyView();
            } else {
                finishLoading();
            }
            // The end footer is set first and then removed again for an empty adapter, so an empty
            // result shows no end marker.
            showEndFooter();
            if (adapter.isEmpty()) {
                finishLoadingMore();
            }
        }
    }

    /**
     * Compares against the adapter's item count. For example, with 20 rows the list counts as at
     * the bottom once position 19 is visible.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            return layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
        } else if (manager instanceof GridLayoutManager) {
            return false;
        } else {
            return false;
        }
    }
}
