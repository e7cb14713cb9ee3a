/*
 * Collects the host name for a network probe and hands it to the enclosing ProbeContainerFragment
 * by calling showDomainProbe. The login check box switches between two modes: when checked the
 * user types a domain, which is checked against the template placeholders, stripped of an http or
 * https prefix, validated, saved to shared preferences and passed on. When unchecked, a region and
 * a bucket picked from wheel dialogs are kept in SpeedTestViewModel and joined into
 * "<bucket>.cos.<region>.myqcloud.com". onCreateView reads the login state before initViews,
 * because the check box's starting state depends on it. Buckets are fetched only for a signed-in
 * account, and the view model's loading flag drives the progress bar.
 */
package com.qcloud.cos.networkprobing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qcloud.cos.base.ui.dialog.InputDialog;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;

import app.util.MessageUtils;
import app.login.di.LoginComponentHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * UI 处理
 * 1. 获取存储桶列表
 * 2. 域名处理
 */
public class DomainInputFragment extends Fragment {
    private ProgressBar progressBar;
    private Button regionButton, bucketButton;
    private CheckBox loginCheckBox;
    private LinearLayout manualInputLayout, accountSelectLayout;
    private WheelPickerDialog regionDialog, bucketDialog;
    private SpeedTestViewModel viewModel;
    /**
     * Read only in onCreateView, so a later sign-in or sign-out is not seen until the view is
     * rebuilt; it gates region picking and sets the check box's starting state.
     */
    private boolean loggedIn;

