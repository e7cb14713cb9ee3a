/*
 * Collects the destination and object options for uploading either local files or a URL, then
 * returns them to the caller as an activity result. The static launchers put the file or URL and
 * up to three recent endpoints into an arguments Bundle. UploadOptionsViewModel.loadArguments
 * turns that Bundle into one UploadOptionsState, which the view model, EndpointInfoLoader and the
 * fragment all read and change in place. EndpointInfoLoader asks each endpoint's bucket whether it
 * is multi-AZ and has intelligent tiering, and caches the answer as a BucketTierInfo keyed by
 * bucket name. That cached answer decides which storage classes the selected bucket offers. After
 * each user change the same state is posted again, and transformResult and onDataLoaded redraw the
 * whole screen from it.
 */
package com.qcloud.cos.browse.component.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ItemChooseView;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.framework.BaseFragment;
import com.qcloud.cos.base.ui.framework.BaseViewModel;
import com.qcloud.cos.base.ui.framework.DataSource2;
import com.qcloud.cos.base.ui.framework.FragmentLauncher;
import com.qcloud.cos.base.ui.framework.NavigationResultCallback;
import com.qcloud.cos.base.ui.framework.SingleFragmentActivity;
import com.qcloud.cos.base.ui.framework.UiModel;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.UriUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.views.CheckItemView;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.utils.UrlUtil;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import app.cos.lib.core.BrowserEndpoint;
import f.d.a.a.l.util.CosTypeLabels;
import f.d.a.a.l.util.FileIconUtils;
import app.backup.bucket.BucketFeatureQuery;
import app.util.FileSizeUtils;
import app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The generic parameter makes onDataLoaded receive the UploadOptionsState posted by the view model
 * or by the fragment's own postResult calls.
 */
public class UploadOptionsFragment extends BaseFragment<UploadOptionsFragment.UploadOptionsState> {

    /**
     * Mutable screen model that is shared by reference. The fragment writes fields on
     * optionsViewModel.state directly and then reposts the same object, so there is no copy to
     * keep in sync.
     */
    static class UploadOptionsState implements UiModel {

        // if isUrl = true 使用url
        public boolean isUrl;
        /**
         * Set only in URL mode, from the "url" argument. It prefills the input, but the value
         * returned on save is read from the input field.
         */
        public String url;

        // 否则使用file
        public String fileUri;
        /**
         * Display name of the first file's uri, worked out in loadArguments. It stays null when no
         * uri was passed.
         */
        public String fileName;
        /**
         * Number of uris being uploaded. Any value other than 1 switches the name label to
         * fileCountFormat.
         */
        public int fileCount;
        /**
         * Total size of all uris, already formatted as text by SizeUtils in fileArgs.
         */
        public String uploadFilesSize;
        /**
         * Three recent-endpoint slots, most recent first. pushEndpoint reorders them, and a null
         * slot hides its row.
         */
        public BrowserEndpoint endpoint1;
        public BrowserEndpoint endpoint2;
        public BrowserEndpoint endpoint3;
        /**
         * Destination returned on save. While it is null, save shows a toast and the storage-class
         * dialog refuses to open.
         */
        public BrowserEndpoint selectedEndpoint;

        /**
         * 可用的存储类型
         */
        public List<SelectDialogFragment.SelectItem<String>> storageClassChoices = new LinkedList<>();
        /**
         * Cache of bucket features keyed by bucket name alone, so endpoints that differ only in
         * prefix share one entry and need only one fetch.
         */
        public Map<String, BucketTierInfo> bucketTierInfos = new HashMap<>();
        /**
         * Defaults: standard storage class, default ACL and "none" encryption, which matches the
         * "none" value in the encryption dialog.
         */
        public COSObjectDetail objectDetail = new COSObjectDetail(
                COSStorageClass.STANDARD.getStorageClass(),
                COSACL.DEFAULT.getAcl(),
                "none"
        );
    }

    /**
     * Data source that fills bucketTierInfos for every recent endpoint not yet cached. Its
     * fetchBucketInfo is also called directly by the fragment whenever the selection changes.
     */
    public static class EndpointInfoLoader extends DataSource2<UploadOptionsState> {
        /**
         * Receives a loading post while fetches run and a success post, always carrying the same
         * state object.
         */
        private MutableLiveData<Resource<UploadOptionsState>> stateLiveData = new MutableLiveData<>();
        /**
         * Assigned by UploadOptionsViewModel.observeDataSource. Every method here dereferences it,
         * so it must be set before results are requested.
         */
        private UploadOptionsState state;

        /**
         * Lists the non-null slots whose bucket has no cached tier info, in slot order. Two slots
         * with the same uncached bucket both appear, so that bucket is fetched twice.
         */
        private List<BrowserEndpoint> getPendingEndpoints() {
            List<BrowserEndpoint> pendingEndpoints = new ArrayList<>();
            if (state.endpoint1 != null &&
                    state.bucketTierInfos.get(state.endpoint1.bucket) == null) {
                pendingEndpoints.add(state.endpoint1);
            }
            if (state.endpoint2 != null &&
                    state.bucketTierInfos.get(state.endpoint2.bucket) == null) {
                pendingEndpoints.add(state.endpoint2);
            }
            if (state.endpoint3 != null &&
                    state.bucketTierInfos.get(state.endpoint3.bucket) == null) {
                pendingEndpoints.add(state.endpoint3);
            }

            return pendingEndpoints;
        }

