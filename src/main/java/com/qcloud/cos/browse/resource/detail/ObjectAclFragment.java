/*
 * Shows an object's access settings and lets the user change its public ACL. Callers set the
 * target with setTarget and may switch to read-only before the view is built; onResume then loads
 * permissions through the object repository unless read-only or no region is set. Picking a new
 * ACL in the sheet opens a confirm dialog, whose positive button calls updateAcl. The result goes
 * to onAclUpdated, which stores the ACL, updates the label and reloads permissions. The loaded
 * COSPermissions are kept because a non-default update rebuilds the policy from their user grants.
 */
package com.qcloud.cos.browse.resource.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.AclSheetFragment;
import com.qcloud.cos.browse.resource.PermissionEditFragment;
import com.qcloud.cos.browse.util.AclPolicies;
import com.tencent.cos.xml.common.COSACL;

import app.bucket.ComponentHolder;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

public class ObjectAclFragment extends Fragment {
    private String region;
    private String bucket;
    private String key;

    private TextView readPermissionView;
    private TextView aclTextView;
    private TextView permissionCountView;

    private TextView aclHintView;

    private ImageView aclLoading;
    private ImageView aclStatusIcon;

    private View globalAuthorityView;
    private View customAuthorityView;

    private AclSheetFragment aclPicker;

    /**
     * Carries the ACL picked in the sheet as payload until the user confirms.
     */
    private ConfirmDialog<COSACL> confirmDialog;

    /**
     * Last loaded permissions. They are null until the first successful load, and updateAcl
     * requires them for any non-default ACL.
     */
    private COSPermissions permissions;

    private boolean readOnly = false;

    /**
     * Current public ACL, as last loaded or last successfully updated. The picker compares against
     * it.
     */
    private COSACL acl;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TrackHelper.reportFileAuthPageView();

        View view = inflater.inflate(R.layout.fragment_object_acl, container, false);

        aclTextView = view.findViewById(R.id.aclText);
        permissionCountView = view.findViewById(R.id.userPermissionCount);
        readPermissionView = view.findViewById(R.id.readPermissionLabel);
        aclLoading = view.findViewById(R.id.aclLoading);
        aclStatusIcon = view.findViewById(R.id.aclStatusIcon);
        globalAuthorityView = view.findViewById(R.id.globalAuthority);
        customAuthorityView = view.findViewById(R.id.customAuthority);
        aclHintView = view.findViewById(R.id.aclHint);

        aclPicker = new AclSheetFragment();
        aclPicker.setChosenListener(new AclSheetFragment.AclChosenListener() {
            @Override
            public void onConfirmed(COSACL updated) {
                // Choosing the same ACL again, or making a choice after the fragment has left its
                // activity, opens no dialog.
                if (acl != updated && getActivity() != null) {
                    confirmDialog.setPayload(updated);
                    confirmDialog.showIfAbsent(getActivity().getSupportFragmentManager(), "acl_confirm");

                    TrackHelper.reportFileAuthPublicClick();
                }
            }

            @Override
            public void onCancelled() {}
        });

        globalAuthorityView.setOnClickListener(this::onGlobalAuthorityClick);
        customAuthorityView.setOnClickListener(this::onCustomAuthorityClick);

        // The dialog is built after the picker listener but before any tap can reach that
        // listener, so the listener finds it set.
        confirmDialog = new ConfirmDialog<>();
        confirmDialog.setVisibilities(false, false, true);
        confirmDialog.setMessage(getString(R.string.aclChangeConfirm));
        confirmDialog.setWidth(250);
        confirmDialog.setCancelable(false);
        confirmDialog.setCenterMessage(true);

        confirmDialog.setActionListener(new ConfirmDialog.ConfirmListener<COSACL>() {
            @Override
            public void onPositive(COSACL payload) {
                updateAcl(payload);
            }

            @Override
            public void onNegative() {}
        });

