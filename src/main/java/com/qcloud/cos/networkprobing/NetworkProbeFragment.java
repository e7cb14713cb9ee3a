/*
 * Drives a screen that runs an upload and download speed test, either against a chosen region and
 * bucket or against a pasted test link, with SpeedTestViewModel holding every selection and
 * result. onCreateView inflates and binds the views, wires the click handlers, and subscribes each
 * LiveData of the view model to a small update method that shows, hides or fills one widget. User
 * choices flow the other way: the region, bucket, domain and mode handlers write into the view
 * model, and each higher-level choice clears the choices that depend on it. onStartTestClick
 * checks the whole form before asking the view model to start, and a logged-out user can only use
 * the test-link path.
 */
package com.qcloud.cos.networkprobing;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.InputDialog;
import com.qcloud.cos.base.ui.dialog2.SingleButtonDialog;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.setting.detail.ItemListFragment;
import com.qcloud.cos.setting.detail.TextDetailFragment;
import com.tencent.qcloud.core.logger.FileLogAdapter;
import com.tencent.qcloud.core.logger.QCloudLogger;

import app.util.MessageUtils;
import app.login.di.LoginComponentHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps widget references and view model state only between onCreateView and the handlers; nothing
 * is saved across recreation except the region and bucket arguments.
 */
public class NetworkProbeFragment extends Fragment {

    /**
     * When checked, the test runs from a pasted link: the preset region and bucket layout is
     * hidden and the domain pickers offer only the manual-entry item.
     */
    private CheckBox customUrlCheckBox;
    private LinearLayout presetLayout;
    private Button regionButton;
    private Button bucketButton;
    private LinearLayout customUrlLayout;
    private EditText customUrlEditText;
    private RadioButton uploadModeDefaultRadio;
    private RadioButton uploadModeAccelerateRadio;
    private RadioButton uploadModeCustomRadio;
    private TextView uploadDomainText;
    private RadioButton downloadModeDefaultRadio;
    private RadioButton downloadModeAccelerateRadio;
    private RadioButton downloadModeCustomRadio;
    private TextView downloadDomainText;

    /**
     * Obtained per fragment in onCreateView; every handler and observer reads or writes selections
     * here, so it must be set before any listener can fire.
     */
    private SpeedTestViewModel viewModel;
    /**
     * One picker instance per purpose, reused across clicks; domainDialog is shared by the upload
     * and download domain pickers, so each click replaces its items and callback before showing
     * it.
     */
    private WheelPickerDialog regionDialog;
    private WheelPickerDialog bucketDialog;
    private WheelPickerDialog domainDialog;

    /**
     * Captured once in onCreateView; it decides whether buckets are fetched, the starting checkbox
     * state, and which start and region paths are allowed.
     */
    private boolean loggedIn;

    /**
     * Shows a one-button dialog that tells the user where a test link is generated; the confirm
     * action is empty, so the dialog only informs.
     */
    private void showUrlHelpDialog(View view) {
        new SingleButtonDialog().showDialog(getFragmentManager(), "IV_USE_URL",
                "需要由有生成临时密钥权限的账号，登录 COSBrowser PC 端，在工具箱中点击生成测速链接进行测速。",
                250, false,
                () -> {});
    }

    /**
     * Keeps the view model's session mode in step with the checkbox and swaps which input layout
     * is visible.
     */
    private void onCustomUrlToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setSessionMode(isChecked);

        if (isChecked) {
            presetLayout.setVisibility(View.GONE);
            customUrlLayout.setVisibility(View.VISIBLE);
            uploadDomainText.setText("选择域名");
            downloadDomainText.setText("选择域名");
            // Entering link mode drops any host picked for the preset bucket and resets both
            // domain labels to the placeholder text that onStartTestClick reads as nothing chosen.
            viewModel.setUploadHost(null);
            viewModel.setDownloadHost(null);
        } else {
            // Leaving link mode changes only visibility; the domain labels and hosts stay as they
            // are.
            presetLayout.setVisibility(View.VISIBLE);
            customUrlLayout.setVisibility(View.GONE);
        }

