/*
 * A toolbar view that switches between a normal mode and a selection mode. Clicks on the start
 * icon, cancel and select-all buttons move the private state among normal, select-none and
 * select-all. updateState then redraws every child through applyViews before the matching
 * SelectListener callback fires. Callers sync the toggle with setHasSelectAll and leave selection
 * mode with reset.
 */
package com.qcloud.cos.base.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.ViewUtils;

public class MultiSelectToolbar extends ConstraintLayout {
    /**
     * In NORMAL the select button and start icon show. In the two selection states cancel and the
     * select-all toggle show instead, labelled select_all in SELECT_NONE and select_none in
     * SELECT_ALL.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_SELECT_NONE = 1;
    private static final int STATE_SELECT_ALL = 2;
    private TextView selectButton;
    private TextView cancelButton;
    private TextView selectAllButton;
    private ImageView startIcon;
    private TextView titleText;
    private SelectListener listener;
    private int state;
    private boolean selectEnabled;
    private String title;

    public interface SelectListener {
        /**
         * 启动全选模式
         */
        void onStart();

        /**
         * 退出全选模式
         */
        void onReset();

        /**
         * 点击【全选】
         */
        void onSelectAll();

        /**
         * 选择【全不选】
         */
        void onDeselectAll();

        /**
         * 点击【选择】
         */
        void onSelect();
    }

    public MultiSelectToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating into this attaches the layout children directly, and they must be looked up
        // before the listeners are set and before the first updateState uses them.
        View view = LayoutInflater.from(context).inflate(R.layout.multi_select_toolbar, this);
        selectButton = view.findViewById(R.id.select_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        selectAllButton = view.findViewById(R.id.select_all_button);
        titleText = view.findViewById(R.id.title_text);
        startIcon = view.findViewById(R.id.start_icon);
        selectButton.setOnClickListener(v -> onSelectClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        startIcon.setOnClickListener(v -> onStartClick(v));
        // With null attributes, title stays null, which TextView shows as empty text.
        // selectEnabled stays false, which keeps the select button hidden.
        if (attrs != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultiSelectToolbar, 0, 0);
            try {
                title = arr.getString(R.styleable.MultiSelectToolbar_title);
                selectEnabled = arr.getBoolean(R.styleable.MultiSelectToolbar_selectEnabled, true);
            } finally {
                arr.recycle();
            }
        }
        // The first updateState runs after the attributes are read, because applyViews uses both
        // title and selectEnabled.
        updateState(STATE_NORMAL);
    }

    private void onSelectClick(View v) {
        if (listener != null) {
            listener.onSelect();
        }
    }

    private void onCancelClick(View v) {
        updateState(STATE_NORMAL);
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Toggles between the two selection states: SELECT_NONE goes to SELECT_ALL and fires
     * onSelectAll, and SELECT_ALL goes back and fires onDeselectAll. In NORMAL, where this button
     * is hidden, nothing happens.
     */
    private void onSelectAllClick(View v) {
        if (state == STATE_SELECT_NONE) {
            updateState(STATE_SELECT_ALL);
            if (listener != null) {
                listener.onSelectAll();
            }
        } else if (state == STATE_SELECT_ALL) {
            updateState(STATE_SELECT_NONE);
            if (listener != null) {
                listener.onDeselectAll();
            }
        }
    }

    /**
     * The start icon is shown only in NORMAL, so this enters selection mode with nothing selected.
     */
    private void onStartClick(View v) {
        updateState(STATE_SELECT_NONE);
        if (listener != null) {
            listener.onStart();
        }
    }

    private void updateState(int state) {
        this.state = state;
        switch (state) {
            case STATE_SELECT_NONE: {
                applyViews(
                        false,
                        true,
                        getResources().getString(R.string.cancel),
                        title,
                        true,
                        getResources().getString(R.string.select_all),
                        false);
                break;
            }
            case STATE_SELECT_ALL: {
                applyViews(
                        false,
                        true,
                        getResources().getString(R.string.cancel),
                        title,
                        true,
                        getResources().getString(R.string.select_none),
                        false);
                break;
            }
            case STATE_NORMAL:
                applyViews(
                        true,
                        false,
                        "",
                        title,
                        false,
                        "",
                        true);
                break;
        }
    }

    private void applyViews(
            boolean showSelectButton,
            boolean showCancelButton,
            String cancelText,
            String titleText,
            boolean showSelectAllButton,
            String selectAllText,
            boolean showStartButton) {
        // The select button needs both the state's request and selectEnabled, so disabling it in
        // attributes hides it in every state.
        ViewUtils.setVisible(selectButton, showSelectButton && selectEnabled);
        ViewUtils.setVisible(cancelButton, showCancelButton);
        ViewUtils.setVisible(selectAllButton, showSelectAllButton);
        ViewUtils.setVisible(startIcon, showStartButton);
        cancelButton.setText(cancelText);
        selectAllButton.setText(selectAllText);
        this.titleText.setText(titleText);
    }

    /**
     * Same result as the cancel button: back to NORMAL and onReset, even when already in NORMAL.
     */
    public void reset() {
        state = STATE_NORMAL;
        updateState(state);
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Lets the owner report whether everything is now selected so the toggle label matches. true
     * shows the select_none label, false the select_all label, and no listener callback fires.
     */
    public void setHasSelectAll(boolean hasSelectAll) {
        if (state == STATE_NORMAL) {
            // 非选择模式下不更新全选状态
            return;
        }
        if (hasSelectAll) {
            updateState(STATE_SELECT_ALL);
        } else {
            updateState(STATE_SELECT_NONE);
        }
    }

    /**
     * Callbacks are skipped while no listener is set; passing null detaches the current one.
     */
    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
    }
}
