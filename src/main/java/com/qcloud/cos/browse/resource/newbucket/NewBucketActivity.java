/*
 * Screen for creating a bucket from a name, region, access control setting and availability zone
 * mode. initialize wires the views and builds the pickers with their callbacks. It then sets the
 * ACL to private and picks the first listed region, so the form starts with those filled. Typing
 * re-validates the name and refreshes the URL preview, and picker choices write the fields that
 * submit reads. submit checks the input, appends the account id to the name and calls the
 * repository; on success it finishes with the bucket name, region and creation time in the result
 * intent.
 */
package com.qcloud.cos.browse.resource.newbucket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.AclSelectorDialog;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.repository.AccessPathRepository;
import com.tencent.cos.xml.common.COSACL;

import app.track.event.TrackHelper;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;

import java.util.LinkedList;
import java.util.List;

public class NewBucketActivity extends BaseActivity {
    private EditText bucketNameInput;
    private TextView urlView;
    private TextView regionView;
    private TextView aclView;
    private View azRow;
    private TextView azView;

    private WheelPickerDialog regionChooser;
    private AclSelectorDialog authorityChooser;
    private WheelPickerDialog azChooser;
    /**
     * One dialog instance is reused for every show and dismiss; the fragment tag decides whether
     * it is on screen.
     */
    private MessageDialog loadingFragment;

    private RegionsManager regionsManager;
    private COSACL acl;
    /**
     * Holds the region id, not the label shown in regionView; null until a region is chosen.
     */
    private String regionId;
    /**
     * True only when the multi-AZ label is chosen; reset when the selected region disables
     * multi-AZ.
     */
    private boolean multiAz = false;

