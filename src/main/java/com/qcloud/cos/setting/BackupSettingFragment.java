/*
 * Lets the user edit album backup settings (photos, videos, the Wi-Fi-only flag, intelligent
 * tiering, and the target region and bucket) and then save them. BackupViewModel loads the stored
 * BackupConfig2 into one mutable PageState, checks on a background executor that the stored bucket
 * still exists, and publishes Resource updates through LiveData. BackupPresenter adjusts each
 * successful result in transformResult, filling in a bucket name and turning off unsupported
 * tiering, and exposes the actions the fragment's listeners call. Every toggle and the region
 * picker change that same PageState in place and post it again, and the fragment re-renders from
 * it. Saving creates the bucket if needed, may enable tiering, stores the config, applies it to
 * the backup session and posts an error with the message "exit", which showError turns into
 * finishing the activity.
 */
package com.qcloud.cos.setting;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.framework.BaseFragment;
import com.qcloud.cos.base.ui.framework.BaseViewModel;
import com.qcloud.cos.base.ui.framework.DataSource2;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.framework.UiModel;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.button.SimpleToggleButton;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;

import app.bucket.ComponentHolder;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.backup.session.BackupManager;
import app.backup.session.model.BackupController;
import app.bucket.backup.BackupConfig2;
import app.track.event.TrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The fragment is typed on PageState, so onDataLoaded receives the model after
 * BackupPresenter.transformResult has adjusted it.
 */
public class BackupSettingFragment extends BaseFragment<BackupSettingFragment.PageState> {

    private View optionsContainer, bottomBar, intelligentTieringRow, regionRow;
    private SimpleToggleButton photoToggle, videoToggle, autoBackupToggle, intelligentTieringToggle;
    private TextView bucketPathText, regionText;
    private SimpleToolbar toolbar;
    private WheelPickerDialog regionPicker;
    /**
     * Assigned in createViewModel and read by every listener and by applyToolbarColor, so it is
     * null until createViewModel has run.
     */
    private BackupPresenter presenter;

    /**
     * Holds exactly one BackupConfig2. The setters and transformResult change this object in place
     * rather than replacing it, so each posted Resource carries the same instance.
     */
    static class PageState implements UiModel {
        public BackupConfig2 settings;

        public PageState(BackupConfig2 settings) {
            this.settings = settings;
        }

        /**
         * The parameters arrive in a different order from the BackupConfig2 constructor;
         * getResultLiveData passes the stored onlyWifi value in the autoBackup position.
         */
        public static PageState create(String region, String bucket, String prefix, boolean backupPhoto,
                boolean backupVideo, final boolean autoBackup, boolean intelligentTiering) {
            BackupConfig2 settings = new BackupConfig2(backupPhoto, backupVideo, autoBackup,
                    intelligentTiering, region, bucket, prefix);
            return new PageState(settings);
        }
    }

    static class BackupPresenter extends BaseViewModel<PageState> {

        /**
         * Created in createDataSource; every delegating method below reads viewModel.state, which
         * stays null until getResultLiveData has run.
         */
        private BackupViewModel viewModel;

        @Override
        public void loadArguments(Bundle bundle) {
        }

        @Override
        public DataSource2<PageState> createDataSource() {
            viewModel = new BackupViewModel();
            return viewModel;
        }

