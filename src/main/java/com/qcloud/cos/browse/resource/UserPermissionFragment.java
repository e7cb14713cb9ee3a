/*
 * Lets the user edit one user permission entry (who owns the grant, which account receives it, and
 * which permission names it holds) and hands the result back to the calling activity as JSON.
 * onInit parses any incoming JSON into the shared permission object and, when one arrives, marks
 * the page read-only. onCreateView binds the views, builds the owner wheel picker and the
 * permission selector, and creates an empty permission if none was passed. The owner picker, the
 * permission selector and the account picker (a UserSelectFragment started with request code
 * 40002) each write into the same permission object or into ownerLabel, then redraw their own row.
 * Saving validates the object, serializes it with Gson under the "permission" extra and finishes
 * the activity with RESULT_OK.
 */
package com.qcloud.cos.browse.resource;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.PermissionSelectorDialog;

import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.util.MessageUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个针对用户的授权设置页面
 */
public class UserPermissionFragment extends BaseFragment {
    private View ownerRow;
    private View userRow;
    private View permissionRow;
    private TextView ownerNameView;
    private TextView userNameView;
    private TextView permissionsView;

    /**
     * Offers exactly two choices, rootOwnerLabel and subAccountLabel, and the confirmed text
     * becomes ownerLabel.
     */
    private WheelPickerDialog ownerPicker; // all owner type ~
    /**
     * Its selection replaces permission.permissions as a whole list rather than merging into it.
     */
    private PermissionSelectorDialog permissionPicker; // 权限选择Dialog

    private ImageView backButton;
    private TextView saveButton;

    /**
     * 这是当前属性正在操作的用户权限对象。
     */
    private COSPermissions.UserPermission permission;
    /**
     * True exactly when onInit parsed a non-null permission; the account row then ignores clicks,
     * while the owner and permission rows stay editable.
     */
    private boolean readOnly;

    /**
     * Text shown on the owner row; submitPermission compares it with rootOwnerLabel to decide how
     * ownerUin is filled, so it should hold one of the two picker strings.
     */
    private String ownerLabel;

    /**
     * Resolved in onCreateView from the same string resources onInit uses, so the equality check
     * in submitPermission matches labels from either source.
     */
    private String rootOwnerLabel;
    private String subAccountLabel;