    /**
     * The layout must be set before initialize, which looks up the views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bucket);
        ScreenUtils.applyTranslucentStatus(this);
        regionsManager = RegionsManager.getInstance();
        initialize();
    }

    /**
     * Dismisses only while the tagged fragment is present, so a second dismiss is skipped.
     */
    private void dismissLoading() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.findFragmentByTag("loadingFragmentTag") != null) {
            loadingFragment.dismiss();
        }
    }

    /**
     * Shows only when no fragment with the tag is attached, so a second call while it is showing
     * is skipped.
     */
    private void showLoading() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.findFragmentByTag("loadingFragmentTag") == null) {
            loadingFragment.show(fm, "loadingFragmentTag");
        }
    }

    private boolean isLowerLetter(char c) {
        return c <= 'z' && c >= 'a';
    }

    private boolean isDigit(char c) {
        return c <= '9' && c >= '0';
    }

    /**
     * Accepts only lowercase ASCII letters, digits and hyphens, with no hyphen at either end. For
     * example "logs-2" passes, while "-logs", "Logs" and an empty name fail.
     */
    private boolean isValidBucketName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.startsWith("-") || name.endsWith("-")) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (!isLowerLetter(c) && !isDigit(c) && c != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order: account id, then completeness of name, region and ACL, then name
     * format. The first failure shows its toast and stops. The loading dialog stays up until the
     * observer sees a result.
     */
    private void submit() {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            CosApplication.getInstance().showToastText(getString(R.string.appIdEmptyTip));
            return;
        }

        String bucketName = bucketNameInput.getText().toString();
        if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(regionId) || acl == null) {
            CosApplication.getInstance().showToastText(getString(R.string.bucketInfoIncompleteTip));
            return;
        }
        if (!isValidBucketName(bucketName)) {
            CosApplication.getInstance().showToastText(getString(R.string.bucketNameInvalidTip));
            return;
        }

        AccessPathRepository repository =
                AppComponentHolder.get().getAccessPathRepository();
        String fullName = composeBucketName(bucketName, appId);
        showLoading();
        // A null value is ignored and the dialog stays up. Any Wrapper counts as success, whatever
        // boolean it holds. A StringValue is shown as a toast, and the screen stays open for
        // another try.
        repository.createBucket(regionId, fullName, acl, multiAz).observe(this, new Observer<ValueFactory<Boolean>>() {
            @Override public void onChanged(ValueFactory<Boolean> value) {
                if (value == null) return;
                if (value instanceof Wrapper) {
                    dismissLoading();
                    String time = DateUtils.currentDateTime();
                    finishWithResult(Activity.RESULT_OK, buildResultIntent(fullName, regionId, time));
                } else if (value instanceof StringValue) {
                    dismissLoading();
                    CosApplication.getInstance()
                            .showToastText(((StringValue) value).getValue());
                }
            }
        });
    }

    /**
     * For example, name "logs" and account id "100" give "logs-100".
     */
    private String composeBucketName(String bucketName, String appId) {
        return String.format("%s-%s", bucketName, appId);
    }

    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    private void cancel() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    private void onConfirmClicked() {
        submit();
    }

    private void onRegionClicked(View v) {
        showRegionChooser();
    }

    private void onAclClicked(View v) {
        showAclChooser(acl);
    }

    private void onAzClicked(View v) {
        showAzChooser();
    }

    /**
     * Result extras use the keys name, region and time; the name already carries the account id
     * suffix.
     */
    private Intent buildResultIntent(String bucketName, String regionId, String createTime) {
        Intent intent = new Intent();
        intent.putExtra("name", bucketName);
        intent.putExtra("region", regionId);
        intent.putExtra("time", createTime);
        return intent;
    }

    /**
     * Any ACL other than the three handled falls back to the literal ERROR label.
     */
    private String aclLabel(COSACL acl) {
        if (acl == COSACL.PRIVATE) {
            return getResources().getString(R.string.aclPrivate);
        } else if (acl == COSACL.PUBLIC_READ) {
            return getResources().getString(R.string.aclPublicRead);
        } else if (acl == COSACL.PUBLIC_READ_WRITE) {
            return getResources().getString(R.string.aclPublicReadWrite);
        }
        return "ERROR";
    }

    private void setAcl(COSACL acl) {
        this.acl = acl;
        aclView.setText(aclLabel(acl));
    }

    private void setAzLabel(String text) {
        azView.setText(text);
    }

    /**
     * An empty name keeps the normal style, so only non-empty invalid text gets the error style.
     * submit still rejects an empty name on its own.
     */
    private void updateNameStyle(String name) {
        if (!TextUtils.isEmpty(name) && !isValidBucketName(name)) {
            bucketNameInput.setBackground(getResources().getDrawable(R.drawable.input_error_background));
            bucketNameInput.setTextColor(getResources().getColor(R.color.errorText));
        } else {
            bucketNameInput.setBackground(getResources().getDrawable(R.drawable.input_normal_background));
            bucketNameInput.setTextColor(getResources().getColor(R.color.normalText));
        }
    }

    private void updateUrlPreview() {
        urlView.setText(buildBucketUrl(
                bucketNameInput.getText().toString(),
                regionId));
    }

    /**
     * Called after each edit, so the style and the preview follow every keystroke.
     */
    private void onNameChanged(String name){
        updateNameStyle(name);
        updateUrlPreview();
    }

    /**
     * Maps the picked label back to a region id, then shows or hides the AZ row for that region.
     * If multi-AZ was chosen and the new region disables it, the choice falls back to single AZ
     * and its label. The preview is refreshed last so that it uses the new id.
     */
    private void selectRegion(String text) {
        regionId = RegionsManager.getInstance().regionFromLabel(text);
        regionView.setText(text);
        boolean mazDisabled = RegionsManager.getInstance().isDisableMAZ(regionId);
        ViewUtils.setVisible(azRow, !mazDisabled);
        if (mazDisabled && multiAz) {
            multiAz = false;
            setAzLabel(CosApplication.getInstance().getDefaultResources()
                    .getString(R.string.singleAzLabel));
        }
        updateUrlPreview();
    }

    /**
     * The tag check stops a second dialog when the row is tapped again while one is showing; the
     * other choosers work the same way.
     */
    private void showAclChooser(COSACL initialAcl) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.findFragmentByTag("chooseAuthorityFragmentTag") == null) {
            authorityChooser.setInitialAcl(initialAcl);
            authorityChooser.show(fm, "chooseAuthorityFragmentTag");
        }
    }

    private void showAzChooser() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.findFragmentByTag("chooseAzFragmentTag") == null) {
            azChooser.show(fm, "chooseAzFragmentTag");
        }
    }

    private void showRegionChooser() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.findFragmentByTag("chooseRegionFragmentTag") == null) {
            regionChooser.show(fm, "chooseRegionFragmentTag");
        }
    }

    /**
     * The dialogs are created here before the click listeners that show them are attached. setAcl
     * and selectRegion run last because they write to views found above.
     */
    private void initialize() {
        TrackHelper.reportCreateBucketPageShow();
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(() -> cancel());
        toolbar.setOnActionClickListener(() -> onConfirmClicked());
        View regionSelector = findViewById(R.id.regionSelector);
        View aclSelector = findViewById(R.id.aclSelector);
        urlView = findViewById(R.id.bucketUrl);
        regionView = findViewById(R.id.regionText);
        aclView = findViewById(R.id.aclText);
        azRow = findViewById(R.id.azRow);
        azView = findViewById(R.id.azText);

        TextView appIdView = findViewById(R.id.appIdSuffix);
        // With no account this shows only the hyphen.
        appIdView.setText("-".concat(getAppId()));

        bucketNameInput = findViewById(R.id.bucketNameInput);
        bucketNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                onNameChanged(s.toString());
            }
        });
        // Runs once before a region is picked, so the region part shows its hint until
        // selectRegion refreshes it.
        updateUrlPreview();

        regionChooser = new WheelPickerDialog();
        regionChooser.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override public void onCancel() {
                // Not implemented.
            }

            @Override public void onConfirm(String selectText) {
                selectRegion(selectText);
            }
        });
        List<String> regionNames = regionsManager.readableTerritoryRegions();
        regionChooser.setItems(regionNames);

        azChooser = new WheelPickerDialog();
        List<String> withLabels = new LinkedList<>();
        final String multiAZ =
                CosApplication.getInstance().getDefaultResources()
                        .getString(R.string.multiAzLabel);
        final String singleAZ = CosApplication.getInstance().getDefaultResources()
                        .getString(R.string.singleAzLabel);
        withLabels.add(multiAZ);
        withLabels.add(singleAZ);
        azChooser.setItems(withLabels);
        azChooser.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String selectText) {
                // Any selection other than the multi-AZ label means single AZ.
                multiAz = selectText.equals(multiAZ);
                setAzLabel(selectText);
            }
        });

        authorityChooser = new AclSelectorDialog();
        authorityChooser.setListener(new AclSelectorDialog.OnAclSelectedListener() {
            @Override public void onCancel() {
                // Not implemented.
            }

            @Override public void onAclSelected(COSACL acl) {
                setAcl(acl);
            }
        });

        loadingFragment = new MessageDialog();

        regionSelector.setOnClickListener(v -> onRegionClicked(v));
        aclSelector.setOnClickListener(v -> onAclClicked(v));
        azRow.setOnClickListener(v -> onAzClicked(v));
        setAcl(COSACL.PRIVATE);
        // With an empty region list no region is chosen, so submit rejects the form as incomplete.
        if (!regionNames.isEmpty()) {
            selectRegion(regionNames.get(0));
        }
    }

    /**
     * Returns an empty string when there is no current account, which submit treats as missing.
     */
    private String getAppId() {
        AccountInfo account = CurrentAccount.getInstance().getAccount();
        return account != null ? account.getAccountId() : "";
    }

    /**
     * Builds the host as name-appId.cos.region under the service domain. An empty name or region
     * is replaced by its hint string in angle brackets.
     */
    private String buildBucketUrl(String name, String regionId) {
        AccountInfo account = CurrentAccount.getInstance().getAccount();
        String appId = account != null ? account.getAccountId() : "";
        return String.format("%s-%s.cos.%s.myqcloud.com",
                TextUtils.isEmpty(name) ? String.format("<%s>",
                        getString(R.string.bucketNameHint)) : name,
                appId,
                TextUtils.isEmpty(regionId) ? String.format("<%s>",
                        getString(R.string.regionHint)) : regionId);
    }
}