        // Read-only mode hides every editing control and shows the hint instead.
        ViewUtils.setVisible(readPermissionView, !readOnly);
        ViewUtils.setVisible(globalAuthorityView, !readOnly);
        ViewUtils.setVisible(customAuthorityView, !readOnly);
        ViewUtils.setVisible(aclHintView, readOnly);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the custom permission screen. It is
        // skipped when read-only or before setTarget has given a region.
        if (!readOnly && !TextUtils.isEmpty(region)) {
            loadPermissions();
        }
    }

    public void setTarget(String region, String bucket, String key) {
        this.region = region;
        this.bucket = bucket;
        this.key = key;
    }

    /**
     * The spinner and status icon show and both texts hide until the first non-null value. Each
     * call observes a new LiveData tied to this fragment's lifecycle.
     */
    private void loadPermissions() {
        ViewUtils.setVisible(aclLoading, true);
        ViewUtils.setVisible(aclStatusIcon, true);
        ViewUtils.setVisible(permissionCountView, false);
        ViewUtils.setVisible(aclTextView, false);

        ComponentHolder.getInstance().objectRepository().objectPermission(region, bucket, key).observe(this,
            new Observer<ValueFactory<COSPermissions>>() {
                @Override
                public void onChanged(ValueFactory<COSPermissions> valueFactory) {
                    if (valueFactory == null) {
                        return;
                    }

                    // A StringValue means the load failed; a Wrapper carries the permissions.
                    // Either way, the indicators are reset below.
                    if (valueFactory instanceof StringValue) {
                        aclTextView.setText(R.string.loadFailed);
                        permissionCountView.setText(R.string.loadFailed);
                    } else if (valueFactory instanceof Wrapper) {
                        permissions = (COSPermissions) ((Wrapper) valueFactory).getValue();
                        checkPermissions(getContext());

                        aclTextView.setText(permissions.allUsersPermission.readablePermission());
                        // A null user list is counted as 0 grants.
                        permissionCountView.setText(getString(R.string.userPermissionCount, permissions.userPermissions == null ? 0 : permissions.userPermissions.size()));

                        // The public part of the permissions becomes the current ACL and the
                        // picker's preselection.
                        acl = permissions.allUsersPermission.toCOSACL();
                        if (aclPicker != null) {
                            aclPicker.setPendingAcl(acl);
                        }
                    }

                    ViewUtils.setVisible(aclLoading, false);
                    ViewUtils.setVisible(aclStatusIcon, false);
                    ViewUtils.setVisible(permissionCountView, true);
                    ViewUtils.setVisible(aclTextView, true);
                }
            });
    }

    /**
     * The observer removes itself on its first value, so each update result is handled exactly
     * once.
     */
    private void observeAclResult(LiveData<ValueFactory<Boolean>> liveData, final COSACL updated) {
        liveData.observe(this, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                liveData.removeObserver(this);
                onAclUpdated(updated, booleanValueFactory);
            }
        });
    }

    private void updateAcl(COSACL acl) {
        ViewUtils.setVisible(aclLoading, true);
        ViewUtils.setVisible(aclTextView, false);

        // DEFAULT goes through the overload with null grant arguments. Any other ACL is sent as a
        // policy from AclPolicies that also carries the loaded user grants.
        if (acl == COSACL.DEFAULT) {
            ComponentHolder.getInstance().objectRepository().putObjectAcl(region, bucket, key, acl, null,
                null, null, null, null).observe(this, new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                    onAclUpdated(acl, booleanValueFactory);
                }
            });
        } else {
            // Without loaded permissions the user grants are unknown, so the update is dropped, a
            // load-failure message is shown and a reload starts.
            if (permissions == null) {
                MessageUtils.showMessage(getContext(), getString(R.string.loadFailed), Toast.LENGTH_SHORT);
                loadPermissions();
                return;
            }
            final COSACL updated = acl;

            final LiveData<ValueFactory<Boolean>> liveData = ComponentHolder.getInstance().objectRepository()
                .putObjectAcl(region, bucket, key, AclPolicies.buildPolicy(acl, permissions.userPermissions));

            // Observer registration is posted to the main-thread executor, since LiveData.observe
            // must run on the main thread.
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> observeAclResult(liveData, updated));
        }
    }

    private void onAclUpdated(COSACL acl, ValueFactory<Boolean> booleanValueFactory) {
        // A Wrapper means success, and the new ACL becomes current. A StringValue carries an error
        // text that is shown, leaving the old ACL; for example, a failed switch from PRIVATE to
        // PUBLIC_READ keeps the private label.
        if (booleanValueFactory instanceof Wrapper) {
            this.acl = acl;
            aclPicker.setPendingAcl(acl);
        } else if (booleanValueFactory instanceof StringValue) {
            MessageUtils.showMessage(getContext(), ((StringValue) booleanValueFactory).getValue(), Toast.LENGTH_SHORT);
        }
        this.aclTextView.setText(aclLabel(this.acl));
        // The reload first shows the spinner and hides the text. The two lines after it undo that,
        // so the label stays visible while the status icon marks the reload.
        loadPermissions();
        ViewUtils.setVisible(aclLoading, false);
        ViewUtils.setVisible(aclTextView, true);
    }

    /**
     * PUBLIC_READ, PUBLIC_READ_WRITE and PRIVATE get their own labels. DEFAULT and any other value
     * fall back to the inherit label.
     */
    private String aclLabel(final COSACL acl) {
        if (acl == COSACL.PUBLIC_READ) {
            return CosApplication.getInstance().getResources().getString(R.string.aclPublicRead);
        } else if (acl == COSACL.PUBLIC_READ_WRITE) {
            return CosApplication.getInstance().getResources().getString(R.string.aclPublicReadWrite);
        } else if (acl == COSACL.PRIVATE) {
            return CosApplication.getInstance().getResources().getString(R.string.aclPrivate);
        } else {
            return CosApplication.getInstance().getResources().getString(R.string.aclInherit);
        }
    }

    private void checkPermissions(Context context) {
        if (permissions == null) {
            return;
        }
    }

    private void onGlobalAuthorityClick(View view) {
        DialogFragmentUtils.show(getFragmentManager(), "choose_global_authority", aclPicker);
    }

    private void onCustomAuthorityClick(View view) {
        // Opens the permission editor with the loaded permissions, which may still be null, and
        // with region, bucket and key passed in a Bundle.
        FragmentContainerActivity.startFromFragmentWithArgs(this, PermissionEditFragment.class, permissions, buildArgs(region,
            bucket, key), 40010);
    }

    private Bundle buildArgs(String region, String bucket, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("region", region);
        bundle.putString("bucket", bucket);
        bundle.putString("key", key);
        return bundle;
    }
}
