/*
 * Shows a bottom-sheet dialog built from a menu resource, with an optional header above the items.
 * Callers configure it before it is shown: setMenuRes, a header setter, badges, hidden item ids, a
 * tag and a listener. onCreateView inflates the menu and turns each item into a row view, which it
 * keeps in itemViews by item id; onResume then shows or hides those rows from checkedStates. A row
 * click reports the item id and tag to the listener and dismisses the sheet, while a cancel
 * reports only the tag.
 */
package com.qcloud.cos.base.coslib.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.appcompat.view.SupportMenuInflater;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.util.ViewUtils;

import com.qcloud.cos.base.ui.R;
import f.d.a.a.l.util.FileIconUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class uses base {@link com.google.android.material.bottomsheet.BottomSheetDialogFragment}
 * and define two customized views, one is header and the other is menu item view.
 *
 * @param <T> a tag type
 */
public class BottomSheetMenuFragment<T> extends BottomSheetDialogFragment {

    private String title, subtitle;
    private int iconRes;
    private int menuRes;
    private boolean hasHeader;
    private COSUri uri;
    private MenuListener<T> listener;
    /**
     * Badge texts keyed by menu item id. They are read only when the rows are created, so setBadge
     * must be called before the view is built.
     */
    private Map<Integer, CharSequence> badges;
    private SparseArray<View> itemViews = new SparseArray<>();
    /**
     * Ids mapped to false here are hidden in onResume; ids absent from it stay visible.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private T tag;

    private void onMenuItemClicked(View root, MenuItem menuItem, View view) {
        if (listener != null) {
            listener.onItemSelected(root, menuItem.getItemId(), tag);
        }
        // Dismissing after a selection does not trigger onCancel, so for one choice the listener
        // sees either onItemSelected or onCancel.
        dismiss();
    }

    private View addMenuItems(View root) {
        LinearLayout buttonBar = root.findViewById(R.id.layout_menu);

        if (hasHeader) {
            buttonBar.addView(createHeaderView(title, subtitle, iconRes, uri));
        }

        // Without an attached activity no rows are built, which leaves only the header.
        if (getActivity() != null) {
            MenuInflater menuInflater = new SupportMenuInflater(getContext());
            Menu menu = new MenuBuilder(getContext());
            menuInflater.inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // Only the first row draws a top divider, and only when no header sits above it.
                boolean drawDivider = i == 0 && !hasHeader;
                View itemView = createMenuItemView(menuItem.getItemId(), menuItem.getTitle().toString(),
                        menuItem.getIcon(), drawDivider);
                // Keyed by item id; a duplicate id replaces the earlier view in the map, while
                // both rows stay in the layout.
                itemViews.append(menuItem.getItemId(), itemView);
                // The listener receives this row view as root, not the sheet's root layout.
                itemView.setOnClickListener((view) -> onMenuItemClicked(itemView, menuItem, view));
                buttonBar.addView(itemView);
            }
        }
        return root;
    }

    private View createMenuItemView(int id, String title, Drawable icon,
                                    boolean includeTopDivider) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_sheet_menu, null);
        TextView titleTv = root.findViewById(R.id.tv_title);
        ImageView iconView = root.findViewById(R.id.iv_icon);
        View divider = root.findViewById(R.id.top_divider);
        ViewUtils.setVisible(divider, includeTopDivider);
        titleTv.setText(title);
        iconView.setImageDrawable(icon);
        if (badges != null && badges.containsKey(id)) {
            TextView badge = root.findViewById(R.id.tv_badge);
            badge.setVisibility(View.VISIBLE);
            badge.setText(badges.get(id));
        }
        return root;
    }

    private View createHeaderView(String title, String subtitle, int iconRes, COSUri uri) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_sheet_header, null);
        TextView titleTv = root.findViewById(R.id.tv_title);
        TextView subtitleTv = root.findViewById(R.id.tv_subtitle);
        ImageView icon = root.findViewById(R.id.iv_icon);

        titleTv.setText(title);
        subtitleTv.setText(subtitle);
        // A COS uri takes precedence over iconRes for the header icon.
        if (uri != null) {
            FileIconUtils.showCosIcon(icon, uri);
        } else {
            icon.setImageDrawable(getResources().getDrawable(iconRes));
        }
        // The subtitle row is hidden when the subtitle is null or empty.
        ViewUtils.setVisible(subtitleTv, !TextUtils.isEmpty(subtitle));
        return root;
    }

    /**
     * Creates the map lazily; a second call for the same id replaces the earlier text. Returns
     * this so calls can be chained.
     */
    public BottomSheetMenuFragment setBadge(int itemId, CharSequence text) {
        if (this.badges == null) {
            this.badges = new HashMap<>();
        }
        this.badges.put(itemId, text);
        return this;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    public void setMenuRes(int menuRes) {
        this.menuRes = menuRes;
    }

    /**
     * Calling this or setHeaderUri turns on the header; both write the same title and subtitle
     * fields.
     */
    public void setHeaderRes(String title, String subtitle, int icon) {
        this.hasHeader = true;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = icon;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // Runs when the dialog is cancelled, such as by back or an outside touch, and passes
            // only the tag.
            listener.onCancel(tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bottom_sheet_menu, container, true);
        // Sets the dialog window's enter and exit animation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        addMenuItems(root);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with rows 1, 2 and 3 and a call to setCheckedItemIds(2), rows 1 and 3 stay
        // visible and row 2 is hidden.
        for (int i = 0; i < itemViews.size(); i++) {
            int key = itemViews.keyAt(i);
            int index = checkedStates.indexOfKey(key);
            boolean visible = index < 0 || checkedStates.valueAt(index);
            ViewUtils.setVisible(itemViews.valueAt(i), visible);
        }
    }

    public void setHeaderUri(String title, String subtitle, COSUri uri) {
        this.hasHeader = true;
        this.title = title;
        this.subtitle = subtitle;
        this.uri = uri;
    }

    public void setCheckedItems(List<Integer> itemIds) {
        if (checkedStates == null) {
            return;
        }
        this.checkedStates.clear();
        // Replaces any earlier ids; each listed id is stored as false, which hides that row on the
        // next onResume.
        for (int id : itemIds) {
            checkedStates.append(id, false);
        }
    }

    public void setCheckedItemIds(int... itemIds) {
        if (checkedStates == null) {
            return;
        }
        this.checkedStates.clear();
        for (int id : itemIds) {
            checkedStates.append(id, false);
        }
    }

    public void setListener(MenuListener<T> listener) {
        this.listener = listener;
    }

    public interface MenuListener<T> {
        void onItemSelected(View root, int itemId, T tag);

        void onCancel(T tag);
    }
}
