/*
 * Shows a bottom-sheet dialog of options laid out in a two-column grid, with at most one option
 * selected. setItems must be called before the view is created, because onCreateView builds one
 * cell per item and then paints the current selection. Tapping a cell selects by value, recolors
 * every cell and copies the chosen item's title and description into the header. Confirm reports
 * the selected index and value, while the cancel button or a dialog cancellation calls onCancel2.
 * Values passed to setSelectableValues have their cells disabled on each resume.
 */
package com.qcloud.cos.base.coslib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.util.ViewUtils;

import com.qcloud.cos.base.ui.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectDialogFragment<T> extends BottomSheetDialogFragment {

    private TextView titleView, descriptionView;

    /**
     * One option. buildGrid fills in itemView, and the selected flag decides the cell colors and
     * whether the title and description reach the header.
     */
    public static class SelectItem<T> {
        public View itemView;
        public String label;
        public T value;

        public String title;
        public String description;
        public boolean selected;

        public SelectItem(String label, String title, String description, boolean selected, T value) {
            this.label = label;
            this.title = title;
            this.description = description;
            this.selected = selected;
            this.value = value;
        }
    }

    /**
     * onSelected receives index -1 and a null value when confirm is pressed with nothing selected.
     */
    public interface SelectListener<T> {
        void onSelected(int index, T selectedValue);
        void onCancel2();
    }

    /**
     * Taken from the inflated view in onCreateView. updateViews reads it only for items whose
     * itemView exists, so selecting before the view is built only sets flags.
     */
    private Context context;
    /**
     * -1 means no selection. Otherwise it is an index into items, kept in step with the one item
     * whose selected flag is true.
     */
    private int selectedIndex = -1;
    private List<SelectItem<T>> items;

    /**
     * Keyed by value, so items that share a value keep only the last cell here, and only that cell
     * is enabled or disabled by updateItemStates.
     */
    private Map<T, View> itemViews = new HashMap<>();

    private SelectListener<T> callback;
    /**
     * Values whose cells updateItemStates disables.
     */
    private List<T> selectedValues = new LinkedList<>();

    private boolean showDescription;

    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onCancel2();
        }
        dismiss();
    }

    /**
     * items.get is reached only with a valid index, because selectIndex sets selectedIndex only
     * after a bounds check.
     */
    private void onConfirmClicked(View view) {
        if (callback != null) {
            if (selectedIndex == -1) {
                callback.onSelected(selectedIndex, null);
            } else {
                callback.onSelected(selectedIndex, items.get(selectedIndex).value);
            }
        }
        dismiss();
    }

    /**
     * Goes through the value rather than the position, so with duplicate values the first matching
     * item is the one selected.
     */
    private void onItemClicked(SelectItem<T> option, View view) {
        selectValue(option.value);
    }

    private View createItemView(SelectItem<T> option) {
        // Inflated without a parent; buildGrid supplies the GridLayout parameters when it adds the
        // cell.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.select_item, null);

        TextView textView = view.findViewById(R.id.itemText);
        textView.setText(option.label);
        return view;
    }

    private View buildGrid(View view) {
        GridLayout grid = view.findViewById(R.id.grid);
        grid.setColumnCount(2);
        grid.setOrientation(GridLayout.HORIZONTAL);
        // Cleared so a rebuilt view does not keep map entries that point at cells of an earlier
        // grid.
        itemViews.clear();
        if (items != null) {
            for (SelectItem<T> option : items) {
                View itemView = createItemView(option);
                itemViews.put(option.value, itemView);
                itemView.setOnClickListener(v -> onItemClicked(option, v));
                option.itemView = itemView;
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // 宽度平均分配，也就是每个格子占父控件的一半。
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                grid.addView(itemView, params);
            }
        }
        updateViews(items);
        return view;
    }

    /**
     * Every cell is recolored from its flag. The header is written only for a selected item, so
     * with no selection it keeps whatever text it had.
     */
    private void updateViews(List<SelectItem<T>> options) {
        if (options == null) {
            return;
        }
        for (SelectItem<T> option : options) {
            if (option.itemView != null) {
                TextView textView = option.itemView.findViewById(R.id.itemText);
                textView.setBackgroundColor(option.selected ?
                        context.getResources().getColor(R.color.selectedBackground):
                        context.getResources().getColor(R.color.normalBackground));
                textView.setTextColor(option.selected ?
                        context.getResources().getColor(R.color.selectedText):
                        context.getResources().getColor(R.color.normalText));

                if (option.selected) {
                    titleView.setText(option.title);
                    descriptionView.setText(option.description);
                }
            }
        }
    }

    private void updateItemStates() {
        for (Map.Entry<T, View> entry : itemViews.entrySet()) {
            ViewUtils.setEnabled(entry.getValue(), !selectedValues.contains(entry.getKey()));
        }
    }

    /**
     * Reapplies colors and enabled states, picking up changes made by selectIndex, clearSelection
     * or setSelectableValues while the dialog was not showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViews(items);
        updateItemStates();
    }

    public void setCallback(SelectListener<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel2();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets the flags and the index but repaints nothing; colors change at the next updateViews,
     * such as on resume or the next selectIndex.
     */
    public void clearSelection() {
        selectedValues.clear();
        if (items != null) {
            for (SelectItem<T> option : items) {
                option.selected = false;
            }
        }
        selectedIndex = -1;
    }

    /**
     * Negative or out-of-range indexes are ignored. With three items, selectIndex(3) changes
     * nothing, while selectIndex(1) clears the others, flags item 1 and repaints.
     */
    public void selectIndex(int index) {
        if (index < 0) {
            return;
        }
        if (items != null && index < items.size()) {
            for (SelectItem<T> option : items) {
                option.selected = false;
            }
            items.get(index).selected = true;
            selectedIndex = index;
            updateViews(items);
        }
    }

    /**
     * Needs items set and a non-null value, since both are dereferenced. For values a, b, c,
     * selectValue(b) reaches i == 1 and calls selectIndex(1); an unmatched value changes nothing.
     */
    public void selectValue(T value) {
        int i = -1;
        for (SelectItem<T> option : items) {
            ++i;
            if (value.equals(option.value)) {
                selectIndex(i);
                break;
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up at the next build or repaint.
     */
    public void setItems(List<SelectItem<T>> options) {
        this.items = options;
    }

    public void setSelectableValues(T... values) {
        if (selectedValues == null) return;
        selectedValues.clear();
        selectedValues.addAll(Arrays.asList(values));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The passed inflater is not used. The layout is inflated from the activity, and its
        // context is kept for color lookups.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_dialog, null);
        context = view.getContext();

        View cancelView = view.findViewById(R.id.cancel);
        View confirmView = view.findViewById(R.id.confirm);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);

        cancelView.setOnClickListener(this::onCancelClicked);
        confirmView.setOnClickListener(this::onConfirmClicked);

        ViewUtils.setVisible(descriptionView, showDescription);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        buildGrid(view);
        return view;
    }


}
