/*
 * Lets the user choose a sub-account uin, either by typing it or by picking it from a list fetched
 * from the cloud API, and returns it to the calling activity as the "accountId" extra with
 * RESULT_OK. The page switches between an input mode and a list mode that share selectedUin. List
 * clicks and the first loaded item write selectedUin and copy it into the input box, while the
 * title's confirm click reads the box back into it before returning. The list is fetched once on a
 * background executor with its results posted to the main thread, and later visits to list mode
 * reuse the cached userItems. SubAccountItem, UserViewHolder and UserAdapter render each uin with
 * a check mark on the selected one.
 */
package com.qcloud.cos.browse.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bucket.ComponentHolder;
import app.util.MessageUtils;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 这是选择一个用户（子账号用户）的界面
 */
public class UserSelectFragment extends BaseFragment {
    private TextView inputModeView;
    private TextView titleView;
    private EditText accountInput;
    private TextView listModeButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    private ImageView closeButton;
    private View inputContainer;

    /** 当前选择的用户（多用户）的ID */
    private String selectedUin;
    /** 所有用户（多用户）列表 */
    private List<SubAccountItem> userItems;
    private UserAdapter adapter;

    /**
     * A non-empty init string becomes the preselected uin, but onCreateView later overwrites it
     * from the "uin" argument.
     */
    @Override
    protected void onInit(String data) {
        if (!TextUtils.isEmpty(data)) {
            selectedUin = data;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 这就是加载xml文件，构造view对象。
        View view = inflater.inflate(R.layout.browse_layout_upper_a, container, false);

        // 一旦加载了view对象，就可以实例化所有控件对象。
        inputModeView = view.findViewById(ViewIds.resIdF2);
        titleView = view.findViewById(ViewIds.resIdI2);
        accountInput = view.findViewById(ViewIds.resIdLowerI0);
        listModeButton = view.findViewById(ViewIds.resIdG2);
        refreshLayout = view.findViewById(ViewIds.resIdLowerR2);
        listView = view.findViewById(ViewIds.resIdLowerE2);
        inputContainer = view.findViewById(ViewIds.resIdLowerV);
        closeButton = view.findViewById(ViewIds.resIdQ0);

        listModeButton.setOnClickListener(this::onListModeClicked);
        inputModeView.setOnClickListener(this::onInputModeClicked);
        // The title doubles as the confirm button in both modes, and it always reads the input
        // box.
        titleView.setOnClickListener(this::onConfirmClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserAdapter();
        adapter.configureRecycledViewPool(listView);
        listView.setAdapter(adapter);
        adapter.setHighlightEnabled(true);
        adapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object o, View view) {
                // Marks every item whose uin equals the clicked one as selected and clears the
                // rest; with unique uins, that leaves exactly one check mark.
                SubAccountItem item = (SubAccountItem) o;
                if (userItems != null) {
                    userItems = copyItems(userItems);
                    for (SubAccountItem accountItem : userItems) {
                        if (accountItem != null) {
                            if (accountItem.uin.equals(item.uin)) {
                                accountItem.selected = true;
                                selectedUin = accountItem.uin;
                                fillInput();
                            } else {
                                accountItem.selected = false;
                            }
                        }
                    }
                    adapter.setItems(userItems);
                }
            }
        });
        // Pulling to refresh only hides the spinner; it does not reload the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        // The "uin" argument from UserPermissionFragment takes precedence over onInit;
        // getArguments() must be non-null here, and a missing key leaves selectedUin null.
        selectedUin = getArguments().getString("uin");

        // The page always opens in input mode, prefilled with that uin when present.
        showInputMode();