    /**
     * Observer for the view model's loading flag: true shows the bar, false removes it from the
     * layout (GONE) rather than leaving an empty gap.
     */
    private void setProgressVisible(Boolean visible) {
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示域名输入视图
     */
    public static DomainInputFragment newInstance() {
        Bundle args = new Bundle();

        DomainInputFragment fragment = new DomainInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View root) {
        loginCheckBox = (CheckBox) root.findViewById(R.id.loginCheckBox);
        manualInputLayout = (LinearLayout) root.findViewById(R.id.manualInputLayout);
        regionButton = (Button) root.findViewById(R.id.regionButton);
        bucketButton = (Button) root.findViewById(R.id.bucketButton);
        accountSelectLayout = (LinearLayout) root.findViewById(R.id.accountSelectLayout);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        EditText editText = (EditText) root.findViewById(R.id.domainEditText);

        // Restores the last domain that passed validation in onProbeClicked; null, when detached
        // or nothing is stored yet, leaves the field at its layout default.
        String lastValue = loadSetting("InputDomain");
        if (!TextUtils.isEmpty(lastValue)) {
            editText.setText(lastValue);
        }

        // The listener is attached before setChecked, so a change of state made by the next line
        // already runs onLoginCheckChanged.
        loginCheckBox.setOnCheckedChangeListener(this::onLoginCheckChanged);

        // 根据账号登录状态进行域名的隐藏和显示
        loginCheckBox.setChecked(!loggedIn);
        // Repeats the listener's layout switch because setChecked fires the listener only when the
        // state actually changes; checked means manual entry, so signed-in users start on the
        // account picker and signed-out users on the text field.
        if (!loginCheckBox.isChecked()) {
            manualInputLayout.setVisibility(View.GONE);
            accountSelectLayout.setVisibility(View.VISIBLE);
        } else {
            manualInputLayout.setVisibility(View.VISIBLE);
            accountSelectLayout.setVisibility(View.GONE);
        }

        regionButton.setOnClickListener(this::onRegionClicked);
        bucketButton.setOnClickListener(this::onBucketClicked);

        root.findViewById(R.id.probeButton).setOnClickListener(event -> onProbeClicked(editText, event));
        root.findViewById(R.id.templateButton).setOnClickListener(event -> showTemplateSheet(editText, event));


        // The keyboard's Done action takes the same path as tapping the probe button; any other
        // action returns false so the default handling still runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                root.findViewById(R.id.probeButton).performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * 校验 domain 格式是否有效
     *
     * @param domain 不带协议头的域名
     * @return 格式有效时为 true
     */
    public static boolean isValidDomain(String domain) {
        // Needs at least two dot-separated labels, each 1 to 63 letters, digits or hyphens and not
        // starting or ending with a hyphen: "example.com" matches, while "localhost", "-a.com",
        // "a.com:8080" and "a.com/x" do not.
        String regex = "^(?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.(?!-)[A-Za-z0-9-]{1,63}(?<!-)(\\.(?!-)[A-Za-z0-9-]{1,63}(?<!-))*$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(domain).matches();
    }

    /**
     * enabled is true in manual-entry mode; the message warns a signed-out user who switches to
     * the account picker, where onRegionClicked will refuse to open.
     */
    private void onLoginCheckChanged(CompoundButton view, boolean enabled) {
        if (!enabled) {
            manualInputLayout.setVisibility(View.GONE);
            accountSelectLayout.setVisibility(View.VISIBLE);
        } else {
            manualInputLayout.setVisibility(View.VISIBLE);
            accountSelectLayout.setVisibility(View.GONE);
        }

        if (!loggedIn && !enabled) {
            MessageUtils.showMessage(getContext(), "非登录状态仅支持输入域名进行探测", Toast.LENGTH_LONG);
        }
    }

    /**
     * 选择地域
     */
    private void onRegionClicked(View view) {
        // Regions and buckets come from the signed-in account, so a signed-out user can only use
        // manual entry.
        if (!loggedIn) {
            MessageUtils.showMessage(getContext(), "请登录后使用探测功能", Toast.LENGTH_LONG);
            return;
        }

        // Copying into a new list keeps the appended entry out of the view model's own region
        // list.
        List<String> items = new ArrayList<>(viewModel.getTerritoryRegions());
        // The last entry is a marker that onConfirm recognises by its exact text and answers with
        // a free-text region dialog instead of a direct selection.
        items.add(items.size(), "输入地域");

        regionDialog.setItems(items);
        regionDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String value) {
                if (value.equals("输入地域")) {
                    InputDialog inputDialog = new InputDialog();
                    inputDialog.setListener(new InputDialog.InputListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(String value) {
                            regionButton.setText(value);
                            // A typed region is stored exactly as entered, with no check against
                            // the listed regions.
                            viewModel.setRegion(value);

                            // 重置存储桶
                            bucketButton.setText("选择存储桶");
                            viewModel.setBucket(null);
                        }
                    });
                    DialogFragmentUtils.show(getFragmentManager(), "RegionInputDialogFragment", inputDialog);
                } else {
                    regionButton.setText(value);
                    // Any region change also clears the bucket below, so onProbeClicked cannot
                    // join the new region with a bucket chosen for the old one.
                    viewModel.setRegion(value);

                    // 重置存储桶
                    bucketButton.setText("选择存储桶");
                    viewModel.setBucket(null);
                }
            }
        });

        DialogFragmentUtils.show(getFragmentManager(), "chooseRegionDialog", regionDialog);
    }

    /**
     * 选择存储桶
     */
    private void onBucketClicked(View view) {
        // Buckets are looked up per region, so a region must be chosen first.
        if (TextUtils.isEmpty(viewModel.getRegion())) {
            MessageUtils.showMessage(getContext(), "请选择探测地域", Toast.LENGTH_LONG);
            return;
        }

        // A null list and an empty list both fall through to the "empty list" message instead of
        // opening the picker.
        if (viewModel.getRegionBuckets(viewModel.getRegion()) != null && !viewModel.getRegionBuckets(viewModel.getRegion()).isEmpty()) {
            bucketDialog.setItems(viewModel.getRegionBuckets(viewModel.getRegion()));
            bucketDialog.setCallback(new WheelPickerDialog.PickerCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(String value) {
                    bucketButton.setText(value);
                    viewModel.setBucket(value);
                }
            });
            DialogFragmentUtils.show(getFragmentManager(), "chooseBucketDialog", bucketDialog);
            return;
        }

        MessageUtils.showMessage(getContext(), "存储桶列表为空", Toast.LENGTH_LONG);
    }

    /**
     * 探测按钮处理
     */
    private void onProbeClicked(EditText editText, View view) {
        // Checked means the user typed the domain; unchecked means it is built from the picked
        // region and bucket.
        if (loginCheckBox.isChecked()) {
            String domain = editText.getText().toString();
            if (domain.isEmpty()) {
                Toast.makeText(getContext(), "请输入要诊断的域名", Toast.LENGTH_SHORT).show();
                return;
            }

            // These placeholders come from the template sheet and must be replaced before the text
            // can be probed.
            if (domain.contains("<桶名>")) {
                Toast.makeText(getContext(), "需要将<桶名>替换为真实的桶名", Toast.LENGTH_LONG).show();
                return;
            }

            if (domain.contains("<地域>")) {
                Toast.makeText(getContext(), "需要将<地域>替换为真实的地域", Toast.LENGTH_LONG).show();
                return;
            }

            if (domain.startsWith("http://") || domain.startsWith("https://")) {
                domain = domain.substring(domain.indexOf("//") + 2);
            }

            if (!isValidDomain(domain)) {
                Toast.makeText(getContext(), "请输入有效的域名", Toast.LENGTH_SHORT).show();
                return;
            }

            // 存储输入的域名
            saveSetting("InputDomain", domain);

            // Only the stripped, validated form is saved; outside a ProbeContainerFragment nothing
            // further happens after saving.
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ProbeContainerFragment) {
                ((ProbeContainerFragment) parentFragment).showDomainProbe(domain);
            }
        } else {
            // Account mode needs both a region and a bucket from the view model before a domain
            // can be built.
            if (TextUtils.isEmpty(viewModel.getRegion())) {
                MessageUtils.showMessage(getContext(), "请选择探测地域", Toast.LENGTH_LONG);
                return;
            }

            if (TextUtils.isEmpty(viewModel.getBucket())) {
                MessageUtils.showMessage(getContext(), "请选择存储桶", Toast.LENGTH_LONG);
                return;
            }

            Fragment parentFragment = getParentFragment();
            // For bucket "demo" and region "ap-guangzhou" this gives
            // "demo.cos.ap-guangzhou.myqcloud.com"; this built name is neither validated nor
            // saved.
            if (parentFragment instanceof ProbeContainerFragment) {
                ((ProbeContainerFragment) parentFragment).showDomainProbe(String.format("%s.cos.%s.myqcloud.com", viewModel.getBucket(), viewModel.getRegion()));
            }
        }
    }

    /**
     * 显示模板域名
     */
    private void showTemplateSheet(EditText editText, View event) {
        // A detached fragment has no context to build the sheet with.
        if (getContext() == null) {
            return;
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        View bottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.domain_template_sheet, null);

        bottomSheet.findViewById(R.id.templateCancelButton).setOnClickListener(clickTemplate -> {
            bottomSheetDialog.dismiss();
        });

        bottomSheet.findViewById(R.id.myqcloudTemplateButton).setOnClickListener(clickTemplate -> {
            // Text and hint both take the template; its placeholders make onProbeClicked reject it
            // until they are replaced.
            editText.setText("<桶名>.cos.<地域>.myqcloud.com");
            editText.setHint("<桶名>.cos.<地域>.myqcloud.com");
            bottomSheetDialog.dismiss();
        });

        bottomSheet.findViewById(R.id.tencentcosTemplateButton).setOnClickListener(clickTemplate -> {
            editText.setText("<桶名>.cos.<地域>.tencentcos.com");
            editText.setHint("<桶名>.cos.<地域>.tencentcos.com");
            bottomSheetDialog.dismiss();
        });

        bottomSheet.findViewById(R.id.customTemplateButton).setOnClickListener(clickTemplate -> {
            // Unlike the other templates, this one has no placeholders and already passes
            // isValidDomain.
            editText.setText("example.com");
            editText.setHint("example.com");
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
    }

    /**
     * All settings share the private "CosNetworkProbing" preferences file; apply writes in the
     * background, and the call does nothing while detached.
     */
    public void saveSetting(String key, String value) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences.Editor editor = getContext().getSharedPreferences("CosNetworkProbing", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null while detached or when the key has never been saved.
     */
    public String loadSetting(String key) {
        if (getContext() == null) {
            return null;
        }

        SharedPreferences prefs = getContext().getSharedPreferences("CosNetworkProbing", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.domain_input_fragment, container, false);

        // Scoped to this fragment, so the picked region and bucket survive configuration changes
        // along with it.
        this.viewModel = ViewModelProviders.of(this).get(SpeedTestViewModel.class);
        loggedIn = LoginComponentHolder.get().getLoginService().isLoggedIn();

        initViews(root);
        this.regionDialog = new WheelPickerDialog();
        this.bucketDialog = new WheelPickerDialog();

        if (loggedIn) {
            // Only an account can list buckets; signed-out users never trigger a fetch.
            viewModel.fetchBuckets();
        }

        // Tied to this fragment's lifecycle, so updates stop once it is destroyed.
        viewModel.isLoading().observe(this, this::setProgressVisible);

        return root;
    }
}