        @Override
        public LiveData<Resource<UploadOptionsState>> getResultLiveData() {
            // If everything is already cached, it posts success at once. Otherwise it posts
            // loading, runs the fetches one after another and posts success after the last one.
            List<BrowserEndpoint> pendingEndpoints = getPendingEndpoints();
            if (pendingEndpoints.isEmpty()) {
                stateLiveData.postValue(Resource.success(state));
            } else {
                // Loading still carries the state, so the screen can render file and endpoint data
                // while the bucket queries run.
                stateLiveData.postValue(Resource.loading(state));

                // Builds a sequential chain from the first pending endpoint. With pending A, B and
                // C, A is fetched first; its continuation stores A and fetches B; the next stores
                // B and fetches C; the final continuation below stores C.
                bolts.Task<BucketTierInfo> combinedTask =
                        fetchBucketInfo(pendingEndpoints.get(0).region, pendingEndpoints.get(0).bucket);
                for (int i = 1; i < pendingEndpoints.size(); ++i) {
                    final BrowserEndpoint next = pendingEndpoints.get(i);
                    combinedTask = combinedTask.continueWithTask(new Continuation<BucketTierInfo, bolts.Task<BucketTierInfo>>() {
                        @Override
                        public bolts.Task<BucketTierInfo> then(bolts.Task<BucketTierInfo> task) throws Exception {
                            BucketTierInfo tierInfo = task.getResult();
                            // tierInfo.name is the bucket passed to fetchBucketInfo, so this
                            // writes under the same key fetchBucketInfo itself already used.
                            state.bucketTierInfos.put(tierInfo.name, tierInfo);
                            return fetchBucketInfo(next.region, next.bucket);
                        }
                    });
                }
                // Handles only the result of the last fetch in the chain, because earlier results
                // were stored by the intermediate continuations.
                combinedTask
                        .continueWithTask(new Continuation<BucketTierInfo, bolts.Task<Void>>() {
                            @Override
                            public bolts.Task<Void> then(bolts.Task<BucketTierInfo> task) throws Exception {
                                BucketTierInfo tierInfo = task.getResult();
                                state.bucketTierInfos.put(tierInfo.name, tierInfo);
                                // Posted from the UI thread executor after every pending bucket
                                // has an entry, so the redraw sees the complete cache.
                                stateLiveData.postValue(Resource.success(state));
                                return null;
                            }
                        }, bolts.Task.UI_THREAD_EXECUTOR);
            }
            return stateLiveData;
        }