        /**
         * Only SUCCESS results are changed, and their settings object is edited in place before
         * being passed on.
         */
        @Override
        protected Resource<PageState> transformResult(Resource<PageState> resource) {
            if (resource.status == Resource.ResourceStatus.SUCCESS) {
                PageState pageState = resource.data;
                BackupConfig2 settings = pageState.settings;
                if (settings != null) {
                    // A region without a bucket arises after the region picker clears the bucket;
                    // the generated name is "from-phone-" plus today's date as yyyyMMdd plus the
                    // account ID, and the prefix becomes empty.
                    if (!TextUtils.isEmpty(settings.region) && TextUtils.isEmpty(settings.bucket)) {
                        AccountInfo account = CurrentAccount.getInstance().getAccount();
                        if (account == null) {
                            // With no signed-in account there is no ID for the name, so the "exit"
                            // message makes showError close the page.
                            return Resource.error("exit", null);
                        }
                        // 自动生成Bucket名称
                        settings.bucket = String.format("from-phone-%s-%s", DateUtils.formatWithPattern(
                                System.currentTimeMillis(), "yyyyMMdd"), account.getAccountId());
                        settings.prefix = "";
                    }
                    // Tiering is supported only for a non-empty region that RegionsManager knows
                    // and that does not have disableIntelligentTiering set.
                    boolean supportIntelligentStorage = !TextUtils.isEmpty(settings.region)
                            && RegionsManager.getInstance().getRegionByName(settings.region) != null
                            && !RegionsManager.getInstance().getRegionByName(settings.region).disableIntelligentTiering;
                    // The &= keeps the user's choice only where tiering is supported: true with an
                    // unsupported region becomes false, and false stays false whatever the region.
                    settings.intelligentStorage &= supportIntelligentStorage;
                }
            }
            return resource;
        }

        public void startBackup() {
            // Passes the live settings object; the view model validates it and skips saving when
            // it equals the stored config.
            viewModel.startBackup(viewModel.state.settings);
        }

        public boolean hasChanges() {
            BackupConfig2 origin = ComponentHolder.getInstance().getConfigStore().getConfig();
            BackupConfig2 current = viewModel.state.settings;
            // Relies on BackupConfig2.equals; the toolbar colour uses the result to show whether
            // there is anything to save.
            return !origin.equals(current);
        }

        public boolean needsStoragePermission() {
            BackupConfig2 current = viewModel.state.settings;
            BackupConfig2 origin = ComponentHolder.getInstance().getConfigStore().getConfig();
            // Asks only when a media type goes from off in the stored config to on now. For
            // example, stored photo=true, video=false and current video=true gives true; turning
            // types off never needs permission.
            return (!origin.photo && current.photo) || (!origin.video && current.video);
        }

        public boolean isBucketMissing() {
            return viewModel.isBucketMissing();
        }

        public boolean isConfigValid() {
            BackupConfig2 config = viewModel.state.settings;
            return config != null && config.isValid();
        }

        public void setAutoBackup(boolean b) {
            viewModel.setAutoBackup(b);
        }

        public void setPhotoEnabled(boolean b) {
            viewModel.setPhotoEnabled(b);
        }

        public void setBucketName(String bucketName) {
            // The picker passes a region name here. It becomes the region, and the bucket and
            // prefix are cleared to "", which is the case transformResult fills with a generated
            // bucket name.
            viewModel.setBucket(bucketName, "", "");
        }

        public void setVideoEnabled(boolean b) {
            viewModel.setVideoEnabled(b);
        }

        public void setIntelligentTiering(boolean b) {
            viewModel.setIntelligentTiering(b);
        }
    }

    /**
     * Owns the single PageState and the LiveData the fragment observes; both setters and the save
     * chain post through liveState.
     */
    static class BackupViewModel extends DataSource2<PageState> {

        private MutableLiveData<Resource<PageState>> liveState;
        private PageState state;
        /**
         * Computed only while loading, so later setBucket calls leave it unchanged; it decides
         * whether the region picker can open.
         */
        private boolean bucketMissing;

        public BackupViewModel() {
            bucketMissing = false;
            liveState = new MutableLiveData<>();
        }

