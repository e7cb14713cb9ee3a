/*
 * Shows a bucket's public ACL and its per-user permission count, and lets the user change the ACL
 * or open per-user permission editing. onResume loads COSPermissions and records the ACL in
 * currentAcl. Picking a different ACL opens a confirm dialog that carries the choice as its
 * payload. Confirming calls updateAcl, which sends a policy built from the new ACL plus the loaded
 * user permissions. It watches the result once, then reloads everything. permissions and
 * currentAcl are shared state, written both by the load path and by the update path.
 */
package com.qcloud.cos.browse.component.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.PermissionEditFragment;
import com.qcloud.cos.browse.util.AclPolicies;
import com.tencent.cos.xml.common.COSACL;

import app.bucket.ComponentHolder;
import app.track.event.AuthorityStep;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class BucketAclFragment extends BaseFragment {
    /**
     * This is null until the first successful load, and updateAcl does nothing while it is null.
     */
    private COSPermissions permissions;
    private String region;
    private String bucket;
    private SelectDialogFragment<COSACL> aclPicker;
    private ConfirmDialog<COSACL> aclConfirmDialog;

    private TextView aclText;
    private TextView permissionText;
    private ImageView aclIcon;
    private ImageView userIcon;
    private View globalAuthorityItem;
    private View resourceItem;
    /**
     * Holds the ACL from the last load or the last successful update. Picking this same value
     * again is ignored.
     */
    private COSACL currentAcl;
    private SimpleToolbar toolbar;

    private void goBack() {
        handleBackPressed();
    }

    private void onGlobalAuthorityClick(View v) {
        DialogFragmentUtils.show(getFragmentManager(), "choose_global_authority", aclPicker);
        TrackHelper.reportBucketAuthPublicClick();
    }

    /**
     * Request code 40010 is passed, but no result is read here. Changes show up because onResume
     * reloads the permissions on return.
     */
    private void onResourceClick(View view) {
        FragmentContainerActivity.startFromFragmentWithArgs(BucketAclFragment.this, PermissionEditFragment.class,
                permissions,
                buildArguments(region, bucket), 40010);
    }

    private void initViews(View view) {
        aclText = view.findViewById(R.id.acl_text);
        permissionText = view.findViewById(R.id.permission_text);
        aclIcon = view.findViewById(R.id.acl_progress);
        userIcon = view.findViewById(R.id.user_progress);
        globalAuthorityItem = view.findViewById(R.id.global_authority_item);
        resourceItem = view.findViewById(R.id.resource_item);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(() -> goBack());
        globalAuthorityItem.setOnClickListener((v) -> onGlobalAuthorityClick(v));
        resourceItem.setOnClickListener((v) -> onResourceClick(v));

        // The picker callback only reaches aclConfirmDialog when the user picks a value, which is
        // after the dialog has been created below.
        setupAclPicker();

        aclConfirmDialog = new ConfirmDialog<>();
        aclConfirmDialog.setVisibilities(false, false, true);
        // The message includes bucket, so readArguments must have run before initViews, as
        // onCreateView ensures.
        aclConfirmDialog.setMessage(getString(R.string.acl_change_confirm, bucket));
        aclConfirmDialog.setWidth(250);
        aclConfirmDialog.setCancelable(false);
        aclConfirmDialog.setActionListener(new ConfirmDialog.ConfirmListener<COSACL>() {
            @Override
            public void onPositive(COSACL value) {
                updateAcl(value);
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * Without an arguments bundle, region and bucket stay null and are passed to the API calls as
     * null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            region = bundle.getString("region");
            bucket = bundle.getString("bucket");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bucket_acl, container, false);
        readArguments();
        initViews(view);
        TrackHelper.reportBucketAuthPageView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissions();
    }

    /**
     * The items are, in order, private, public-read and public-read-write. Only public-read-write
     * carries warning text.
     */
    private void setupAclPicker() {
        List<SelectDialogFragment.SelectItem<COSACL>> aclTypes = new ArrayList<>();
        SelectDialogFragment.SelectItem privateItem = new SelectDialogFragment.SelectItem<>(
                getResources().getString(R.string.acl_private_title),
                getResources().getString(R.string.acl_private_desc),
                "",
                false,
                COSACL.PRIVATE);

        SelectDialogFragment.SelectItem readonlyItem = new SelectDialogFragment.SelectItem<>(
                getResources().getString(R.string.acl_public_read_title),
                getResources().getString(R.string.acl_public_read_desc),
                "",
                false,
                COSACL.PUBLIC_READ);

        SelectDialogFragment.SelectItem readwriteItem = new SelectDialogFragment.SelectItem<>(
                getResources().getString(R.string.acl_public_read_write_title),
                getResources().getString(R.string.acl_public_read_write_desc),
                getResources().getString(R.string.acl_public_read_write_warning),
                false,
                COSACL.PUBLIC_READ_WRITE);

        aclTypes.add(privateItem);
        aclTypes.add(readonlyItem);
        aclTypes.add(readwriteItem);
        aclPicker = new SelectDialogFragment<>();
        aclPicker.setItems(aclTypes);
        aclPicker.setCallback(new SelectDialogFragment.SelectListener<COSACL>() {
            @Override
            public void onSelected(int id, COSACL value) {
                // Picking the current ACL again, or picking while detached from an activity, opens
                // nothing.
                if (currentAcl == value || getActivity() == null)  return;
                // The payload carries the chosen ACL through the dialog to onPositive.
                aclConfirmDialog.setPayload(value);
                aclConfirmDialog.showIfAbsent(getActivity().getSupportFragmentManager(), "acl_confirm");
            }

            @Override
            public void onCancel2() {

            }
        });
    }

    /**
     * Progress replaces the ACL label while the request runs. buildPolicy combines the chosen ACL
     * with the already loaded user permissions, so per-user grants are sent along with the new
     * ACL.
     */
    private void updateAcl(COSACL acl) {
        if (permissions == null) return;
        ViewUtils.setVisible(aclIcon, true);
        ViewUtils.setVisible(aclText, false);
        LiveData<ValueFactory<Boolean>> data = ComponentHolder.getInstance()
                .getApiService().putBucketAcl(region, bucket, AclPolicies.buildPolicy(acl, permissions.userPermissions));
        // LiveData observers have to be registered on the main thread
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> observeAclUpdate(data, acl));
    }

    /**
     * The observer removes itself on its first value, so each update is handled once. Wrapper
     * means success, and currentAcl and the picker move to the new ACL. StringValue carries an
     * error text that is shown as a toast, and currentAcl is left unchanged. In every case the
     * label is redrawn, the permissions are reloaded and the progress is hidden.
     */
    private void observeAclUpdate(LiveData<ValueFactory<Boolean>> result, COSACL acl) {
        result.observe(BucketAclFragment.this, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> valueString) {
                result.removeObserver(this);
                if (valueString instanceof Wrapper) {
                    currentAcl = acl;
                    aclPicker.selectValue(acl);
                    TrackHelper.reportBucketDetailStatus(AuthorityStep.MODIFY_AUTHORITY_SUCCESS);
                } else if (valueString instanceof StringValue)  {
                    MessageUtils.showMessage(getContext(), ((StringValue) valueString).getValue(), Toast.LENGTH_SHORT);
                }
                // After a failure, currentAcl still holds the old value, so the label goes back to
                // the previous ACL.
                aclText.setText(aclLabel(currentAcl));
                refreshPermissions();
                ViewUtils.setVisible(aclIcon, false);
                ViewUtils.setVisible(aclText, true);
            }
        });
    }

    /**
     * Both progress icons replace the texts until a non-null result arrives. A null value returns
     * early and leaves the icons showing.
     */
    private void refreshPermissions() {
        ViewUtils.setVisible(aclIcon, true);
        ViewUtils.setVisible(userIcon, true);
        ViewUtils.setVisible(permissionText, false);
        ViewUtils.setVisible(aclText, false);
        LiveData<ValueFactory<COSPermissions>> liveData = ComponentHolder.getInstance().getApiService().bucketPermission(region, bucket);
        liveData.observe(this, new Observer<ValueFactory<COSPermissions>>() {
            @Override
            public void onChanged(ValueFactory<COSPermissions> valueString) {
                if (valueString == null) {
                    return;
                }
                if (valueString instanceof StringValue) {
                    // On a load failure both texts show the same failure message, and permissions
                    // and currentAcl keep their earlier values.
                    aclText.setText(R.string.permission_load_failed);
                    permissionText.setText(R.string.permission_load_failed);
                } else if (valueString instanceof Wrapper) {
                    permissions = (COSPermissions) ((Wrapper) valueString).getValue();
                    aclText.setText(permissions.allUsersPermission.readablePermission());
                    // The count is 0 when the user permission list is null.
                    permissionText.setText(getString(R.string.user_permission_count, permissions.userPermissions != null ? permissions.userPermissions.size() : 0));
                    // Records the ACL derived from the all-users permission and pre-selects it in
                    // the picker, so re-picking it does nothing.
                    currentAcl = permissions.allUsersPermission.toCOSACL();
                    aclPicker.selectValue(currentAcl);
                }
                ViewUtils.setVisible(aclIcon, false);
                ViewUtils.setVisible(userIcon, false);
                ViewUtils.setVisible(permissionText, true);
                ViewUtils.setVisible(aclText, true);
            }
        });
    }

    /**
     * Uses the same "region" and "bucket" keys that readArguments reads.
     */
    private Bundle buildArguments(String region, String bucket) {
        Bundle result = new Bundle();
        result.putString("region", region);
        result.putString("bucket", bucket);
        return result;
    }

    /**
     * Maps the three known ACLs to labels. Anything else, including a null currentAcl before any
     * load, gets the acl_other label.
     */
    private String aclLabel(COSACL acl) {
        if (acl == COSACL.PUBLIC_READ) {
            return CosApplication.getInstance().getResources().getString(R.string.acl_public_read);
        } else if (acl == COSACL.PUBLIC_READ_WRITE) {
            return CosApplication.getInstance().getResources().getString(R.string.acl_public_read_write);
        } else if (acl == COSACL.PRIVATE) {
            return CosApplication.getInstance().getResources().getString(R.string.acl_private);
        } else {
            return CosApplication.getInstance().getResources().getString(R.string.acl_other);
        }
    }

}