        // A logged-out user can still uncheck the box; this toast warns that starting will be
        // refused in that state.
        if (!loggedIn && !isChecked) {
            MessageUtils.showMessage(getContext(), "非登录状态仅支持测速链接进行测速", Toast.LENGTH_LONG);
        }
    }

    /**
     * Runs its checks in a fixed order and returns at the first failure with a toast, so
     * startSpeedTest is reached only when every check passes.
     */
    private void onStartTestClick(View view) {
        Integer testState = viewModel.getTestState().getValue();
        // Test state 1 is treated as a run in progress, and a second start is refused.
        if (testState == 1) {
            MessageUtils.showMessage(getContext(), "测速中，请稍后", Toast.LENGTH_LONG);
            return;
        }

        // Without login only the link path may start, matching the warning shown in
        // onCustomUrlToggled.
        if (!loggedIn && !customUrlCheckBox.isChecked()) {
            MessageUtils.showMessage(getContext(), "非登录状态仅支持测速链接进行测速", Toast.LENGTH_LONG);
            return;
        }
        if (customUrlCheckBox.isChecked()) {
            if (TextUtils.isEmpty(customUrlEditText.getText().toString())) {
                MessageUtils.showMessage(getContext(), "请输入测速链接", Toast.LENGTH_LONG);
                return;
            }
            // A non-null return from parseDetectCode is shown as the error text and stops the
            // start.
            String errMessage = viewModel.parseDetectCode(customUrlEditText.getText().toString());
            if (errMessage != null) {
                MessageUtils.showMessage(getContext(), errMessage, Toast.LENGTH_LONG);
                return;
            }
        } else {
            // The preset path needs both a region and a bucket; every region change clears the
            // bucket, so a new region forces a new bucket pick before a test can start.
            if (TextUtils.isEmpty(viewModel.getRegion())) {
                MessageUtils.showMessage(getContext(), "请选择测速地域", Toast.LENGTH_LONG);
                return;
            }
            if (TextUtils.isEmpty(viewModel.getBucket())) {
                MessageUtils.showMessage(getContext(), "请选择存储桶", Toast.LENGTH_LONG);
                return;
            }
            // Accelerate mode in either direction is refused when isAccelerate reports that the
            // chosen bucket lacks global acceleration.
            if (uploadModeAccelerateRadio.isChecked() && !viewModel.isAccelerate()) {
                MessageUtils.showMessage(getContext(), "该存储桶未开启全球加速功能，请选择其他上传域名", Toast.LENGTH_LONG);
                return;
            }
            if (downloadModeAccelerateRadio.isChecked() && !viewModel.isAccelerate()) {
                MessageUtils.showMessage(getContext(), "该存储桶未开启全球加速功能，请选择其他下载域名", Toast.LENGTH_LONG);
                return;
            }
        }

        // Custom mode is checked on both paths; a label still showing the placeholder means no
        // host was picked, because every reset writes that same text. Example: pick a bucket,
        // choose upload custom and a domain, then change the bucket; the label resets and this
        // check blocks starting until a domain is picked again.
        if (uploadModeCustomRadio.isChecked() && "选择域名".contentEquals(uploadDomainText.getText())) {
            MessageUtils.showMessage(getContext(), "请选择或输入上传的自定义域名", Toast.LENGTH_LONG);
            return;
        }

        if (downloadModeCustomRadio.isChecked() && "选择域名".contentEquals(downloadDomainText.getText())) {
            MessageUtils.showMessage(getContext(), "请选择或输入下载的自定义域名", Toast.LENGTH_LONG);
            return;
        }

        viewModel.startSpeedTest();
    }

    /**
     * Opens the first file returned by the file log adapter in a text detail screen; the hint text
     * shown in test state 2 calls this.
     */
    private void onViewLogClick(View view) {
        FileLogAdapter fileLogAdapter = QCloudLogger.getAdapter(FileLogAdapter.class);
        if (fileLogAdapter == null) {
            MessageUtils.showMessage(getContext(), "日志文件不存在", Toast.LENGTH_LONG);
            return;
        }
        // A null or empty array is handled the same way as a missing adapter, with the same toast.
        File[] logFiles = fileLogAdapter.getLogFilesDesc(1);
        if (logFiles == null || logFiles.length == 0) {
            MessageUtils.showMessage(getContext(), "日志文件不存在", Toast.LENGTH_LONG);
            return;
        }
        // The absolute path is passed as the content and, through its file name, as the title,
        // under the keys title and content that TextDetailFragment receives.
        ItemListFragment.TextItem item = new ItemListFragment.TextItem(logFiles[0].getAbsolutePath());
        Bundle args = new Bundle();
        args.putString("title", PathUtils.getFileName(item.text));
        args.putString("content", item.text);
        FragmentContainerActivity.startFragment(this, TextDetailFragment.class, args);
    }

    /**
     * Lists getTerritoryRegions plus a trailing manual-entry item; picking that item opens an
     * input dialog instead of applying a region. Logged-out users are stopped before the picker
     * opens.
     */
    private void onChooseRegionClick(View view) {
        if (!loggedIn) {
            MessageUtils.showMessage(getContext(), "请登录后使用测速功能", Toast.LENGTH_LONG);
            return;
        }

        // Copied into a new list so that appending the entry item leaves the list returned by the
        // view model unchanged.
        List<String> regions = new ArrayList<>(viewModel.getTerritoryRegions());
        regions.add(regions.size(), "输入地域");
        regionDialog.setItems(regions);
        regionDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String region) {
                if (region.equals("输入地域")) {
                    InputDialog dialog = new InputDialog();
                    dialog.setListener(new InputDialog.InputListener() {
                        @Override
                        public void onConfirm(String value) {
                            // A typed region goes through the same resets as a picked one: the
                            // bucket, both domain labels and both hosts are cleared because they
                            // belong to the old region.
                            regionButton.setText(value);
                            viewModel.setRegion(value);
                            bucketButton.setText("选择存储桶");
                            viewModel.setBucket(null);
                            uploadDomainText.setText("选择域名");
                            downloadDomainText.setText("选择域名");
                            viewModel.setUploadHost(null);
                            viewModel.setDownloadHost(null);
                        }

                        @Override
                        public void onCancel() {}
                    });
                    DialogFragmentUtils.show(getFragmentManager(),
                            "RegionInputDialogFragment",
                            dialog);
                } else {
                    // Same resets as the typed-region branch; keep the two branches in step when
                    // changing either.
                    regionButton.setText(region);
                    viewModel.setRegion(region);
                    bucketButton.setText("选择存储桶");
                    viewModel.setBucket(null);
                    uploadDomainText.setText("选择域名");
                    downloadDomainText.setText("选择域名");
                    viewModel.setUploadHost(null);
                    viewModel.setDownloadHost(null);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        DialogFragmentUtils.show(getFragmentManager(), "chooseRegionDialog", regionDialog);
    }

    /**
     * Needs a region first, then lists getRegionBuckets for it; a null or empty list stops with a
     * toast. Unlike the region picker, there is no manual-entry item.
     */
    private void onChooseBucketClick(View view) {
        if (TextUtils.isEmpty(viewModel.getRegion())) {
            MessageUtils.showMessage(getContext(), "请选择测速地域", Toast.LENGTH_LONG);
            return;
        }

        if (viewModel.getRegionBuckets(viewModel.getRegion()) == null
                || viewModel.getRegionBuckets(viewModel.getRegion()).isEmpty()) {
            MessageUtils.showMessage(getContext(), "存储桶列表为空", Toast.LENGTH_LONG);
            return;
        }

        bucketDialog.setItems(viewModel.getRegionBuckets(viewModel.getRegion()));
        bucketDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String bucket) {
                // A new bucket clears both hosts and resets both labels, since a host picked
                // earlier may be a domain of the previous bucket.
                bucketButton.setText(bucket);
                viewModel.setBucket(bucket);
                uploadDomainText.setText("选择域名");
                downloadDomainText.setText("选择域名");
                viewModel.setUploadHost(null);
                viewModel.setDownloadHost(null);
            }

            @Override
            public void onCancel() {

            }
        });
        DialogFragmentUtils.show(getFragmentManager(), "chooseBucketDialog", bucketDialog);
    }

    /**
     * The three upload radios are managed by hand: each handler checks one, unchecks the other
     * two, enables the domain label only for custom, and passes mode 0 for default, 1 for
     * accelerate or 2 for custom to the view model.
     */
    private void onSelectUploadDefault(View view) {
        uploadModeDefaultRadio.setChecked(true);
        uploadModeAccelerateRadio.setChecked(false);
        uploadModeCustomRadio.setChecked(false);
        uploadDomainText.setEnabled(false);
        viewModel.setUploadAccelerateMode(0);
    }

    private void onSelectUploadAccelerate(View view) {
        uploadModeDefaultRadio.setChecked(false);
        uploadModeAccelerateRadio.setChecked(true);
        uploadModeCustomRadio.setChecked(false);
        uploadDomainText.setEnabled(false);
        viewModel.setUploadAccelerateMode(1);
    }

    /**
     * Only custom mode enables the domain label, so the domain picker opens only in this mode;
     * switching away keeps the host already stored in the view model.
     */
    private void onSelectUploadCustom(View view) {
        uploadModeDefaultRadio.setChecked(false);
        uploadModeAccelerateRadio.setChecked(false);
        uploadModeCustomRadio.setChecked(true);
        uploadDomainText.setEnabled(true);
        viewModel.setUploadAccelerateMode(2);
    }

    /**
     * Offers getBucketDomains of the chosen bucket, or nothing in link mode, followed by a
     * manual-entry item that opens an input dialog.
     */
    private void onChooseUploadDomainClick(View view) {
        List<String> domains = new ArrayList<>();
        if (!customUrlCheckBox.isChecked()) {
            domains = new ArrayList<>(viewModel.getBucketDomains());
        }
        domains.add(domains.size(), "输入其他域名");
        // domainDialog is shared with the download picker, so its items and callback are set again
        // on every click before it is shown.
        domainDialog.setItems(domains);
        domainDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String domain) {
                if (domain.equals("输入其他域名")) {
                    InputDialog dialog = new InputDialog();
                    dialog.setListener(new InputDialog.InputListener() {
                        @Override
                        public void onConfirm(String host) {
                            // The typed host is stored as entered; no format check happens here.
                            uploadDomainText.setText(host);
                            viewModel.setUploadHost(host);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    DialogFragmentUtils.show(getFragmentManager(),
                            "UploadCustomDomainInputDialogFragment",
                            dialog);
                } else {
                    uploadDomainText.setText(domain);
                    viewModel.setUploadHost(domain);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        DialogFragmentUtils.show(getFragmentManager(), "chooseCustomDomainDialog", domainDialog);
    }

    /**
     * Mirrors the upload picker but lists getAllDomains and writes the download label and host;
     * both pickers show under the same fragment tag.
     */
    private void onChooseDownloadDomainClick(View view) {
        List<String> domains = new ArrayList<>();
        if (!customUrlCheckBox.isChecked()) {
            domains = new ArrayList<>(viewModel.getAllDomains());
        }
        domains.add(domains.size(), "输入其他域名");
        domainDialog.setItems(domains);
        domainDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String domain) {
                if (domain.equals("输入其他域名")) {
                    InputDialog dialog = new InputDialog();
                    dialog.setListener(new InputDialog.InputListener() {
                        @Override
                        public void onConfirm(String host) {
                            downloadDomainText.setText(host);
                            viewModel.setDownloadHost(host);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    DialogFragmentUtils.show(getFragmentManager(),
                            "DownloadCustomDomainInputDialogFragment",
                            dialog);
                } else {
                    downloadDomainText.setText(domain);
                    viewModel.setDownloadHost(domain);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        DialogFragmentUtils.show(getFragmentManager(), "chooseCustomDomainDialog", domainDialog);
    }

    /**
     * Stores only non-empty values, so onCreateView reads null for an omitted one; the preset is
     * applied there only when both region and bucket are present.
     */
    public static NetworkProbeFragment newInstance(String region, String bucket) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(region)) {
            args.putString("region", region);
        }
        if (!TextUtils.isEmpty(bucket)) {
            args.putString("bucket", bucket);
        }
        NetworkProbeFragment fragment = new NetworkProbeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The download radios follow the same scheme as the upload ones, with modes 0, 1 and 2 sent
     * through setDownloadAccelerateMode.
     */
    private void onSelectDownloadDefault(View view) {
        downloadModeDefaultRadio.setChecked(true);
        downloadModeAccelerateRadio.setChecked(false);
        downloadModeCustomRadio.setChecked(false);
        downloadDomainText.setEnabled(false);
        viewModel.setDownloadAccelerateMode(0);
    }

    private void onSelectDownloadAccelerate(View view) {
        downloadModeDefaultRadio.setChecked(false);
        downloadModeAccelerateRadio.setChecked(true);
        downloadModeCustomRadio.setChecked(false);
        downloadDomainText.setEnabled(false);
        viewModel.setDownloadAccelerateMode(1);
    }

    private void onSelectDownloadCustom(View view) {
        downloadModeDefaultRadio.setChecked(false);
        downloadModeAccelerateRadio.setChecked(false);
        downloadModeCustomRadio.setChecked(true);
        downloadDomainText.setEnabled(true);
        viewModel.setDownloadAccelerateMode(2);
    }

    /**
     * Result widgets filled only by the LiveData observers wired in onCreateView.
     */
    private ProgressBar loadingProgressBar;
    private TextView regionText;
    private TextView bucketText;
    private LinearLayout uploadLayout;
    private ProgressBar uploadProgressBar;
    private TextView uploadSpeedText;
    private LinearLayout uploadCompleteLayout;
    private TextView uploadAvgSpeedText;
    private TextView uploadMaxSpeedText;
    private TextView uploadMinSpeedText;
    private TextView uploadErrorText;
    private LinearLayout downloadLayout;
    private ProgressBar downloadProgressBar;
    private TextView downloadSpeedText;
    private LinearLayout downloadCompleteLayout;
    private TextView downloadAvgSpeedText;
    private TextView downloadMaxSpeedText;
    private TextView downloadMinSpeedText;
    private TextView downloadErrorText;
    private TextView accelerateHintText;

    private void setLoadingVisible(Boolean loading) {
        loadingProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * State 2 shows the hint text, which opens the log through onViewLogClick; any other state
     * hides it.
     */
    private void setAccelerateHintVisible(Integer state) {
        if (state == 2) {
            accelerateHintText.setVisibility(View.VISIBLE);
        } else {
            accelerateHintText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the upload status stream wired in onCreateView and writes it into regionText.
     */
    private void setRegionText(String region) {
        regionText.setText(region);
    }

    private void setBucketText(String bucket) {
        bucketText.setText(bucket);
    }

    /**
     * Progress of 0 or below hides the section; 1 to 99 shows the bar with the summary hidden;
     * exactly 100 shows the summary and hides the live speed. Example: 40 sets the bar to 40 with
     * no summary; 100 swaps the live speed for the average, fastest and slowest figures.
     */
    private void updateUploadProgress(Integer progress) {
        if (progress > 0) {
            uploadLayout.setVisibility(View.VISIBLE);
            if (progress == 100) {
                uploadCompleteLayout.setVisibility(View.VISIBLE);
                // The live speed is hidden at completion, but a later positive value from
                // updateUploadSpeed would show it again.
                uploadSpeedText.setVisibility(View.GONE);
            } else {
                uploadCompleteLayout.setVisibility(View.GONE);
            }
            uploadProgressBar.setProgress(progress);
        } else {
            uploadLayout.setVisibility(View.GONE);
            uploadCompleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats bytes per second through SizeUtils.formatFileSize with a per-second suffix; zero or
     * a negative value hides the text.
     */
    private void updateUploadSpeed(Long speed) {
        if (speed > 0) {
            uploadSpeedText.setVisibility(View.VISIBLE);
            uploadSpeedText.setText(SizeUtils.formatFileSize(speed) + "/S");
        } else {
            uploadSpeedText.setVisibility(View.GONE);
        }
    }

    /**
     * The average, fastest and slowest setters share this rule and differ only in the label prefix
     * and the widget they fill.
     */
    private void updateUploadAvgSpeed(Long speed) {
        if (speed > 0) {
            uploadAvgSpeedText.setVisibility(View.VISIBLE);
            uploadAvgSpeedText.setText("平均：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            uploadAvgSpeedText.setVisibility(View.GONE);
        }
    }

    private void updateUploadMaxSpeed(Long speed) {
        if (speed > 0) {
            uploadMaxSpeedText.setVisibility(View.VISIBLE);
            uploadMaxSpeedText.setText("最快：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            uploadMaxSpeedText.setVisibility(View.GONE);
        }
    }

    private void updateUploadMinSpeed(Long speed) {
        if (speed > 0) {
            uploadMinSpeedText.setVisibility(View.VISIBLE);
            uploadMinSpeedText.setText("最慢：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            uploadMinSpeedText.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty error hides the progress and summary sections so only the error stays visible; a
     * null or empty error hides the error text and leaves those sections as progress last set
     * them.
     */
    private void updateUploadError(String error) {
        uploadErrorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        uploadErrorText.setText(error);
        if (!TextUtils.isEmpty(error)) {
            uploadLayout.setVisibility(View.GONE);
            uploadCompleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility rules as updateUploadProgress, applied to the download widgets.
     */
    private void updateDownloadProgress(Integer progress) {
        if (progress > 0) {
            downloadLayout.setVisibility(View.VISIBLE);
            if (progress == 100) {
                downloadCompleteLayout.setVisibility(View.VISIBLE);
                downloadSpeedText.setVisibility(View.GONE);
            } else {
                downloadCompleteLayout.setVisibility(View.GONE);
            }
            // toIntExact receives the int widened to long, so an int input always fits and this
            // call cannot throw.
            downloadProgressBar.setProgress(Math.toIntExact(progress));
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadCompleteLayout.setVisibility(View.GONE);
        }
    }

    private void updateDownloadSpeed(Long speed) {
        if (speed > 0) {
            downloadSpeedText.setVisibility(View.VISIBLE);
            downloadSpeedText.setText(SizeUtils.formatFileSize(speed) + "/S");
        } else {
            downloadSpeedText.setVisibility(View.GONE);
        }
    }

    private void updateDownloadAvgSpeed(Long speed) {
        if (speed > 0) {
            downloadAvgSpeedText.setVisibility(View.VISIBLE);
            downloadAvgSpeedText.setText("平均：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            downloadAvgSpeedText.setVisibility(View.GONE);
        }
    }

    private void updateDownloadMaxSpeed(Long speed) {
        if (speed > 0) {
            downloadMaxSpeedText.setVisibility(View.VISIBLE);
            downloadMaxSpeedText.setText("最快：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            downloadMaxSpeedText.setVisibility(View.GONE);
        }
    }

    private void updateDownloadMinSpeed(Long speed) {
        if (speed > 0) {
            downloadMinSpeedText.setVisibility(View.VISIBLE);
            downloadMinSpeedText.setText("最慢：" + SizeUtils.formatFileSize(speed) + "/S");
        } else {
            downloadMinSpeedText.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as updateUploadError for the download section.
     */
    private void updateDownloadError(String error) {
        downloadErrorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        downloadErrorText.setText(error);
        if (!TextUtils.isEmpty(error)) {
            downloadLayout.setVisibility(View.GONE);
            downloadCompleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the view model and loggedIn are set before bindViews, because bindViews
        // fires handlers, the checkbox listener and the default radio clicks, that use both.
        final View view = inflater.inflate(R.layout.frag_network_probe, container, false);
        viewModel = ViewModelProviders.of(this).get(SpeedTestViewModel.class);
        loggedIn = LoginComponentHolder.get().getLoginUser().isLoggedIn();

        bindViews(view);

        regionDialog = new WheelPickerDialog();
        bucketDialog = new WheelPickerDialog();
        domainDialog = new WheelPickerDialog();
        // fetchBuckets runs only when logged in; a logged-out user starts in link mode and cannot
        // open the region picker.
        if (loggedIn) {
            viewModel.fetchBuckets();
        }

        // Each observer is tied to this fragment's lifecycle and feeds one update method; upload
        // status goes to regionText and download status to bucketText.
        viewModel.isLoading().observe(this, this::setLoadingVisible);
        viewModel.getTestState().observe(this, this::setAccelerateHintVisible);
        viewModel.getUploadStatus().observe(this, this::setRegionText);
        viewModel.getUploadProgress().observe(this, this::updateUploadProgress);
        viewModel.getUploadSpeed().observe(this, this::updateUploadSpeed);
        viewModel.getUploadAverageSpeed().observe(this, this::updateUploadAvgSpeed);
        viewModel.getUploadPeakSpeed().observe(this, this::updateUploadMaxSpeed);
        viewModel.getUploadMinSpeed().observe(this, this::updateUploadMinSpeed);
        viewModel.getUploadError().observe(this, this::updateUploadError);
        viewModel.getDownloadStatus().observe(this, this::setBucketText);
        viewModel.getDownloadProgress().observe(this, this::updateDownloadProgress);
        viewModel.getDownloadSpeed().observe(this, this::updateDownloadSpeed);
        viewModel.getDownloadAverageSpeed().observe(this, this::updateDownloadAvgSpeed);
        viewModel.getDownloadPeakSpeed().observe(this, this::updateDownloadMaxSpeed);
        viewModel.getDownloadMinSpeed().observe(this, this::updateDownloadMinSpeed);
        viewModel.getDownloadError().observe(this, this::updateDownloadError);
        // Arguments set by newInstance supply an optional preset, applied only when both region
        // and bucket are non-empty, and after the observers are wired.
        String region = getArguments().getString("region");
        String bucket = getArguments().getString("bucket");
        if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(bucket)) {
            regionButton.setText(region);
            viewModel.setRegion(region);
            bucketButton.setText(bucket);
            viewModel.setBucket(bucket);
        }
        return view;
    }

    /**
     * Looks up every widget, then wires the listeners and sets the starting mode; the fields
     * written here are read by every handler, so it must run before any click can happen.
     */
    private void bindViews(View view) {
        customUrlCheckBox = view.findViewById(R.id.ckb_custom_url);
        presetLayout = view.findViewById(R.id.lay_url_preset);
        regionButton = view.findViewById(R.id.btn_region);
        bucketButton = view.findViewById(R.id.btn_bucket);
        customUrlLayout = view.findViewById(R.id.lay_custom_url);
        customUrlEditText = view.findViewById(R.id.et_custom_url);
        uploadModeDefaultRadio = view.findViewById(R.id.rb_upload_default);
        uploadModeAccelerateRadio = view.findViewById(R.id.rb_upload_accelerate);
        uploadModeCustomRadio = view.findViewById(R.id.rb_upload_custom);
        uploadDomainText = view.findViewById(R.id.txt_upload_custom_domain);
        downloadModeDefaultRadio = view.findViewById(R.id.rb_download_default);
        downloadModeAccelerateRadio = view.findViewById(R.id.rb_download_accelerate);
        downloadModeCustomRadio = view.findViewById(R.id.rb_download_custom);
        downloadDomainText = view.findViewById(R.id.txt_download_custom_domain);
        Button startTestButton = view.findViewById(R.id.btn_start_test);
        regionText = view.findViewById(R.id.txt_region);
        uploadLayout = view.findViewById(R.id.lay_upload);
        uploadProgressBar = view.findViewById(R.id.progress_bar_upload);
        uploadSpeedText = view.findViewById(R.id.txt_upload_speed);
        uploadCompleteLayout = view.findViewById(R.id.lay_upload_complete);
        uploadAvgSpeedText = view.findViewById(R.id.txt_upload_avg_speed);
        uploadMaxSpeedText = view.findViewById(R.id.txt_upload_max_speed);
        uploadMinSpeedText = view.findViewById(R.id.txt_upload_min_speed);
        uploadErrorText = view.findViewById(R.id.txt_upload_error);
        bucketText = view.findViewById(R.id.txt_bucket);
        downloadLayout = view.findViewById(R.id.lay_download);
        downloadProgressBar = view.findViewById(R.id.progress_bar_download);
        downloadSpeedText = view.findViewById(R.id.txt_download_speed);
        downloadCompleteLayout = view.findViewById(R.id.lay_download_complete);
        downloadAvgSpeedText = view.findViewById(R.id.txt_download_avg_speed);
        downloadMaxSpeedText = view.findViewById(R.id.txt_download_max_speed);
        downloadMinSpeedText = view.findViewById(R.id.txt_download_min_speed);
        downloadErrorText = view.findViewById(R.id.txt_download_error);
        loadingProgressBar = view.findViewById(R.id.progress_bar_loading);
        accelerateHintText = view.findViewById(R.id.txt_download_upload_error);
        TextView uploadTutorialText = view.findViewById(R.id.txt_upload_tutorial_url);
        TextView downloadTutorialText = view.findViewById(R.id.txt_download_tutorial_url);
        // Builds one spannable with a link span over a fixed character range and shares it between
        // both tutorial texts; LinkMovementMethod makes the span tappable.
        String tip = "需要开启存储桶的全球加速功能";
        SpannableString spannableString = new SpannableString(tip);
        spannableString.setSpan(
                new URLSpan("https://cloud.tencent.com/document/product/436/38866"),
                8,
                14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        uploadTutorialText.setText(spannableString);
        uploadTutorialText.setMovementMethod(LinkMovementMethod.getInstance());
        downloadTutorialText.setText(spannableString);
        downloadTutorialText.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.iv_use_url).setOnClickListener(this::showUrlHelpDialog);

        // set start setting state
        customUrlCheckBox.setOnCheckedChangeListener(this::onCustomUrlToggled);
        // The listener is attached first, so a state change here runs onCustomUrlToggled;
        // logged-out users start in link mode. The explicit session mode and layout setup below
        // also covers the case where the state does not change and no callback fires.
        customUrlCheckBox.setChecked(!loggedIn);
        viewModel.setSessionMode(customUrlCheckBox.isChecked());
        if (customUrlCheckBox.isChecked()) {
            presetLayout.setVisibility(View.GONE);
            customUrlLayout.setVisibility(View.VISIBLE);
        } else {
            presetLayout.setVisibility(View.VISIBLE);
            customUrlLayout.setVisibility(View.GONE);
        }

        startTestButton.setOnClickListener(this::onStartTestClick);
        accelerateHintText.setOnClickListener(this::onViewLogClick);
        regionButton.setOnClickListener(this::onChooseRegionClick);
        bucketButton.setOnClickListener(this::onChooseBucketClick);
        // Must run after the view model exists, because its performClick calls push mode 0 into
        // it.
        bindModeListeners();
        uploadDomainText.setOnClickListener(this::onChooseUploadDomainClick);
        downloadDomainText.setOnClickListener(this::onChooseDownloadDomainClick);
    }

    /**
     * Attaches the six radio handlers, then clicks both default radios so the widgets and the view
     * model start in mode 0 for upload and download.
     */
    private void bindModeListeners() {
        uploadModeDefaultRadio.setOnClickListener(this::onSelectUploadDefault);
        uploadModeAccelerateRadio.setOnClickListener(this::onSelectUploadAccelerate);
        uploadModeCustomRadio.setOnClickListener(this::onSelectUploadCustom);
        downloadModeDefaultRadio.setOnClickListener(this::onSelectDownloadDefault);
        downloadModeAccelerateRadio.setOnClickListener(this::onSelectDownloadAccelerate);
        downloadModeCustomRadio.setOnClickListener(this::onSelectDownloadCustom);

        // performClick runs the listener attached just above, which is why the listeners are set
        // before these calls.
        uploadModeDefaultRadio.performClick();
        downloadModeDefaultRadio.performClick();
    }
}
