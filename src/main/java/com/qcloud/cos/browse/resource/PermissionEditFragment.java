/*
 * Shows and edits the per-user access grants of a COS bucket or object. The permission set arrives
 * as JSON through onInit, is sorted, and is listed in a RecyclerView; a long press selects a row
 * and opens an edit/delete menu, while the add button and the edit item launch
 * UserPermissionFragment, whose JSON result comes back through onActivityResult. Every change
 * builds a new user list, which saveUsers hands to a network thread that fetches the sub-account
 * list, drops users not among them, builds an AccessControlPolicy and writes it as a bucket or
 * object ACL depending on whether an object key was passed. The returned LiveData is observed on
 * the main thread, and only a success replaces the stored permissions and the shown list.
 */
package com.qcloud.cos.browse.resource;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPIService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import app.bucket.ComponentHolder;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PermissionEditFragment extends BaseFragment
{
    private TextView addUserView;
    private ImageView backButton;

    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    private ConfirmDialog confirmDialog;
    private MessageDialog loadingDialog;

    private PopupMenu popupMenu;
    /**
     * Row chosen by the last long press; the edit and delete menu items and canModifySelected all
     * read it, so it must be set before showUserMenu is called.
     */
    private COSPermissions.UserPermission selectedPermission;
    /**
     * Parsed permission model from onInit; its userPermissions list is replaced only after an ACL
     * write succeeds, so it always mirrors the last saved state.
     */
    private COSPermissions permissions;

    private String region;
    private String bucket;
    /**
     * Read from the fragment arguments; an empty objectKey means the whole screen works on the
     * bucket ACL instead of an object ACL.
     */
    private String objectKey;

    static class PermissionViewHolder extends RecyclerView.ViewHolder
    {
        private TextView uinText;
        private TextView typeText;
        private TextView permissionsText;

        public PermissionViewHolder(final View itemView)
        {
            super(itemView);
            uinText = itemView.findViewById(R.id.userUin);
            typeText = itemView.findViewById(R.id.userType);
            permissionsText = itemView.findViewById(R.id.userPermissions);
        }

        /**
         * Maps an ACL permission name to a localized label, ignoring case, so "read" and "READ"
         * give the same text; unknown names are shown unchanged.
         */
        private String permissionLabel(String permission)
        {
            CosApplication app = CosApplication.getInstance();
            Resources resources = app.getDefaultResources();
            if (permission.equalsIgnoreCase("READ")) {
                return resources.getString(R.string.permissionRead);
            } else if (permission.equalsIgnoreCase("WRITE")) {
                return resources.getString(R.string.permissionWrite);
            } else if (permission.equalsIgnoreCase("READ_ACP")) {
                return resources.getString(R.string.permissionReadAcp);
            } else if (permission.equalsIgnoreCase("WRITE_ACP")) {
                return resources.getString(R.string.permissionWriteAcp);
            } else if (permission.equalsIgnoreCase("FULL_CONTROL")) {
                return resources.getString(R.string.permissionFullControl);
            }
            return permission;
        }

        private String roleLabel(boolean isOwner)
        {
            CosApplication app = CosApplication.getInstance();
            Resources resources = app.getDefaultResources();
            if (isOwner) {
                return resources.getString(R.string.rootAccount);
            } else {
                return resources.getString(R.string.subAccount);
            }
        }

        /**
         * Fills one row: uin, a root/sub-account label, and the permission labels joined with "、",
         * e.g. ["READ","write"] becomes the read label, "、", then the write label; a null
         * permissions list leaves the text empty.
         */
        public void bind(COSPermissions.UserPermission p)
        {
            uinText.setText(p.uin);

            boolean isOwner = p.isRootUserPermission();
            typeText.setText(roleLabel(isOwner));

            String permissionText = "";
            if (p.permissions != null) {
                for (String permission: p.permissions) {
                    if (permissionText.length() == 0) {
                        permissionText = permissionLabel(permission);
                    } else {
                        permissionText += "、" + permissionLabel(permission);
                    }
                }
            }
            permissionsText.setText(permissionText);
        }
    }

    static class PermissionAdapter extends HeaderFooterAdapter<COSPermissions.UserPermission>
    {
        @Override
        protected int getItemLayout(int type)
        {
            return R.layout.item_user_permission;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, COSPermissions.UserPermission item, int position)
        {
            ((PermissionViewHolder)holder).bind(item);
        }

        @Override
        protected boolean handleItemLongClick(View v, COSPermissions.UserPermission item, int position)
        {
            return super.handleItemLongClick(v, item, position);
        }

        /**
         * Payloads are ignored; the whole row is rebound just as in bindItem.
         */
        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, COSPermissions.UserPermission item, List<Object> payloads, int position)
        {
            ((PermissionViewHolder)holder).bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int type)
        {
            return new PermissionViewHolder(view);
        }
    }

    /**
     * Returns a new list without the entries whose uin equals the target's, e.g. uins [1,2,3] with
     * target 2 give [1,3]; null entries and entries without a uin are kept, and a null target or
     * list returns the input itself.
     */
    private List<COSPermissions.UserPermission> excludeUser(List<COSPermissions.UserPermission> origin, COSPermissions.UserPermission target)
    {
        if (target == null || origin == null) {
            return origin;
        }

        List<COSPermissions.UserPermission> result = new LinkedList<>();
        for (COSPermissions.UserPermission p: origin) {
            if (p == null || p.uin == null || !p.uin.equals(target.uin)) {
                result.add(p);
            }
        }

        return result;
    }

    /**
     * Keeps the root account's own entry (ownerUin equal to uin) plus any entry whose uin is a
     * current sub-account. Example: owner 100, entries 100, 200 and 300, sub-accounts [200] leave
     * 100 and 200. With no sub-account data the list passes through unfiltered.
     */
    private List<COSPermissions.UserPermission> filterToSubAccounts(List<COSPermissions.UserPermission> origin, ListUsersResult listUsersResult)
    {
        if (listUsersResult == null || listUsersResult.getSubAccountInfos() == null) {
            return origin;
        }

        List<String> uins = new LinkedList<>();
        for (ListUsersResult.SubAccountInfo subAccountInfo: listUsersResult.getSubAccountInfos())
        {
            uins.add(subAccountInfo.uin);
        }

        List<COSPermissions.UserPermission> result = new LinkedList<>();
        for (COSPermissions.UserPermission permission: origin) {
            if (permission.ownerUin.equals(permission.uin) || uins.contains(permission.uin)) {
                // 保留
                result.add(permission);
            }
        }

        return result;
    }

    private void onBackClicked(View view)
    {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onAddClicked(View view)
    {
        openAddUser();
    }

    /**
     * Observes a single result of the bucket ACL write: the observer removes itself on the first
     * change, closes the loading dialog, and on a Wrapper value commits newUsers to the model and
     * adapter; a StringValue carries a message that is shown as a toast.
     */
    private void observeBucketAcl(LiveData data, final List<COSPermissions.UserPermission> newUsers)
    {
        data.observe(this, new Observer<ValueFactory<Boolean>>()
        {
            @Override
            public void onChanged(ValueFactory<Boolean> result)
            {
                data.removeObserver(this);
                DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
                if (result instanceof Wrapper) {
                    permissions.userPermissions = newUsers;
                    adapter.setItems(permissions.userPermissions);
                } else if (result instanceof StringValue) {
                    MessageUtils.showMessage(getContext(), ((StringValue) result).getValue(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Same single-shot handling as observeBucketAcl, used for the object ACL write.
     */
    private void observeObjectAcl(LiveData data, final List<COSPermissions.UserPermission> newUsers)
    {
        data.observe(this, new Observer<ValueFactory<Boolean>>()
        {
            @Override
            public void onChanged(ValueFactory<Boolean> result)
            {
                data.removeObserver(this);
                DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
                if (result instanceof Wrapper) {
                    permissions.userPermissions = newUsers;
                    adapter.setItems(permissions.userPermissions);
                } else if (result instanceof StringValue) {
                    MessageUtils.showMessage(getContext(), ((StringValue) result).getValue(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Runs on the network executor because listUsers is a blocking call. The save only goes ahead
     * when a result comes back; an exception closes the loading dialog and leaves the model
     * untouched.
     */
    private void filterAndSave(final List<COSPermissions.UserPermission> newUsers)
    {
        CloudAPIService cloudAPIService = ComponentHolder.getInstance().getCloudAPIFacade().getCloudAPIService(false);
        try {
            ListUsersRequest listUsersRequest = new ListUsersRequest();
            ListUsersResult listUsersResult = cloudAPIService.listUsers(listUsersRequest);
            if (listUsersResult != null)
            {
                saveAcl(filterToSubAccounts(newUsers, listUsersResult));
            }
        }
        catch (Exception e) {
            DialogFragmentUtils.dismiss(getFragmentManager(), "loadingDialog", loadingDialog);
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list in which the entry with the target's uin is swapped for the target in
     * place, or the target is appended if none matches. Example: uins [1,2] with target 2 give [1,
     * target]; target 3 gives [1,2,target].
     */
    private List<COSPermissions.UserPermission> replaceOrAddUser(List<COSPermissions.UserPermission> users, COSPermissions.UserPermission target)
    {
        if (target == null || users == null) {
            return users;
        }

        boolean isUserExists = false;
        List<COSPermissions.UserPermission> result = new LinkedList<>();
        for (COSPermissions.UserPermission p: users) {
            if (p != null && p.uin != null && p.uin.equals(target.uin)) {
                result.add(target);
                isUserExists = true;
            } else {
                result.add(p);
            }
        }

        if (isUserExists == false) {
            result.add(target);
        }

        return result;
    }

    /**
     * Sorts the list in place with UserPermission.compare so grants are written in the same order
     * the list is shown, then builds the full ACL from scratch; the write replaces every grant, so
     * users missing from the list lose access.
     */
    private void saveAcl(List<COSPermissions.UserPermission> users)
    {
        Collections.sort(users, new Comparator<COSPermissions.UserPermission>()
        {
            @Override
            public int compare(COSPermissions.UserPermission o1, COSPermissions.UserPermission o2)
            {
                return o1.compare(o2);
            }
        });

        AccountInfo accountInfo = CurrentAccount.getInstance().getAccount();
        AccessControlPolicy accessControlPolicy = new AccessControlPolicy();
        AccessControlPolicy.Owner owner = new AccessControlPolicy.Owner();
        // Without a current account the owner id is left unset.
        if (accountInfo != null) {
            owner.id = String.format("qcs::cam::uin/%s:uin/%s", accountInfo.getToken(), accountInfo.getToken());
        }
        AccessControlPolicy.AccessControlList accessControlList = new AccessControlPolicy.AccessControlList();
        List<AccessControlPolicy.Grant> grantList = new LinkedList<>();
        accessControlList.grants = grantList;
        accessControlPolicy.accessControlList = accessControlList;
        accessControlPolicy.owner = owner;

        // 设置所有用户权限
        for (String permission: permissions.allUsersPermission.permissions)
        {
            AccessControlPolicy.Grant grant = new AccessControlPolicy.Grant();
            AccessControlPolicy.Grantee grantee = new AccessControlPolicy.Grantee();
            grantee.uri = "http://cam.qcloud.com/groups/global/AllUsers";
            grant.grantee = grantee;
            grant.permission = permission;
            grantList.add(grant);
        }

        // Each user gets one grant per permission, with a grantee id built from ownerUin and uin,
        // e.g. owner 100 and uin 200 give "qcs::cam::uin/100:uin/200".
        for (COSPermissions.UserPermission user: users)
        {
            for (String permission: user.permissions)
            {
                AccessControlPolicy.Grant grant = new AccessControlPolicy.Grant();
                AccessControlPolicy.Grantee grantee = new AccessControlPolicy.Grantee();
                grantee.id = String.format("qcs::cam::uin/%s:uin/%s", user.ownerUin, user.uin);
                grant.grantee = grantee;
                grant.permission = permission;
                grantList.add(grant);
            }
        }

        // This method runs on the network thread, while LiveData.observe must be called on the
        // main thread, so observing is posted there.
        if (TextUtils.isEmpty(objectKey)) {
            LiveData data = ComponentHolder.getInstance().getCosRepository().putBucketAcl(region, bucket, accessControlPolicy);
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> {
                observeBucketAcl(data, users);
            });
        } else {
            LiveData data = ComponentHolder.getInstance().getCosRepository().putObjectAcl(region, bucket, objectKey, accessControlPolicy);
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> {
                observeObjectAcl(data, users);
            });
        }
    }

    /**
     * Entry point for every change: shows the loading dialog on the calling thread, then does the
     * sub-account fetch, filtering and save off the main thread.
     */
    private void saveUsers(List<COSPermissions.UserPermission> newUsers)
    {
        // 拉取子账号列表
        // 从原有列表中过滤掉已删除的条目
        // 保存
        DialogFragmentUtils.show(getFragmentManager(), "loadingDialog", loadingDialog);
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            filterAndSave(newUsers);
        });
    }

    private void onMenuDismissed()
    {
        adapter.resetPressedView();
    }

    /**
     * The keys "region", "bucket" and "key" fill the target fields; missing arguments leave them
     * null, and a null key selects the bucket ACL path.
     */
    private void readArguments()
    {
        Bundle arguments = getArguments();
        if (arguments != null) {
            region = arguments.getString("region");
            bucket = arguments.getString("bucket");
            objectKey = arguments.getString("key");
        }
    }

    /**
     * Decodes the "permission" extra as a UserPermission JSON; a null intent or an empty extra
     * yields null, which handleResult treats as no change.
     */
    private COSPermissions.UserPermission parsePermission(Intent intent)
    {
        if (intent != null) {
            String permissionJson = intent.getStringExtra("permission");
            if (!TextUtils.isEmpty(permissionJson)) {
                Gson gson = new Gson();
                return gson.fromJson(permissionJson, COSPermissions.UserPermission.class);
            }
        }

        return null;
    }

    /**
     * Builds a fresh menu on each long press; edit and delete both refuse to act on the signed-in
     * user's own row through canModifySelected.
     */
    private void showUserMenu(View anchorView)
    {
        popupMenu = new PopupMenu(getContext(), anchorView);
        popupMenu.inflate(R.menu.user_permission_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.menuEdit) {
                    if (canModifySelected()) {
                        openEditUser(selectedPermission);
                    }
                } else if (item.getItemId() == R.id.menuDelete) {
                    if (canModifySelected()) {
                        //弹出确认对话框
                        Resources resources = getResources();
                        showConfirmDialog(
                                resources.getString(R.string.deleteUserTitle),
                                resources.getString(R.string.deleteUserMessage),
                                new ConfirmDialog.ConfirmListener()
                                {
                                    @Override
                                    public void onPositive(Object arg)
                                    {
                                        // Saves the list without the selected user; the display
                                        // changes only after the write succeeds.
                                        saveUsers(excludeUser(permissions.userPermissions, selectedPermission));
                                    }

                                    @Override
                                    public void onNegative()
                                    {
                                    }
                                }
                        );
                    }
                }
                // Returning false still lets the menu close normally after an item is handled.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
        {
            @Override
            public void onDismiss(PopupMenu menu)
            {
                // Clears the pressed highlight left on the row that opened the menu.
                onMenuDismissed();
            }
        });
        popupMenu.show();
    }

    /**
     * Request code 40001 marks adding; the type argument tells UserPermissionFragment whether it
     * edits bucket or object permissions.
     */
    private void openAddUser()
    {
        Bundle args = new Bundle();
        args.putString("type", TextUtils.isEmpty(objectKey) ? "bucket" : "object");
        FragmentContainerActivity.startFromFragmentWithArgs(PermissionEditFragment.this, UserPermissionFragment.class, null, args, 40001);
    }

    /**
     * Request code 40000 marks editing; the selected permission is passed along so the editor
     * starts from its current values.
     */
    private void openEditUser(COSPermissions.UserPermission permission)
    {
        Bundle args = new Bundle();
        args.putString("type", TextUtils.isEmpty(objectKey) ? "bucket" : "object");
        FragmentContainerActivity.startFromFragmentWithArgs(PermissionEditFragment.this, UserPermissionFragment.class, permission, args, 40000);
    }

    /**
     * Both add and edit results go through replaceOrAddUser, so an added user whose uin already
     * exists replaces that entry instead of duplicating it.
     */
    private void handleResult(Intent data)
    {
        COSPermissions.UserPermission permission = parsePermission(data);
        if (permission != null) {
            saveUsers(replaceOrAddUser(permissions.userPermissions, permission));
        }
    }

    private void selectUser(Object item, View anchorView)
    {
        selectedPermission = (COSPermissions.UserPermission)item;
    }

    /**
     * Compares the signed-in account's token with the selected uin; on a match it shows a toast
     * and returns false, blocking edits to the current user's own grants.
     */
    private boolean canModifySelected()
    {
        AccountInfo currentAccountInfo = CurrentAccount.getInstance().getAccount();
        if (currentAccountInfo != null && currentAccountInfo.getToken().equals(selectedPermission.uin)) {
            CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.cannotModifyCurrentUser));
            return false;
        }

        return true;
    }

    /**
     * Parses the JSON argument into the model and sorts its users. A parse failure is only
     * printed, leaving permissions null, and onCreateView then shows an empty list.
     */
    @Override
    protected void onInit(String args)
    {
        new TypeToken<List<COSPermissions.UserPermission>>(){}.getType();
        try {
            Gson gson = new Gson();
            permissions = gson.fromJson(args, COSPermissions.class);
            Collections.sort(permissions.userPermissions, new Comparator<COSPermissions.UserPermission>()
            {
                @Override
                public int compare(COSPermissions.UserPermission lhs, COSPermissions.UserPermission rhs)
                {
                    return lhs.compare(rhs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK answers to the two request codes reach handleResult; a cancelled editor
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 40000) {
            if (resultCode == Activity.RESULT_OK) {
                handleResult(data);
            }
        } else if (requestCode == 40001) {
            if (resultCode == Activity.RESULT_OK) {
                handleResult(data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TrackHelper.beginPageCreate();
        View contentView = inflater.inflate(R.layout.fragment_permission_edit, container, false);

        recyclerView = contentView.findViewById(R.id.permissionList);
        backButton = contentView.findViewById(R.id.back);
        addUserView = contentView.findViewById(R.id.addUser);

        adapter = new PermissionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.configureRecycledViewPool(recyclerView);

        confirmDialog = new ConfirmDialog<>();
        loadingDialog = new MessageDialog();

        // A long press selects the row and anchors the menu on its permission text; returning true
        // consumes the event.
        adapter.setItemLongClickListener(new HeaderFooterAdapter.ItemLongClickListener() {
            @Override
            public boolean onLongClick(Object item, View anchorView) {
                selectUser(item, anchorView);
                showUserMenu(anchorView.findViewById(R.id.userPermissions));
                return true;
            }
        });

        // The model comes from onInit; if it is still null here, the list starts empty.
        if (permissions != null) {
            adapter.setItems(permissions.userPermissions);
        }

        backButton.setOnClickListener(view -> onBackClicked(view));
        // 从参数中读取地域、存储桶和对象键
        readArguments();

        addUserView.setOnClickListener(view -> onAddClicked(view));

        // Highlighting lets the long-pressed row stay marked while its menu is open, and
        // onMenuDismissed clears it.
        adapter.setHighlightEnabled(true);

        TrackHelper.endPageCreate();
        return contentView;
    }

    /**
     * Shows the shared confirm dialog under the tag "easyConfirmDialog" with localized confirm and
     * cancel labels, passing the listener straight through.
     */
    protected void showConfirmDialog(String title,String msg, ConfirmDialog.ConfirmListener confirmListener)
    {
        CosApplication cosApplication = CosApplication.getInstance();
        Resources resources = cosApplication.getResources();

        String positiveBtnTxt = resources.getString(R.string.confirm);
        String negativeBtnTxt = resources.getString(R.string.cancel);

        confirmDialog.showDialog(
                getFragmentManager(),
                "easyConfirmDialog",
                title,
                msg,
                positiveBtnTxt,
                negativeBtnTxt,
                250,
                false,
                confirmListener
        );
    }
}