        /**
         * Runs two feature queries in sequence, multi-AZ first and intelligent tiering second. It
         * resolves the returned task with a BucketTierInfo holding both flags and also caches it
         * in state.
         */
        public bolts.Task<BucketTierInfo> fetchBucketInfo(String region, String bucket) {
            // The completion source lets the caller wait on a task that completes only after the
            // second query's continuation has run.
            final bolts.TaskCompletionSource<BucketTierInfo> source = new TaskCompletionSource<>();

            // Both flags start false, so a query that yields no result leaves that feature off.
            final BucketTierInfo info = new BucketTierInfo(bucket);

            BucketFeatureQuery.isMultiAzBucket(region, bucket)
                    .continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                        @Override
                        public Task<Boolean> then(Task<Boolean> task) throws Exception {
                            // Boolean.TRUE.equals counts both a false and a null query result as
                            // false.
                            info.multiAz = Boolean.TRUE.equals(task.getResult());
                            return BucketFeatureQuery.isIntelligentTieringEnabled(region, bucket);
                        }
                    })
                    .continueWithTask(new Continuation<Boolean, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Boolean> task) throws Exception {
                            info.intelligentTiering = Boolean.TRUE.equals(task.getResult());
                            source.setResult(info);
                            // Caching here means a caller that only waits on the task still finds
                            // the bucket in bucketTierInfos.
                            state.bucketTierInfos.put(bucket, info);
                            return null;
                        }
                    });

            return source.getTask();
        }
    }

    /**
     * Owns the shared state and the loader. It turns launch arguments into state and applies the
     * storage-class and default-selection rules to every posted result.
     */
    public static class UploadOptionsViewModel extends BaseViewModel<UploadOptionsState> {
        /**
         * Created in loadArguments. The fragment reads and changes it directly through
         * optionsViewModel.state.
         */
        public UploadOptionsState state;
        public EndpointInfoLoader loader;

        @Override
        public DataSource2<UploadOptionsState> createDataSource() {
            // Kept in a field so the fragment can call loader.fetchBucketInfo when the user picks
            // another endpoint.
            loader = new EndpointInfoLoader();
            return loader;
        }

        @Override
        public void observeDataSource() {
            // The loader's methods dereference loader.state, so it is given the argument-built
            // state before the data source is observed.
            loader.state = state;
            super.observeDataSource();
        }

        /**
         * Returns false when nothing is selected or when the selected bucket's tier info has not
         * been fetched yet.
         */
        private boolean isMultiAz(UploadOptionsState state) {
            if (state.selectedEndpoint != null) {
                BucketTierInfo tierInfo = state.bucketTierInfos.get(state.selectedEndpoint.bucket);
                return tierInfo != null ? tierInfo.multiAz : false;
            }
            return false;
        }

        /**
         * Copies the argument-derived fields from the view model's state into the posted data. It
         * defaults the selection to endpoint1 and resets MAZ_STANDARD to STANDARD when the
         * selected bucket is not known to be multi-AZ.
         */
        @Override
        protected Resource<UploadOptionsState> transformResult(
                Resource<UploadOptionsState> resource) {
            resource.data.isUrl = state.isUrl;
            resource.data.fileUri = state.fileUri;
            resource.data.fileName = state.fileName;
            resource.data.fileCount = state.fileCount;
            resource.data.uploadFilesSize = state.uploadFilesSize;
            resource.data.url = state.url;
            resource.data.endpoint1 = state.endpoint1;
            resource.data.endpoint2 = state.endpoint2;
            resource.data.endpoint3 = state.endpoint3;
            resource.data.selectedEndpoint = state.selectedEndpoint;
            // Fills in a selection whenever one is missing, provided endpoint1 exists.
            if (resource.data.selectedEndpoint == null && resource.data.endpoint1 != null) {
                resource.data.selectedEndpoint = resource.data.endpoint1;
            }

            ObjectUtils.pair(
                    resource.data.objectDetail.storageClass,
                    COSStorageClass.STANDARD.getStorageClass());
            // 多AZ存储类型只在多AZ存储桶可用，否则回退到标准存储
            if (resource.data.objectDetail.storageClass.equals(COSStorageClass.MAZ_STANDARD.getStorageClass())
                    && !isMultiAz(resource.data)) {
                // For example, MAZ_STANDARD chosen while the selected bucket's tier info is still
                // missing becomes STANDARD here. Only MAZ_STANDARD is checked, not the other MAZ
                // values.
                resource.data.objectDetail.storageClass = COSStorageClass.STANDARD.getStorageClass();
            }

            return resource;
        }

        /**
         * Reads the keys written by fileArgs and urlArgs. Endpoint keys that were left out come
         * back null, and the initial selection is endpoint1.
         */
        @Override
        public void loadArguments(Bundle arguments) {
            state = new UploadOptionsState();

            state.isUrl = arguments.getBoolean("isurl");
            if (state.isUrl) {
                state.url = arguments.getString("url");
            } else {
                state.fileUri = arguments.getString("fileUri");
                // The display name is looked up through the application context, so it is
                // available before the fragment has a view.
                state.fileName = state.fileUri == null ? null : UriUtils.getDisplayName(
                        CosApplication.getInstance(), Uri.parse(state.fileUri));
                // Defaults to 0 when the key is missing, which fileArgs never allows but a
                // hand-built Bundle might.
                state.fileCount = arguments.getInt("fileCount", 0);
                state.uploadFilesSize = arguments.getString("uploadFilesSize");
            }

            state.endpoint1 = arguments.getParcelable("browserEndpoint1");
            state.endpoint2 = arguments.getParcelable("browserEndpoint2");
            state.endpoint3 = arguments.getParcelable("browserEndpoint3");
            state.selectedEndpoint = state.endpoint1;

            // Starts with an empty cache, so the loader fetches tier info for every non-null
            // endpoint slot on first load.
            state.bucketTierInfos = new HashMap<>();
        }


        /**
         * Moves the chosen endpoint to the front of the three slots and keeps the other distinct
         * ones after it. With slots A,B,C, pushing B gives B,A,C, and pushing a new D gives D,A,B
         * with C dropped.
         */
        public void pushEndpoint(BrowserEndpoint endpoint) {
            LinkedList<BrowserEndpoint> q = new LinkedList<>();

            // q is read from its tail, so the pushed endpoint added first comes out first. Each
            // later addFirst puts an older slot nearer the head.
            q.addFirst(endpoint);
            if (state.endpoint1 != null && !endpoint.equals(state.endpoint1)) {
                q.addFirst(state.endpoint1);
            }
            if (state.endpoint2 != null && !endpoint.equals(state.endpoint2)) {
                q.addFirst(state.endpoint2);
            }
            if (state.endpoint3 != null && !endpoint.equals(state.endpoint3)) {
                q.addFirst(state.endpoint3);
            }

            // When q holds fewer than three entries, the remaining slots keep their earlier
            // values. For example, A,null,null after pushing A is still A,null,null.
            if (!q.isEmpty()) {
                state.endpoint1 = q.removeLast();
            }
            if (!q.isEmpty()) {
                state.endpoint2 = q.removeLast();
            }
            if (!q.isEmpty()) {
                state.endpoint3 = q.removeLast();
            }

            // Saves the reordered slots as the static recent list, skipping nulls, so the next
            // launch of this screen preselects them.
            UploadOptionsFragment.setRecentEndpoints(
                    CollectionUtils.listOfNonNull(
                            state.endpoint1,
                            state.endpoint2,
                            state.endpoint3
                    )
            );

            // Selection follows the pushed endpoint. Its tier info is loaded separately by
            // loadSelectedEndpointInfo, which openBrowser calls after this.
            state.selectedEndpoint = endpoint;
            postResult(Resource.success(state));
        }
    }

    /**
     * Feature flags for one bucket, both false until fetchBucketInfo fills them.
     */
    static class BucketTierInfo {
        public String name;
        public boolean multiAz;
        public boolean intelligentTiering;

        public BucketTierInfo(String name) {
            this.name = name;
        }
    }

    /**
     * Static recent list, most recent first and shared across every instance in the process. Only
     * its first three entries are read, by recentEndpointsArray.
     */
    protected static List<BrowserEndpoint> recentEndpoints;

    private UploadOptionsViewModel optionsViewModel;

    private SimpleToolbar toolbar;
    private Group fileInfoGroup;
    private ImageView thumbnailView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private EditText urlInput;

    private ItemChooseView endpoint1View;
    private ItemChooseView endpoint2View;
    private ItemChooseView endpoint3View;
    private View browseView;
    private TextView endpointHintView;

    private SideClickableItemView storageClassItem;
    private SelectDialogFragment<String> storageClassOptions;
    /**
     * True while a fetch started by loadSelectedEndpointInfo is pending. onStorageClassClick polls
     * it so the dialog does not open with choices for an unfetched bucket.
     */
    private boolean endpointLoading = false;

    private SideClickableItemView aclItem;
    private SelectDialogFragment<String> accessOptions;

    private SideClickableItemView encryptItem;
    private SelectDialogFragment<String> encryptOptions;

    private SideClickableItemView tagItem;
    private SideClickableItemView metaDataItem;
    private TextView saveButton;

    /**
     * 上传文件的界面参数
     *
     * @param uri   上传资源对应的uri
     * @param count 文件数量
     * @return 对应的Arguments Bundle
     */
    public static Bundle fileArgs(Uri uri,
                                  int count,
                                  long fileSize,
                                  BrowserEndpoint e1,
                                  BrowserEndpoint e2,
                                  BrowserEndpoint e3) {
        Bundle args = new Bundle();
        args.putBoolean("isurl", false);
        args.putString("fileUri", uri != null ? uri.toString() : null);
        args.putInt("fileCount", count);
        args.putString("uploadFilesSize", SizeUtils.formatFileSize(fileSize));

        if (e1 != null) {
            args.putParcelable("browserEndpoint1", e1);
        }
        if (e2 != null) {
            args.putParcelable("browserEndpoint2", e2);
        }
        if (e3 != null) {
            args.putParcelable("browserEndpoint3", e3);
        }

        return args;
    }

    /**
     * 添加URL上传
     *
     * @param url url链接
     * @return Arguments Bundle
     */
    public static Bundle urlArgs(String url, BrowserEndpoint e1, BrowserEndpoint e2, BrowserEndpoint e3) {
        Bundle args = new Bundle();
        args.putBoolean("isurl", true);
        args.putString("url", url);

        if (e1 != null) {
            args.putParcelable("browserEndpoint1", e1);
        }
        if (e2 != null) {
            args.putParcelable("browserEndpoint2", e2);
        }
        if (e3 != null) {
            args.putParcelable("browserEndpoint3", e3);
        }

        return args;
    }

    /**
     * Copies up to the first three recent endpoints into new objects, keeping region, bucket and
     * prefix, and leaves unfilled slots null. A list of two gives [copyA, copyB, null].
     */
    private static BrowserEndpoint[] recentEndpointsArray() {
        BrowserEndpoint[] array = new BrowserEndpoint[3];
        if (recentEndpoints != null) {
            for (int i = 0; i < recentEndpoints.size() && i < 3; ++i) {
                BrowserEndpoint e = recentEndpoints.get(i);
                array[i] = new BrowserEndpoint(e.region, e.bucket, e.prefix);
            }
        }
        return array;
    }

    /**
     * Selects slot 1, then refreshes or fetches its bucket's storage classes, then reposts so the
     * check marks move.
     */
    @SuppressWarnings("unchecked")
    private void onEndpoint1Click(View v) {
        optionsViewModel.state.selectedEndpoint = optionsViewModel.state.endpoint1;
        loadSelectedEndpointInfo();
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    @SuppressWarnings("unchecked")
    private void onEndpoint2Click(View v) {
        optionsViewModel.state.selectedEndpoint = optionsViewModel.state.endpoint2;
        loadSelectedEndpointInfo();
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    @SuppressWarnings("unchecked")
    private void onEndpoint3Click(View v) {
        optionsViewModel.state.selectedEndpoint = optionsViewModel.state.endpoint3;
        loadSelectedEndpointInfo();
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    /**
     * A null slot is never shown as checked. Endpoints are compared with equals, not by identity.
     */
    boolean isSelectedEndpoint(BrowserEndpoint endpoint) {
        return endpoint != null && endpoint.equals(optionsViewModel.state.selectedEndpoint);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Keeps the concrete view model type so handlers can reach its state and loader without
        // casting.
        optionsViewModel = new UploadOptionsViewModel();
        return optionsViewModel;
    }

    @Override
    protected void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        fileInfoGroup = view.findViewById(R.id.fileInfoGroup);
        thumbnailView = view.findViewById(R.id.thumbnail);
        fileNameView = view.findViewById(R.id.fileName);
        fileSizeView = view.findViewById(R.id.fileSize);
        urlInput = view.findViewById(R.id.urlInput);

        endpoint1View = view.findViewById(R.id.endpoint1);
        endpoint2View = view.findViewById(R.id.endpoint2);
        endpoint3View = view.findViewById(R.id.endpoint3);
        browseView = view.findViewById(R.id.browseFolder);
        endpointHintView = view.findViewById(R.id.endpointHint);

        storageClassItem = view.findViewById(R.id.storageClassItem);
        aclItem = view.findViewById(R.id.aclItem);
        encryptItem = view.findViewById(R.id.encryptItem);

        tagItem = view.findViewById(R.id.tagItem);
        metaDataItem = view.findViewById(R.id.metaDataItem);

        saveButton = view.findViewById(R.id.saveButton);

        toolbar = view.findViewById(R.id.toolbar);
        CheckItemView itemView = view.findViewById(R.id.checkItem);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        storageClassItem.setOnClickListener(this::onStorageClassClick);
        aclItem.setOnClickListener(this::onAclClick);
        encryptItem.setOnClickListener(this::onEncryptClick);

        tagItem.setOnClickListener(this::onTagClick);
        metaDataItem.setOnClickListener(this::onMetaDataClick);

        toolbar.setOnActionClickListener(this::onToolbarAction);

        endpointHintView.setText(
                optionsViewModel.state.selectedEndpoint == null ?
                        getResources().getString(R.string.selectEndpointLabel) :
                        getResources().getString(R.string.changeEndpointLabel)
        );

        saveButton.setTextColor(
                optionsViewModel.state.selectedEndpoint == null ?
                        getResources().getColor(R.color.textDisabled) :
                        getResources().getColor(R.color.textPrimary)
        );

        saveButton.setOnClickListener(this::onSaveClick);
        browseView.setOnClickListener(this::onBrowseClick);
        endpoint1View.setOnClickListener(this::onEndpoint1Click);
        endpoint2View.setOnClickListener(this::onEndpoint2Click);
        endpoint3View.setOnClickListener(this::onEndpoint3Click);

        // Runs before initOptionLists. If tier info is already cached, the storage-class choices
        // are rebuilt immediately and a fallback class may be posted.
        loadSelectedEndpointInfo();
        initOptionLists();
    }

    /**
     * Errors from the data source leave the screen as it is.
     */
    @Override
    protected void showError(String error) {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(UploadOptionsState data, Object extra) {
        if (data.isUrl) {
            // The input is prefilled only when a URL was passed, so an empty url leaves whatever
            // the field holds.
            if (!TextUtils.isEmpty(data.url)) {
                urlInput.setText(data.url);
            }

            fileInfoGroup.setVisibility(View.GONE);
            urlInput.setVisibility(View.VISIBLE);
        } else {
            // One file shows its plain name. Three files pass the first file's name and 3 into
            // fileCountFormat.
            fileNameView.setText(data.fileCount == 1 ? data.fileName :
                    getResources().getString(R.string.fileCountFormat, data.fileName, data.fileCount));
            fileSizeView.setText(getResources().getString(R.string.fileSizeFormat, data.uploadFilesSize));

            if (data.fileUri != null) {
                FileIconUtils.showFileIcon(thumbnailView, Uri.parse(data.fileUri));
            }

            fileInfoGroup.setVisibility(View.VISIBLE);
            urlInput.setVisibility(View.GONE);
        }

        // Each slot row is shown only for a non-null endpoint. Its text is region/bucket and its
        // check follows isSelectedEndpoint.
        ViewUtils.setVisible(endpoint1View, optionsViewModel.state.endpoint1 != null);
        endpoint1View.setContent(formatEndpoint(optionsViewModel.state.endpoint1));
        endpoint1View.setChecked(isSelectedEndpoint(optionsViewModel.state.endpoint1));

        ViewUtils.setVisible(endpoint2View, optionsViewModel.state.endpoint2 != null);
        endpoint2View.setContent(formatEndpoint(optionsViewModel.state.endpoint2));
        endpoint2View.setChecked(isSelectedEndpoint(optionsViewModel.state.endpoint2));

        ViewUtils.setVisible(endpoint3View, optionsViewModel.state.endpoint3 != null);
        endpoint3View.setContent(formatEndpoint(optionsViewModel.state.endpoint3));
        endpoint3View.setChecked(isSelectedEndpoint(optionsViewModel.state.endpoint3));

        storageClassItem.setRightText(CosTypeLabels.getStorageClassLabel(
                CosApplication.getInstance().getDefaultResources(),
                optionsViewModel.state.objectDetail.storageClass));
        // Metadata and tags are shown only as entry counts through countFormat.
        metaDataItem.setRightText(CosApplication.getInstance().getString(R.string.countFormat,
                optionsViewModel.state.objectDetail.metaData.size()));
        aclItem.setRightText(CosTypeLabels.getAclLabel(
                CosApplication.getInstance().getDefaultResources(),
                optionsViewModel.state.objectDetail.globalAcl));
        encryptItem.setRightText(CosTypeLabels.getSseLabel(
                CosApplication.getInstance().getDefaultResources(),
                optionsViewModel.state.objectDetail.serverEncrypt));

        tagItem.setRightText(CosApplication.getInstance().getString(R.string.countFormat,
                optionsViewModel.state.objectDetail.tags.size()));

        // Save looks disabled until an endpoint is selected, although it stays clickable and
        // onSaveClick shows a toast.
        saveButton.setTextColor(
                optionsViewModel.state.selectedEndpoint == null ?
                        getResources().getColor(R.color.buttonTextDisabled) :
                        getResources().getColor(R.color.buttonTextEnabled)
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_options;
    }

    /**
     * Formats as region/bucket without the prefix, so region r and bucket b give "r/b". A null
     * endpoint gives an empty string.
     */
    private String formatEndpoint(BrowserEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }
        return String.format("%s/%s", endpoint.getRegion(), endpoint.getBucket());
    }

    private void onToolbarAction() {
        cancelAndFinish();
    }

    /**
     * Checks for a selected endpoint and, in URL mode, a valid URL, with a toast for each failure
     * before finishing.
     */
    private void onSaveClick(View view) {
        if (optionsViewModel.state.selectedEndpoint == null) {
            CosApplication.getInstance().showToast(R.string.selectEndpointFirst);
            return;
        }

        if (optionsViewModel.state.isUrl) {
            String url = urlInput.getText().toString();
            if (!UrlUtil.isUrl(url)) {
                CosApplication.getInstance().showToast(R.string.urlInvalidTip);
                return;
            }
        }

        finishWithResult(optionsViewModel.state.isUrl);
    }

    private void cancelAndFinish() {
        Activity activity = getActivity();
        // A cancelled result makes the launcher callback in startFromActivity skip the upload,
        // since it acts only on RESULT_OK.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Repeats the save checks without toasts. It returns the selected endpoint and objectDetail,
     * plus the text from the URL input in URL mode.
     */
    private void finishWithResult(boolean isUrl) {
        if (optionsViewModel.state.selectedEndpoint == null) {
            return;
        }
        if (isUrl) {
            String url = urlInput.getText().toString();
            if (!UrlUtil.isUrl(url)) {
                return;
            }
        }

        Activity activity = getActivity();
        Intent intent = new Intent();
        intent.putExtra("endpoint", optionsViewModel.state.selectedEndpoint);
        // Read back with getSerializableExtra in startFromActivity, so objectDetail travels as a
        // Serializable extra.
        intent.putExtra("objectDetail", optionsViewModel.state.objectDetail);

        if (isUrl) {
            String url = urlInput.getText().toString();
            intent.putExtra("url", url);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void onBrowseClick(View view) {
        openBrowser();
    }

    /**
     * Opens the metadata list editor with the current entries under "content". Request code 20001
     * routes its result to setMetaData in onActivityResult.
     */
    private void openMetaDataEditor() {
        Bundle args = new Bundle();
        args.putString("title", CosApplication.getInstance().getString(R.string.metaDataTitle));
        args.putParcelableArrayList("content", buildMetaDataList());
        args.putString("emptyListTip", getResources().getString(R.string.metaDataEmptyTip));
        FragmentContainerActivity.startFromFragmentWithArgs(this, KeyValueListFragment.class, null, args, 20001);
    }

    /**
     * Opens the tag editor with the current tags. Request code 20000 routes its result to setTags.
     */
    private void openTagEditor() {
        Bundle args = new Bundle();
        args.putString("title", CosApplication.getInstance().getString(R.string.tagTitle));
        args.putParcelableArrayList("content", buildTagList());
        args.putString("emptyListTip", getResources().getString(R.string.tagEmptyTip));
        FragmentContainerActivity.startFromFragmentWithArgs(this, ListObjectTagFragment.class, null, args, 20000);
    }

    /**
     * The order of entries follows the map's iteration order, not the order in which tags were
     * added.
     */
    private ArrayList<ListObjectTagFragment.ObjectTag> buildTagList() {
        ArrayList<ListObjectTagFragment.ObjectTag> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : optionsViewModel.state.objectDetail.tags.entrySet()) {
            list.add(new ListObjectTagFragment.ObjectTag(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    private ArrayList<KeyValueListFragment.KeyValueItem> buildMetaDataList() {
        ArrayList<KeyValueListFragment.KeyValueItem> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : optionsViewModel.state.objectDetail.metaData.entrySet()) {
            list.add(new KeyValueListFragment.KeyValueItem(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Moves the endpoint to the front of the static list and removes equal entries and nulls, with
     * no length cap. [B, A, null] plus A becomes [A, B].
     */
    public static void addRecentEndpoint(BrowserEndpoint endpoint) {
        if (endpoint == null) {
            return;
        }
        if (recentEndpoints == null) {
            recentEndpoints = new LinkedList<>();
        }
        LinkedList<BrowserEndpoint> q = new LinkedList<>();
        q.addLast(endpoint);
        for (BrowserEndpoint e : recentEndpoints) {
            if (e == null || e.equals(endpoint)) {
                continue;
            }
            q.addLast(e);
        }
        recentEndpoints = q;
    }

    /**
     * Stores the given list reference as the recent list. pushEndpoint passes a list built by
     * CollectionUtils.listOfNonNull.
     */
    public static void setRecentEndpoints(List<BrowserEndpoint> endpoints) {
        recentEndpoints = endpoints;
    }

    /**
     * When the selected bucket is cached, it rebuilds the storage-class choices at once. Otherwise
     * it sets endpointLoading, fetches, stores the result and rebuilds on the UI thread.
     */
    private void loadSelectedEndpointInfo() {
        // The endpoint is captured at call time, and that bucket is the one rebuilt when the fetch
        // completes.
        final BrowserEndpoint selectedEndpoint = optionsViewModel.state.selectedEndpoint;
        if (selectedEndpoint != null) {
            BucketTierInfo tierInfo = optionsViewModel.state.bucketTierInfos.get(selectedEndpoint.bucket);
            if (tierInfo == null) {
                endpointLoading = true;
                optionsViewModel.loader.fetchBucketInfo(selectedEndpoint.region, selectedEndpoint.bucket)
                        .continueWithTask(new Continuation<BucketTierInfo, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<BucketTierInfo> task) throws Exception {
                                BucketTierInfo tierInfo = task.getResult();
                                optionsViewModel.state.bucketTierInfos.put(tierInfo.name, tierInfo);

                                updateStorageClassOptions(selectedEndpoint.bucket);

                                endpointLoading = false;
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            } else {
                updateStorageClassOptions(selectedEndpoint.bucket);
            }
        }
    }

    /**
     * Multi-AZ buckets get MAZ_STANDARD and MAZ_STANDARD_IA, plus MAZ_INTELLIGENT_TIERING with
     * tiering. Other buckets get STANDARD, STANDARD_IA and ARCHIVE, plus DEEP_ARCHIVE unless the
     * region disables it, plus INTELLIGENT_TIERING with tiering. A current class outside the new
     * list is replaced by its first entry.
     */
    private void updateStorageClassOptions(String bucket) {
        BucketTierInfo tierInfo = optionsViewModel.state.bucketTierInfos.get(bucket);
        // Without cached tier info, the current choices and storage class are left untouched.
        if (tierInfo == null) {
            return;
        }

        List<SelectDialogFragment.SelectItem<String>> classOptions = new LinkedList<>();
        Resources res = CosApplication.getInstance().getDefaultResources();
        if (tierInfo.multiAz) {
            classOptions.add(new SelectDialogFragment.SelectItem(
                    res.getString(R.string.mazStandardTitle),
                    res.getString(R.string.mazStandardDesc),
                    "", false, "MAZ_STANDARD"));
            classOptions.add(new SelectDialogFragment.SelectItem(
                    res.getString(R.string.mazStandardIaTitle),
                    res.getString(R.string.mazStandardIaDesc),
                    "", false, "MAZ_STANDARD_IA"));

            if (tierInfo.intelligentTiering) {
                classOptions.add(new SelectDialogFragment.SelectItem(
                        res.getString(R.string.mazIntelligentTitle),
                        res.getString(R.string.intelligentTieringDesc),
                        "", false, "MAZ_INTELLIGENT_TIERING"));
            }
        } else {
            classOptions.add(new SelectDialogFragment.SelectItem(
                    res.getString(R.string.standardTitle),
                    res.getString(R.string.standardDesc),
                    "", false, "STANDARD"));

            classOptions.add(new SelectDialogFragment.SelectItem(
                    res.getString(R.string.standardIaTitle),
                    res.getString(R.string.standardIaDesc),
                    "", false, "STANDARD_IA"));

            classOptions.add(new SelectDialogFragment.SelectItem(
                    res.getString(R.string.archiveTitle),
                    res.getString(R.string.archiveDesc),
                    "", false, "ARCHIVE"));

            final BrowserEndpoint endpoint = optionsViewModel.state.selectedEndpoint;
            if (endpoint != null) {
                final String region = endpoint.region;
                final Region regionInfo = RegionsManager.getInstance().getRegionByName(region);
                // A region that RegionsManager does not know still gets DEEP_ARCHIVE. Only a known
                // region with disableDeepCAS set removes it.
                if (regionInfo == null || !regionInfo.disableDeepCAS) {
                    classOptions.add(new SelectDialogFragment.SelectItem(
                            res.getString(R.string.deepArchiveTitle),
                            res.getString(R.string.deepArchiveDesc),
                            "", false, "DEEP_ARCHIVE"));
                }
            }

            if (tierInfo.intelligentTiering) {
                classOptions.add(new SelectDialogFragment.SelectItem(
                        res.getString(R.string.intelligentTieringTitle),
                        res.getString(R.string.intelligentTieringDesc),
                        "", false, "INTELLIGENT_TIERING"));
            }
        }

        // Updates the existing list in place rather than replacing the reference held in state.
        optionsViewModel.state.storageClassChoices.clear();
        optionsViewModel.state.storageClassChoices.addAll(classOptions);


        boolean inOptions = false;
        for (SelectDialogFragment.SelectItem<String> item : optionsViewModel.state.storageClassChoices) {
            if (optionsViewModel.state.objectDetail.storageClass.equals(item.value)) {
                inOptions = true;
                break;
            }
        }
        // For example, STANDARD on a multi-AZ bucket is not offered, so it is switched to
        // MAZ_STANDARD through setStorageClass, which also reposts.
        if (!inOptions) {
            List<SelectDialogFragment.SelectItem<String>> choices = optionsViewModel.state.storageClassChoices;
            if (choices != null && choices.size() > 0) {
                setStorageClass(optionsViewModel.state.storageClassChoices.get(0).value);
            }
        }
    }

    /**
     * Creates the three selection dialogs. Each item's value is the string stored in
     * COSObjectDetail, and each callback writes through a setter that reposts state.
     */
    private void initOptionLists() {
        Resources res = CosApplication.getInstance().getDefaultResources();
        storageClassOptions = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> storageClassList = new LinkedList<>();
        storageClassList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.standardTitle),
                res.getString(R.string.standardDesc),
                "", false, "STANDARD"));

        storageClassList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.standardIaTitle),
                res.getString(R.string.standardIaDesc),
                "", false, "STANDARD_IA"));

        storageClassList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.archiveTitle),
                res.getString(R.string.archiveDesc),
                "", false, "ARCHIVE"));

        storageClassList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.deepArchiveTitle),
                res.getString(R.string.deepArchiveDesc),
                "", false, "DEEP_ARCHIVE"));

        // This fixed four-item list is replaced by storageClassChoices every time
        // onStorageClassClick opens the dialog.
        storageClassOptions.setItems(storageClassList);
        storageClassOptions.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int position, String value) {
                setStorageClass(value);
            }

            @Override
            public void onCancel2() {

            }
        });

        accessOptions = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> aclList = new LinkedList<>();
        aclList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.defaultAclTitle),
                res.getString(ResourceIds.defaultAclText),
                "",
                false,
                "default"));
        aclList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.privateAclTitle),
                res.getString(ResourceIds.privateAclText),
                "",
                false,
                "private"));
        aclList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.publicReadAclTitle),
                res.getString(ResourceIds.publicReadAclText),
                "",
                false,
                "public-read"));
        accessOptions.setItems(aclList);
        accessOptions.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int position, String value) {
                setGlobalAcl(value);
            }

            @Override
            public void onCancel2() {

            }
        });

        encryptOptions = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> encryptList = new LinkedList<>();
        encryptList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.noEncryptionTitle),
                "",
                "",
                false,
                "none"));
        encryptList.add(new SelectDialogFragment.SelectItem(
                res.getString(R.string.sseCosTitle),
                res.getString(R.string.sseCosDesc),
                "",
                false,
                "sse-cos"));
        encryptOptions.setItems(encryptList);
        encryptOptions.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int position, String value) {
                setServerEncrypt(value);
            }

            @Override
            public void onCancel2() {

            }
        });
    }

    /**
     * Requires a selected endpoint. While its tier info is loading, it rechecks every 100 ms and
     * opens the dialog once loading ends, so the choices match the fetched bucket.
     */
    private void onStorageClassClick(View v) {
        UploadOptionsState state = optionsViewModel.state;
        if (state.selectedEndpoint == null) {
            CosApplication.getInstance().showToast(R.string.selectEndpointFirst);
            return;
        }

        if (endpointLoading) {
            // 加入延迟检查队列
            storageClassItem.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (endpointLoading) {
                        storageClassItem.postDelayed(this, 100);
                    } else {
                        // isAdded stops the delayed callback from showing a dialog once the
                        // fragment has left its activity.
                        if (UploadOptionsFragment.this != null &&
                                UploadOptionsFragment.this.isAdded()) {
                            storageClassOptions.setItems(optionsViewModel.state.storageClassChoices);
                            storageClassOptions.selectValue(optionsViewModel.state.objectDetail.storageClass);
                            DialogFragmentUtils.show(getFragmentManager(), "storageClassOptionsFragment", storageClassOptions);
                        }
                    }
                }
            }, 100);
        } else {
            // The choices are reloaded and the current class preselected on each opening, because
            // the selected bucket may have changed.
            storageClassOptions.setItems(state.storageClassChoices);
            storageClassOptions.selectValue(optionsViewModel.state.objectDetail.storageClass);
            DialogFragmentUtils.show(getFragmentManager(), "storageClassOptionsFragment", storageClassOptions);
        }
    }

    private void onAclClick(View v) {
        // Preselects the current ACL value so the dialog opens on the existing choice.
        accessOptions.selectValue(optionsViewModel.state.objectDetail.globalAcl);
        DialogFragmentUtils.show(getFragmentManager(), "vItemAccessAuthority", accessOptions);
    }

    private void onEncryptClick(View v) {
        encryptOptions.selectValue(optionsViewModel.state.objectDetail.serverEncrypt);
        DialogFragmentUtils.show(getFragmentManager(), "serverEncryptOptionsFragment", encryptOptions);
    }

    private void onTagClick(View v) {
        openTagEditor();
    }

    private void onMetaDataClick(View v) {
        openMetaDataEditor();
    }

    /**
     * Each setter below changes the shared objectDetail and reposts the state. A MAZ_STANDARD
     * choice can still be reset by transformResult.
     */
    private void setStorageClass(String storageClass) {
        optionsViewModel.state.objectDetail.storageClass = storageClass;
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    private void setGlobalAcl(String globalAcl) {
        optionsViewModel.state.objectDetail.globalAcl = globalAcl;
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    private void setServerEncrypt(String serverEncrypt) {
        optionsViewModel.state.objectDetail.serverEncrypt = serverEncrypt;
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    /**
     * Rebuilds the tag map from the edited list. If a key repeats, the later entry's value wins.
     */
    private void setTags(List<ListObjectTagFragment.ObjectTag> tagList) {
        Map<String, String> map = new HashMap<>();
        for (ListObjectTagFragment.ObjectTag oTag: tagList) {
            map.put(oTag.key, oTag.value);
        }
        optionsViewModel.state.objectDetail.tags = map;
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    /**
     * Same as setTags, but for metadata. Repeated keys keep the last value.
     */
    private void setMetaData(List<KeyValueListFragment.KeyValueItem> metaDataList) {
        Map<String, String> map = new HashMap<>();
        for (KeyValueListFragment.KeyValueItem item: metaDataList) {
            map.put(item.key, item.value);
        }
        optionsViewModel.state.objectDetail.metaData = map;
        optionsViewModel.postResult(Resource.success(optionsViewModel.state));
    }

    /**
     * Starts the folder browser at the current region, bucket and prefix when one is selected. A
     * returned endpoint is read as JSON under "browserEndpoint", pushed to the front of the slots
     * and then loaded.
     */
    private void openBrowser() {
        BrowserEndpoint current = optionsViewModel.state.selectedEndpoint;
        Bundle args = new Bundle();
        if (current != null) {
            args.putString("chooseRegion", current.region);
            args.putString("chooseBucket", current.bucket);
            args.putString("choosePrefix", current.prefix);
        }
        startActivityWithArgs(
                BrowserFolderActivity.class,
                args,
                new NavigationResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            BrowserEndpoint e = new Gson().fromJson(data.getStringExtra("browserEndpoint"),
                                    BrowserEndpoint.class);
                            if (e != null) {
                                optionsViewModel.pushEndpoint(e);
                                // Runs after pushEndpoint so that selectedEndpoint already names
                                // the new bucket when tier info is looked up.
                                loadSelectedEndpointInfo();
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ListObjectTagFragment.ObjectTag> tagsList =
                        data.getParcelableArrayListExtra("content");
                if (tagsList != null) {
                    setTags(tagsList);
                }
            }
        } else if (requestCode == 20001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<KeyValueListFragment.KeyValueItem> itemsList =
                        data.getParcelableArrayListExtra("content");
                if (itemsList != null) {
                    setMetaData(itemsList);
                }
            }
        }
    }

    /**
     * The total size covers all uris, but only the first uri is shown. All of them go to
     * upload once the screen returns both an endpoint and an objectDetail. Recent endpoints
     * are read only when uris are present.
     */
    public static void startFromActivity(Activity activity, List<Uri> uris, FragmentLauncher fragmentLauncher) {
        Uri fileUri = null;
        int fileCount = 0;
        long fileSize = 0L;
        // With no uris, every endpoint stays null and the file fields stay empty, so the screen
        // opens with nothing selected.
        BrowserEndpoint[] endpoints = new BrowserEndpoint[3];
        if (uris != null && !uris.isEmpty()) {
            fileUri = uris.get(0);
            fileCount = uris.size();
            fileSize = FileSizeUtils.totalSize(activity, uris);
            endpoints = recentEndpointsArray();
        }

        UploadOptionsFragment fragment = new UploadOptionsFragment();
        fragment.setArguments(UploadOptionsFragment.fileArgs(
                fileUri, fileCount, fileSize, endpoints[0], endpoints[1], endpoints[2]
        ));
        // The callback keeps the original uris list and starts the upload through the repository
        // only when both returned extras are present.
        fragmentLauncher.launchFragment(
                activity,
                fragment,
                new NavigationResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                BrowserEndpoint destEndpoint =
                                        (BrowserEndpoint) data.getParcelableExtra("endpoint");
                                COSObjectDetail objectDetail =
                                        (COSObjectDetail) data.getSerializableExtra("objectDetail");
                                if (destEndpoint != null && objectDetail != null) {
                                    AppComponentHolder.get().getRepository()
                                            .upload(destEndpoint, uris, objectDetail);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * URL mode always preloads the recent endpoints, and the caller's callback handles the result
     * itself.
     */
    public static void startFromUrl(BaseFragment fragment, String url, NavigationResultCallback callback) {
        BrowserEndpoint[] e = recentEndpointsArray();
        SingleFragmentActivity.startFragmentForResult(fragment, new UploadOptionsFragment(), urlArgs(url, e[0], e[1], e[2]), callback);
    }

    /**
     * Builds the same file arguments as startFromActivity, but hands the result to the caller's
     * callback instead of starting an upload here.
     */
    public static void startFromFragment(BaseFragment fragment, List<Uri> uris, NavigationResultCallback callback) {
        Uri fileUri = null;
        int fileCount = 0;
        long fileSize = 0L;
        BrowserEndpoint[] endpoints = new BrowserEndpoint[3];
        if (uris != null && !uris.isEmpty()) {
            fileUri = uris.get(0);
            fileCount = uris.size();
            fileSize = FileSizeUtils.totalSize(fragment.getContext(), uris);
            endpoints = recentEndpointsArray();
        }

        SingleFragmentActivity.startFragmentForResult(fragment, new UploadOptionsFragment(), fileArgs(fileUri, fileCount, fileSize, endpoints[0], endpoints[1], endpoints[2]), callback);
    }
}