    /**
     * Derives ownerUin before validating. With the root label, the owner is the grantee's own uin;
     * otherwise it is the current account's token, falling back to the uin when no account is
     * available.
     */
    private void submitPermission() {
        if (rootOwnerLabel.equals(ownerLabel)) {
            this.permission.ownerUin = this.permission.uin;
        } else {
            AccountInfo account = CurrentAccount.getInstance().getAccount();
            this.permission.ownerUin = account != null ? account.getToken() : this.permission.uin;
        }

        // An empty uin, an empty ownerUin or an empty permission list shows a short toast and
        // keeps the page open.
        if (this.permission == null || TextUtils.isEmpty(this.permission.uin) ||
            TextUtils.isEmpty(this.permission.ownerUin) || this.permission.permissions == null ||
            this.permission.permissions.size() == 0) {
            MessageUtils.showMessage(getContext(), getResources().getString(ResourceIds.resIdC1),
                    Toast.LENGTH_SHORT);
            return ;
        }

        // The JSON reaches the caller only while the fragment is attached; when detached, saving
        // does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("permission", (new Gson()).toJson(this.permission));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Maps the five known permission names to localized strings; any other name is returned
     * unchanged.
     */
    private String permissionLabel(String permission) {
        Resources resources = CosApplication.getInstance().getDefaultResources();
        if (permission.equals("READ")) {
            return resources.getString(ResourceIds.resIdLowerJ0);
        } else if (permission.equals("WRITE")) {
            return resources.getString(ResourceIds.resIdLowerK0);
        } else if (permission.equals("READ_ACP")) {
            return resources.getString(ResourceIds.resIdLowerZ1);
        } else if (permission.equals("WRITE_ACP")) {
            return resources.getString(ResourceIds.resIdA1);
        } else if (permission.equals("FULL_CONTROL")) {
            return resources.getString(ResourceIds.resIdLowerM1);
        }
        return permission;
    }

    /**
     * 显示用户id。
     */
    private void showUin() {
        if (this.permission != null && this.permission.uin != null) {
            this.userNameView.setText(this.permission.uin);
        }
    }

    /**
     * 显示权限列表。
     */
    private void showPermissions() {
        if (this.permission != null && this.permission.permissions != null) {
            List<String> permissions = this.permission.permissions;
            String formattedPermissions = "";
            // Joins labels with the enumeration comma "、", so READ then WRITE_ACP gives
            // label(READ)、label(WRITE_ACP); a list of exactly four entries shows only the
            // FULL_CONTROL label.
            for (String permission : permissions) {
                if (this.permission.permissions.size() == 0) {
                    formattedPermissions = permissionLabel(permission);
                } else if (this.permission.permissions.size() == 4) {
                    formattedPermissions = permissionLabel("FULL_CONTROL");
                } else {
                    formattedPermissions +=
                            (TextUtils.isEmpty(formattedPermissions) ? permissionLabel(permission)
                             : "、" + permissionLabel(permission));
                }
            }
            this.permissionsView.setText(formattedPermissions);
        }
    }

    /**
     * 将权限信息反馈到页面上。
     */
    private void refreshViews() {
        // Each show method checks for nulls itself, so this can run in onCreateView before an
        // empty permission has been created.
        showOwner();
        showUin();
        showPermissions();
    }

    /**
     * 将授权对象的 type 选项显示到页面上。
     */
    private void showOwner() {
        if (this.permission != null && this.ownerLabel != null) {
            this.ownerNameView.setText(this.ownerLabel);
        }
    }

    /**
     * 点击[授权者类型]文本行。
     */
    private void onOwnerClicked(View view) {
        DialogFragmentUtils.show(getFragmentManager(), "chooseUserType", this.ownerPicker);
    }

    /**
     * 点击[授权对象账号]文本行。
     */
    private void onUserClicked(View view) {
        // On read-only pages the grantee is fixed; otherwise the current uin is passed so the
        // selector can prefill it, and the answer arrives in onActivityResult.
        if (this.readOnly) {
            return;
        }
        Bundle args = new Bundle();
        if (this.permission != null) {
            args.putString("uin", this.permission.uin);
        }
        FragmentContainerActivity.startFromFragmentWithArgs(this, UserSelectFragment.class, null,
                args, 40002);
    }

    /**
     * 点击[授权项]文本行。
     */
    private void onPermissionClicked(View view) {
        DialogFragmentUtils.show(getFragmentManager(), "choosePermission", this.permissionPicker);
    }

    /**
     * 点击[返回]按钮。
     */
    private void onBackClicked(View view) {
        closePage();
    }

    /**
     * 点击[保存]按钮。
     */
    private void onSaveClicked(View view) {
        submitPermission();
    }

    /**
     * 关闭当前页面。
     */
    private void closePage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected void onInit(String data) {
        try {
            // Malformed JSON is caught below and leaves permission null, so the page then behaves
            // as a new, editable entry.
            this.permission = (new Gson()).fromJson(data, COSPermissions.UserPermission.class);
            this.readOnly = this.permission != null;
            if (this.permission != null) {
                // Uses the same two strings the owner picker offers, keeping ownerLabel comparable
                // with rootOwnerLabel.
                ownerLabel =
                        permission.isRootUserPermission() ? getString(ResourceIds.resIdU1) : getString(ResourceIds.resIdD2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the uin is replaced, while owner and permissions are kept; permission is non-null
        // here because onCreateView creates one before the account row can be clicked.
        if (requestCode == 40002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.permission.uin = data.getStringExtra("accountId");
                showUin();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 这就是加载xml文件，构造view对象。
        View view = inflater.inflate(R.layout.browse_layout_upper_g, container, false);

        // 一旦加载了view对象，就可以实例化所有控件对象。
        this.ownerRow = view.findViewById(ViewIds.resIdLowerW);
        this.userRow = view.findViewById(ViewIds.resIdLowerT);
        this.permissionRow = view.findViewById(ViewIds.resIdLowerU);
        this.ownerNameView = view.findViewById(ViewIds.resIdLowerC3);
        this.userNameView = view.findViewById(ViewIds.resIdB2);
        this.permissionsView = view.findViewById(ViewIds.resIdE2);
        this.backButton = view.findViewById(ViewIds.resIdQ0);
        this.saveButton = view.findViewById(ViewIds.resIdI2);

        // 配置回调
        this.ownerRow.setOnClickListener(this::onOwnerClicked);
        this.userRow.setOnClickListener(this::onUserClicked);
        this.permissionRow.setOnClickListener(this::onPermissionClicked);

        // 刷新页面显示
        this.refreshViews();

        Bundle arguments = this.getArguments();
        // Missing arguments or a missing "type" key both default to "object".
        String type = arguments != null ? arguments.getString("type", "object") : "object";

        this.permissionPicker = new PermissionSelectorDialog();
        // Passes true exactly when the type is "object".
        this.permissionPicker.setBucketScope("object".equals(type));
        this.permissionPicker.setListener(new PermissionSelectorDialog.OnPermissionSelectedListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPermissionsSelected(List<String> permission) {
                UserPermissionFragment.this.permission.permissions = permission;
                UserPermissionFragment.this.showPermissions();
            }
        });

        this.backButton.setOnClickListener(this::onBackClicked);
        this.saveButton.setOnClickListener(this::onSaveClicked);

        this.ownerPicker = new WheelPickerDialog();
        this.rootOwnerLabel = this.getString(ResourceIds.resIdU1);
        this.subAccountLabel = this.getString(ResourceIds.resIdD2);
        
        List<String> list = new LinkedList<>();
        list.add(this.rootOwnerLabel);
        list.add(this.subAccountLabel);
        this.ownerPicker.setItems(list);
        this.ownerPicker.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                UserPermissionFragment.this.ownerLabel = text;
                UserPermissionFragment.this.showOwner();
            }
        });

        // The trailing drawable is removed on read-only pages, where onUserClicked returns early.
        if (this.readOnly) {
            this.userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        // Created after refreshViews, so a new page starts with blank rows; the picker callbacks
        // above mutate this same instance through the outer field.
        if (this.permission == null) {
            // 为用户设置初建立授权对象
            this.permission = new COSPermissions.UserPermission();
        }

        return view;
    }
}
