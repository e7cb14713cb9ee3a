/*
 * updateState writes the selected count and the toggle label and records whether everything is
 * selected. That recorded flag decides which listener callback the toggle fires. Clicks never
 * change the view's own state, so the label changes only when the caller calls updateState again
 * after handling onSelectAll or onDeselectAll.
 */
package com.qcloud.cos.base.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.R;

/**
 * Bar for multi-selection: the selected count, a cancel button, and a toggle whose label
 * follows the last updateState call.
 */
public class MultiSelectView extends ConstraintLayout {
    private TextView cancelButton;
    private TextView toggleText;
    private TextView countText;

    /**
     * Only updateState writes this. It starts false, so a toggle click before any update asks for
     * select all.
     */
    private boolean selected = false;
    private MultiSelectView.OnSelectClickListener listener;

    public MultiSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Private method.
    ///////////////////////////////////////////////////////////////////////////
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.multi_select_view, this, true);

        // The cancel action is bound to the view with id selectAllButton, the toggle to
        // toggleSelectButton, and the count to titleText.
        cancelButton = view.findViewById(R.id.selectAllButton);
        toggleText = view.findViewById(R.id.toggleSelectButton);
        countText = view.findViewById(R.id.titleText);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        toggleText.setOnClickListener(v -> onToggleClick(v));
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onToggleClick(View view) {
        if (selected) {
            if (listener != null) {
                listener.onDeselectAll();
            }
        } else {
            if (listener != null) {
                listener.onSelectAll();
            }
        }
    }

    public interface OnSelectClickListener {
        void onCancel();
        void onSelectAll();
        void onDeselectAll();
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region Public method.
    ///////////////////////////////////////////////////////////////////////////

    public void updateState(int selectFiles, boolean isSelected) {
        // Strings come from the application's default resources, not from this view's context.
        Resources resources = CosApplication.getInstance().getDefaultResources();
        this.selected = isSelected;

        // A count of zero or less shows the none-selected text; a count of 3, for example, is
        // formatted into selectedCount.
        String select = selectFiles <= 0 ? resources.getString(R.string.noneSelected) :
                resources.getString(R.string.selectedCount, selectFiles);
        countText.setText(select);
        String toggleSelectText = isSelected ? resources.getString(R.string.toggleSelected) : resources.getString(R.string.toggleUnselected);
        toggleText.setText(toggleSelectText);
    }

    public void setOnSelectClickListener(MultiSelectView.OnSelectClickListener listener) {
        this.listener = listener;
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////
}