        return view;
    }

    private void onConfirmClicked(View view) {
        // Reads the typed text, so a list choice counts only through fillInput having copied it
        // into the box; empty text shows a toast and keeps the page open.
        selectedUin = accountInput.getText().toString();
        if (TextUtils.isEmpty(selectedUin)) {
            MessageUtils.showMessage(getContext(), getResources().getString(ResourceIds.resIdE1),
                    Toast.LENGTH_SHORT);
            return ;
        }
        returnSelectedAccount();
    }

    private void onCloseClicked(View view) {
        goBack();
    }

    private void onListModeClicked(View view) {
        showUserList();
    }

    private void onInputModeClicked(View view) {
        showInputMode();
    }

    /**
     * 显示输入用户 id 界面
     */
    private void showInputMode() {
        ViewUtils.setVisible(closeButton, true);
        ViewUtils.setVisible(inputModeView, false);
        titleView.setText(ResourceIds.resIdL);
        ViewUtils.setVisible(inputContainer, true);
        ViewUtils.setVisible(refreshLayout, false);

        fillInput();
    }

    /**
     * 显示用户列表界面
     */
    private void showUserList() {
        ViewUtils.setVisible(inputContainer, false);
        ViewUtils.setVisible(inputModeView, true);
        titleView.setText(ResourceIds.resIdN);
        ViewUtils.setVisible(closeButton, false);
        ViewUtils.setVisible(refreshLayout, true);
        // The first visit shows the spinner and loads in the background; later visits show the
        // cached list at once.
        if (userItems != null) {
            adapter.setItems(userItems);
        } else {
            // refresh and init list:
            refreshLayout.setRefreshing(true);
            // run load sub accounts
            Executor executor = CosApplication.getInstance().getExecutors().getBackgroundExecutor();
            executor.execute(this::loadSubAccounts);
        }
    }

    private void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 输入框里填入选定的用户 id
     */
    private void fillInput() {
        // An empty selection leaves whatever the user already typed.
        if (!TextUtils.isEmpty(selectedUin)) {
            accountInput.setText(selectedUin);
        }
    }

    /**
     * 返回选定账户
     */
    private void returnSelectedAccount() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("accountId", selectedUin);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Runs on a background thread and blocks on listUsers. A null account list produces an empty
     * cached list plus a toast. On success, the first account is preselected and copied into the
     * input box on the main thread. A client or service failure leaves userItems unchanged, so a
     * first-load failure keeps it null and the next list visit retries.
     */
    private void loadSubAccounts() {
        try {
            List<ListUsersResult.SubAccountInfo> subAccountInfos = ComponentHolder.getInstance().getServiceManager()
                    .getCloudAPIService(false).listUsers(
                            new ListUsersRequest()).getSubAccountInfos();
            this.userItems = new LinkedList<>();
            if (subAccountInfos != null) {
                for (ListUsersResult.SubAccountInfo subAccountInfo : subAccountInfos) {
                    this.userItems.add(new SubAccountItem(subAccountInfo.uin));
                }
            } else {
                CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(ResourceIds.resIdL0));
            }
            if (!this.userItems.isEmpty() && this.userItems.get(0) != null) {
                this.userItems.get(0).selected = true;
                this.selectedUin = this.userItems.get(0).uin;
                CosApplication.getInstance().getExecutors().mainThread().execute(this::fillInput);
            }
        } catch (QCloudClientException | QCloudServiceException ex) {
            ex.printStackTrace();
            CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(ResourceIds.resIdL0));
        } finally {
            // Always posted, so the spinner stops whether the load succeeded, returned nothing or
            // failed.
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> refreshList());
        }
    }

    private void refreshList() {
        refreshLayout.setRefreshing(false);
        adapter.setItems(this.userItems);
    }

    /**
     * Builds new item objects with the same uin and selected flag; a null input gives an empty
     * list.
     */
    private List<SubAccountItem> copyItems(List<SubAccountItem> items) {
        List<SubAccountItem> copied = new LinkedList<>();
        if (items != null) {
            for (SubAccountItem item : items) {
                copied.add(new SubAccountItem(item.uin, item.selected));
            }
        }
        return copied;
    }

    /**
     * 每一个 Item 的显示格式。
     */
    static class SubAccountItem implements DiffableItem<SubAccountItem> {
        public String uin;
        public boolean selected;

        public SubAccountItem(String uin) {
            this(uin, false);
        }

        public SubAccountItem(String uin, boolean selected) {
            this.uin = uin;
            this.selected = selected;
        }

        @Override
        public boolean areItemsTheSame(SubAccountItem other) {
            if (other == null) {
                return false;
            }
            return PathUtils.compareStrings(this.uin, other.uin) == 0;
        }

        @Override
        public boolean areContentsTheSame(SubAccountItem other) {
            if (other == null) {
                return false;
            }
            // Also requires an equal selected flag, so a selection change alone makes the adapter
            // redraw that row.
            return PathUtils.compareStrings(this.uin, other.uin) == 0 &&
                    this.selected == other.selected;
        }

        @Override
        public Object payload(SubAccountItem other) {
            return null;
        }
    }

    /**
     * 一个单独的用户（子账户用户）item
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkView;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(ViewIds.resIdA2);
            this.checkView = itemView.findViewById(ViewIds.resIdS0);
        }

        public void bind(SubAccountItem item) {
            nameView.setText(item.uin);
            // The check mark is visible only for the selected item.
            ViewUtils.setVisible(checkView, item.selected);
        }
    }

    /**
     * 单独的用户（子账户用户）列表加载器。
     */
    static class UserAdapter extends HeaderFooterAdapter<SubAccountItem> {
        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.browse_layout_q0;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, SubAccountItem item, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.bind(item);
        }
        @Override
        protected void onItemClick(View view, SubAccountItem subAccountItem, int position) {
            super.onItemClick(view, subAccountItem, position);
            // Forwards to the listener the fragment sets in onCreateView, which must be set before
            // any row is clicked.
            itemClickListener.onItemClick(subAccountItem, view);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, SubAccountItem item, List<Object> payloads, int position) {
            // Both binding paths call bind, so every rebind redraws the name and the check mark in
            // full.
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new UserViewHolder(view);
        }
    }
}
