/*
 * Single-choice picker screen. The caller fills extras with createArguments, the screen builds one
 * OptionItem per option string, and the list's check marks follow a shared OptionsState. A tap
 * flows from OptionViewHolder through the adapter's OnOptionToggledListener, which moves the
 * checked flag and refreshes the old and new rows. The toolbar action returns the zero-based
 * position of the selected option as the "chosen" int extra with RESULT_OK; with nothing selected
 * it does nothing.
 */
package com.qcloud.cos.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
    通过列表的方式选择一项。包含单独的 Activity 和创建 Bundle 方法，
    用于启动该页面的参数。
 */
public class ListOptionsActivity extends BaseActivity {

    /**
     * These keys are the same ones handleIntent reads. extra may be null, but when it is given it
     * is read by the same index as options, so it needs at least as many entries.
     */
    public static Bundle createArguments(String title, String confirm, ArrayList<String> options,
                                         ArrayList<String> extra,
                                         String chosen) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("confirm", confirm);
        arguments.putStringArrayList("options", options);
        arguments.putStringArrayList("extras", extra);
        arguments.putString("chosen", chosen);
        return arguments;
    }

    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;

    private String title;
    private List<String> options;
    private List<String> extras;
    private String chosen;

    @Override
    protected void findViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.optionsRecyclerView);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_list_options;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        Bundle args = intent.getExtras();
        if (args != null) {
            title = args.getString("title");
            args.getString("confirm");
            options = args.getStringArrayList("options");
            extras = args.getStringArrayList("extras");
            chosen = args.getString("chosen");
        }
    }

    /**
     * Without a selection the toolbar action is ignored and the screen stays open.
     */
    private void onActionClick(OptionsState state) {
        if (state.selected != null) {
            returnResult(state.selected);
        }
    }

    private void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        OptionAdapter adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.configureRecycledViewPool(recyclerView);

        // The toggle listener and the toolbar action both capture this one state object, so both
        // see the same selection.
        final OptionsState state = OptionItem.createState(options, extras,chosen);
        adapter.setOnOptionToggledListener(new OnOptionToggledListener() {
            @Override
            public void onOptionToggled(OptionItem item) {
                // Tapping the row that is already selected leaves the selection unchanged; items
                // compare by text, ignoring case.
                if (item.areItemsTheSame(state.selected)) {
                    return;
                }
                // Example: with row 1 selected and row 3 tapped, previousCheck becomes 1, row 3 is
                // marked checked, and rows 3 and 1 are both refreshed; -1 means there was nothing
                // to uncheck.
                int previousCheck = -1;
                if (state.selected != null) {
                    previousCheck = state.selected.index;
                    state.selected.checked = false;
                }

                item.checked = true;
                state.selected = item;
                // The item index doubles as the adapter position here, and the non-null payload
                // asks RecyclerView for a partial rebind instead of a full one.
                adapter.notifyItemChanged(item.index, new Object()); // 通知有哪一项被改动了
                if (previousCheck >= 0) {
                    adapter.notifyItemChanged(previousCheck, new Object());
                }
            }
        });
        adapter.setItems(state.items);
        toolbar.setOnActionClickListener(() -> onActionClick(state));
        toolbar.setOnBackClickListener(() -> onBackClick());
    }

    protected void returnResult(OptionItem selected) {
        Intent intent = new Intent();
        // The result is the option's position in the original list, not its text.
        intent.putExtra("chosen", selected.index);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Mutable holder shared between the adapter's toggle listener and the toolbar action; selected
     * stays null until a row is chosen.
     */
    static class OptionsState {
        public List<OptionItem> items;
        public OptionItem selected;

        public OptionsState(List<OptionItem> items, OptionItem selected) {
            this.items = items;
            this.selected = selected;
        }
    }

    public static class OptionItem implements DiffableItem<OptionItem> {

        /**
         * Matching against chosen ignores case and is skipped when chosen is empty. Example:
         * options [a, b, c] with chosen "B" gives b checked at index 1 and b as selected. If
         * several options match, each one is checked and selected ends up as the last of them.
         * Without extras, every item gets an empty extra string; options must be non-null to be
         * iterated.
         */
        public static OptionsState createState(List<String> options, List<String> extras,
                                               String chosen) {
            List<OptionItem> items = new LinkedList<>();

            OptionItem selected = null;
            int i = 0;
            for (String item : options) {
                boolean checked;
                if (!TextUtils.isEmpty(chosen) && item.equalsIgnoreCase(chosen)) {
                    checked = true;
                } else {
                    checked = false;
                }

                String extra = "";
                if (extras != null) {
                    extra = extras.get(i);
                }
                OptionItem option = new OptionItem(item, checked, i, extra);
                items.add(option);
                if (checked) {
                    selected = option;
                }
                i++;
            }

            return new OptionsState(items, selected);
        }

        public OptionItem(String text, boolean checked, int index, String extra) {
            this.text = text;
            this.checked = checked;
            this.index = index;
            this.extra = extra;
        }

        public String text;
        public boolean checked;
        /**
         * Position in the options list, used both as the returned result and as the adapter
         * position.
         */
        public int index;
        public String extra;

        @Override
        public boolean areContentsTheSame(OptionItem item) {
            // Content equality adds the checked flag to the text match, so a toggled row counts as
            // the same item with changed contents.
            return item != null
                    && this.text.equalsIgnoreCase(item.text)
                    && this.checked == item.checked;
        }

        @Override
        public boolean areItemsTheSame(OptionItem item) {
            return item != null && this.text.equalsIgnoreCase(item.text);
        }

        @Nullable
        @Override
        public Object payload(OptionItem newItem) {
            // Returns non-null only for the same item with a different check state, marking a
            // change to the check alone; any other case yields null.
            if (areItemsTheSame(newItem) && !areContentsTheSame(newItem)) {
                return new Object();
            }
            return null;
        }
    }

    /**
     * Every row uses one layout, and both full and payload binds hand the current listener to the
     * holder before binding.
     */
    static class OptionAdapter extends HeaderFooterAdapter<OptionItem> {

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_list_option;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View itemView, int viewType) {
            return new OptionViewHolder(itemView);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, OptionItem item, int position) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            optionHolder.setListener(listener);
            optionHolder.bind(item);
        }

        /**
         * A payload bind refreshes only the check icon and keeps the title from the earlier full
         * bind.
         */
        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, OptionItem item, List<Object> payLoads, int position) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            optionHolder.setListener(listener);
            optionHolder.bindCheckState(item);
        }

        private OnOptionToggledListener listener;

        public void setOnOptionToggledListener(OnOptionToggledListener listener) {
            this.listener = listener;
        }
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView checkView;
        private OnOptionToggledListener listener;

        private OptionItem option;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.optionTitle);
            checkView = itemView.findViewById(R.id.optionCheck);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        /**
         * The flag is flipped on the bound item itself before the listener is notified, so the
         * listener sees the already-toggled value.
         */
        private void onItemClick(View view) {
            option.checked = !option.checked;
            listener.onOptionToggled(option);
        }

        public void bind(OptionItem option) {
            this.option = option;
            titleView.setText(option.text);
            ViewUtils.setCheckState(checkView, option.checked);
        }

        /**
         * The held item is still replaced, so later clicks act on the current item.
         */
        public void bindCheckState(OptionItem option) {
            this.option = option;
            ViewUtils.setCheckState(checkView, option.checked);
        }

        public void setListener(OnOptionToggledListener listener) {
            this.listener = listener;
        }
    }

    interface OnOptionToggledListener {
        void onOptionToggled(OptionItem option);
    }
}