        @Override
        public LiveData<Resource<PageState>> getResultLiveData() {
            // Each call rebuilds state from the stored config, discarding any unsaved edits held
            // in the previous PageState.
            BackupConfig2 config = ComponentHolder.getInstance().getConfigStore().getConfig();
            state = PageState.create(config.region, config.bucket, config.prefix, config.photo, config.video, config.onlyWifi,
                    config.intelligentStorage);
            // With both region and bucket stored, existence is checked remotely, and a loading
            // Resource is posted first so the page can show progress.
            if (PathUtils.allNotEmpty(new String[]{state.settings.region, state.settings.bucket})) {
                liveState.postValue(Resource.loading(null));
                bolts.Task.call(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // If the bucket is gone, region, bucket and prefix are all cleared, so the
                        // page shows no bucket and the region picker becomes available.
                        boolean exist = ComponentHolder.getInstance().getServiceFactory()
                                .getService(state.settings.region, false).doesBucketExist(state.settings.bucket);
                        if (!exist) {
                            // 设置为空配置
                            clearBucketConfig();
                        }
                        return null;
                    }
                }, CosApplication.getInstance().getExecutors().getBackgroundExecutor())
                        .continueWith(new bolts.Continuation<Void, Void>() {
                            @Override
                            public Void then(bolts.Task<Void> task) throws Exception {
                                bucketMissing = TextUtils.isEmpty(state.settings.bucket)
                                || TextUtils.isEmpty(state.settings.region);
                                liveState.postValue(Resource.success(state));
                                return null;
                            }
                        }, CosApplication.getInstance().getExecutors().mainThread());
            } else {
                // Here at least one of region and bucket is empty. Clearing all three drops a
                // partial config, such as a region without a bucket, so bucketMissing is always
                // true on this path.
                clearBucketConfig();
                bucketMissing = TextUtils.isEmpty(state.settings.bucket)
                || TextUtils.isEmpty(state.settings.region);
                liveState.postValue(Resource.success(state));
            }
            return liveState;
        }

        public void startBackup(final BackupConfig2 config) {
            // An invalid config shows a toast and posts nothing, so the page stays on its last
            // state.
            if (config == null || !config.isValid()) {
                CosApplication.getInstance().showToast(R.string.invalid_backup_config);
                return;
            }
            // Saving unchanged settings does nothing: no request, no save, and the page is not
            // closed.
            if (config.equals(ComponentHolder.getInstance().getConfigStore().getConfig())) {
                // 配置无变更
                return;
            }
            liveState.postValue(Resource.loading(state));
            // Posts loading with the current state, then runs bucket creation, optional tiering,
            // and saving in that order.
            createBucketIfNeeded(config, ComponentHolder.getInstance().getCosApi());
        }

        private void createBucketIfNeeded(final BackupConfig2 config, final COSApi api) {
            final LiveData<ValueFactory<Boolean>> data = api.createBucketIfNotExist(config.region, config.bucket);
            // observeForever is used because there is no lifecycle owner here. Removing the
            // observer at once means only the first emission is handled.
            data.observeForever(new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> valueFactory) {
                    data.removeObserver(this);
                    // A Wrapper means the bucket exists or was created; any other value is treated
                    // as a StringValue error message and shown as a toast.
                    if (valueFactory instanceof Wrapper) {
                        if (config.intelligentStorage) {
                            enableIntelligentTiering(config, api);
                        } else {
                            saveAndExit(config);
                        }
                    } else {
                        postError((StringValue) valueFactory);
                    }
                }
            });
        }

        private void enableIntelligentTiering(final BackupConfig2 config, final COSApi api) {
            // Called only when intelligentStorage is set, and only after the bucket is confirmed,
            // since the request targets that bucket; the true and 30 arguments are fixed here.
            final LiveData<ValueFactory<Boolean>> data = api.putBucketIntelligentIfNotExist(
                    config.region, config.bucket, true, 30);
            data.observeForever(new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> valueFactory) {
                    data.removeObserver(this);
                    // Unlike bucket creation, a value that is neither Wrapper nor StringValue
                    // posts nothing, so the page stays in its loading state.
                    if (valueFactory instanceof Wrapper) {
                        saveAndExit(config);
                    } else if (valueFactory instanceof StringValue) {
                        postError((StringValue) valueFactory);
                    }
                }
            });
        }

        private void applyBackupConfig(BackupConfig2 config) {
            // Capacity 2 covers both types; with neither enabled the session gets an empty list.
            List<AlbumFileType> list = new ArrayList<>(2);
            if (config.photo) {
                list.add(AlbumFileType.PHOTO);
            }
            if (config.video) {
                list.add(AlbumFileType.VIDEO);
            }

            BackupManager.getInstance().getSession().setAlbumFileTypes(list);
            BackupManager.getInstance().getSession().setWifiOnly(config.onlyWifi);
            // The endpoint is built from the region, bucket and prefix, so a null prefix is passed
            // through as is.
            BackupManager.getInstance().getSession().setEndpoint(
                    new BackupEndpoint(config.region, config.bucket, config.prefix));

            BackupController controller = BackupManager.getInstance().getSession();
            TaskState state = controller.getTaskState();
            // The session is started only when it is CLOSE and the config is valid; a session in
            // any other state is not started again here.
            if (config.isValid() && state == TaskState.CLOSE) {
                controller.start();
            }
        }

        private void postError(StringValue error) {
            // Only the message is kept; showError shows it as a toast unless it equals "exit".
            liveState.postValue(Resource.error(error.getValue(), null));
        }

        private void saveAndExit(BackupConfig2 config) {
            // The order matters: the config is stored first so the session and later loads agree,
            // then applied, then "exit" closes the page.
            ComponentHolder.getInstance().getConfigStore().setConfig(config);
            applyBackupConfig(config);
            liveState.postValue(Resource.error("exit", null));
        }

        private void clearBucketConfig() {
            // Null-guarded because it may run on the background executor, and state.settings can
            // be null.
            if (state != null && state.settings != null) {
                state.settings.region = null;
                state.settings.bucket = null;
                state.settings.prefix = null;
            }
        }

        public boolean isBucketMissing() {
            return bucketMissing;
        }

        public void setBucket(String regionName, String bucketName, String path) {
            // All setters change the shared state and repost it. postValue is safe off the main
            // thread, but several posts before the main thread runs are delivered as only the last
            // one.
            state.settings.region = regionName;
            state.settings.bucket = bucketName;
            state.settings.prefix = path;
            liveState.postValue(Resource.success(state));
        }

        public void setAutoBackup(boolean autoBackup) {
            // The auto-backup toggle is stored as onlyWifi.
            state.settings.onlyWifi = autoBackup;
            liveState.postValue(Resource.success(state));
        }

        public void setPhotoEnabled(boolean backupPhoto) {
            state.settings.photo = backupPhoto;
            liveState.postValue(Resource.success(state));
        }

        public void setVideoEnabled(boolean backupVideo) {
            state.settings.video = backupVideo;
            liveState.postValue(Resource.success(state));
        }

        public void setIntelligentTiering(boolean intelligentTiering) {
            state.settings.intelligentStorage = intelligentTiering;
            liveState.postValue(Resource.success(state));
        }
    }

    @Override
    protected BaseViewModel createViewModel() {
        presenter = new BackupPresenter();
        return presenter;
    }

    /**
     * Binds every view that render and the listeners use; it must run before observeViewModel
     * reads these fields.
     */
    @Override
    protected void bindViews(View view) {
        optionsContainer = view.findViewById(R.id.options_container);
        intelligentTieringRow = view.findViewById(R.id.intelligent_tiering_row);
        bottomBar = view.findViewById(R.id.bottom_bar);
        bucketPathText = view.findViewById(R.id.bucket_path_text);
        intelligentTieringRow = view.findViewById(R.id.intelligent_tiering_row);
        photoToggle = view.findViewById(R.id.photo_toggle);
        videoToggle = view.findViewById(R.id.video_toggle);
        autoBackupToggle = view.findViewById(R.id.auto_backup_toggle);
        intelligentTieringToggle = view.findViewById(R.id.intelligent_tiering_toggle);
        toolbar = view.findViewById(R.id.toolbar);
        regionText = view.findViewById(R.id.region_text);
        regionRow = view.findViewById(R.id.region_row);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        photoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The photo click is tracked before the change is applied, once per checked-state
                // callback.
                TrackHelper.reportBackupPhotoClick();
                presenter.setPhotoEnabled(b);
            }
        });

        videoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TrackHelper.reportBackupVideoClick();
                presenter.setVideoEnabled(b);
            }
        });

        autoBackupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                presenter.setAutoBackup(b);
            }
        });

        intelligentTieringToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                presenter.setIntelligentTiering(b);
            }
        });

        // 消耗底部区域的触摸事件
        bottomBar.setOnClickListener(v -> {
        });

        new ConfirmDialog<>();

        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setOnActionClickListener(new SimpleToolbar.OnActionClickListener() {
            @Override
            public void onAction() {
                // READ_EXTERNAL_STORAGE is checked only when a media type is newly enabled; a
                // denial does nothing, so the settings are not saved.
                if (presenter.needsStoragePermission()) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        presenter.startBackup();
                    } else {
                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                            @Override
                            public void onGranted(String[] permissions, int[] grantResults) {
                                presenter.startBackup();
                            }

                            @Override
                            public void onDenied(String[] permissions) {
                            }
                        });
                    }
                } else {
                    presenter.startBackup();
                }
            }
        });

        // The chooser opens only while the bucket is missing; see openRegionChooser.
        regionRow.setOnClickListener(v -> openRegionChooser(v));

        regionPicker = new WheelPickerDialog();
        regionPicker.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String label) {
                // regionFromLabel turns the shown label back into a region name, and setBucketName
                // stores it as the region with an empty bucket and prefix.
                presenter.setBucketName(RegionsManager.getInstance().regionFromLabel(label));
            }
        });
        // The picker lists readable labels, the same form that onConfirm turns back into a region.
        List<String> modelList = RegionsManager.getInstance().readableTerritoryRegions();
        regionPicker.setItems(modelList);
    }

    private void openRegionChooser(View anchor) {
        // With a bucket verified at load, the region cannot be changed on this page.
        if (!presenter.isBucketMissing()) {
            return;
        }
        DialogFragmentUtils.show(getFragmentManager(), "chooseRegionFragment", regionPicker);
    }

    @Override
    protected void onDataLoaded(PageState model, Object extra) {
        BackupConfig2 data = model.settings;
        render(data);
    }

    // The save action is highlighted only when the settings changed and are valid
    private void applyToolbarColor(BackupConfig2 data) {
        int textColor;
        if (presenter.hasChanges() && presenter.isConfigValid()) {
            textColor = getResources().getColor(R.color.action_enabled);
        } else {
            textColor = getResources().getColor(R.color.action_disabled);
        }
        toolbar.setActionTextColor(textColor);
    }

    private void render(BackupConfig2 config) {
        // A null config falls back to BackupConfig2.DEFAULT so the toggles and texts still get
        // values.
        if (config == null) {
            config = BackupConfig2.DEFAULT;
        }
        boolean intelligentSupport = false;
        // This is the same support test as transformResult, so the tiering row is hidden exactly
        // where tiering is forced off.
        if (!TextUtils.isEmpty(config.region)
                && RegionsManager.getInstance().getRegionByName(config.region) != null
                && !RegionsManager.getInstance().getRegionByName(config.region).disableIntelligentTiering) {
            intelligentSupport = true;
        }

        // Runs on every render, so the action colour follows each edit.
        applyToolbarColor(config);

        // With both photo and video off, every option row and the bottom bar are hidden, leaving
        // only the two type toggles.
        boolean enabled = config.photo || config.video;
        ViewUtils.setVisible(optionsContainer, enabled);
        ViewUtils.setVisible(bottomBar, enabled);
        ViewUtils.setVisible(intelligentTieringRow, enabled && intelligentSupport);
        ViewUtils.setVisible(regionRow, enabled);

        photoToggle.setChecked(config.photo);
        videoToggle.setChecked(config.video);
        autoBackupToggle.setChecked(config.onlyWifi);
        intelligentTieringToggle.setChecked(config.intelligentStorage);
        bucketPathText.setText(formatBucketPath(config.region, config.bucket, config.prefix));
        // With no region the placeholder string is shown; otherwise the label from RegionsManager.
        regionText.setText(TextUtils.isEmpty(config.region) ?
                getResources().getString(R.string.no_region) : RegionsManager.getInstance().getLabel(config.region));
    }

    private String formatBucketPath(String region, String bucket, String prefix) {
        // Both bucket and region must be set; for bucket "b" with an empty prefix the text is
        // "b/".
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(region)) {
            return CosApplication.getInstance().getResources().getString(R.string.no_bucket);
        } else {
            return String.format("%s/%s", bucket, prefix);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup_setting;
    }

    @Override
    protected void showError(String message) {
        // "exit" is the signal posted after a successful save or when no account exists, and it
        // closes the activity instead of showing a toast.
        if ("exit".equals(message)) {
            getActivity().finish();
        } else {
            CosApplication.getInstance().showToastText(message);
        }
    }
}
