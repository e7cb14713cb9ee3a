/*
 * A three-part action bar (left, middle and right) whose clicks are ignored until it is switched
 * to the selected state. The left and middle parts report to an OnIndicatorClickListener. The
 * right part opens a MoreOptionSheet bottom sheet and then notifies an OnMoreOptionClickListener.
 * The sheet's two options are passed back to the same OnIndicatorClickListener. A FragmentManager
 * must be supplied before the sheet can appear, and the chosen count shown in the sheet is set in
 * advance through setChosenCount.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.log.LogHelper;

/**
 * 通用的指示符
 */
public class SimpleIndicatorView extends ConstraintLayout {

    /**
     * Gate for every click handler; set only through updateSelection, which also repaints icons
     * and text to match.
     */
    private boolean selected;
    private ImageView leftIcon, middleIcon, rightIcon;
    private TextView leftText, middleText, rightText;
    /**
     * One sheet instance is created per view and reused for each showing, so its listener and
     * chosen count carry over between openings.
     */
    private MoreOptionSheet moreSheet;
    private OnMoreOptionClickListener moreOptionListener;
    private OnIndicatorClickListener indicatorListener;

    /**
     * Needed to show the sheet; while it is null, right clicks log an error instead of opening
     * anything.
     */
    private FragmentManager fragmentManager;

    public SimpleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true makes this layout the parent, so the returned view is
        // this view and the click targets below can be found on it directly.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_indicator_view, this, true);
        leftIcon = view.findViewById(R.id.indicator_left_icon);
        middleIcon = view.findViewById(R.id.indicator_middle_icon);
        rightIcon = view.findViewById(R.id.indicator_right_icon);

        leftText = view.findViewById(R.id.indicator_left_text);
        middleText = view.findViewById(R.id.indicator_middle_text);
        rightText = view.findViewById(R.id.indicator_right_text);

        // Listeners go on the container views, not the icons or texts, so the whole area of each
        // part is clickable.
        findViewById(R.id.indicator_left).setOnClickListener(this::onLeftClick);
        findViewById(R.id.indicator_middle).setOnClickListener(this::onMiddleClick);
        findViewById(R.id.indicator_right).setOnClickListener(this::onRightClick);

        moreSheet = new MoreOptionSheet();
        // The sheet only relays its options; whichever OnIndicatorClickListener is set when the
        // option is tapped receives them, because the field is read at click time.
        moreSheet.setOptionListener(new MoreOptionSheet.OnSheetOptionListener() {
            @Override
            public void onFirstOption() {
                if (indicatorListener != null) {
                    indicatorListener.onSheetFirstOption();
                }
            }

            @Override
            public void onSecondOption() {
                if (indicatorListener != null) {
                    indicatorListener.onSheetSecondOption();
                }
            }
        });

        // The view starts disabled, with grey icons and text, and ignores clicks until
        // updateSelection(true) is called.
        updateSelection(false);
    }

    private void onLeftClick(View view) {
        if (!selected) {
            return;
        }
        if (indicatorListener != null) {
            indicatorListener.onLeftIndicatorClick();
        }
    }

    private void onMiddleClick(View view) {
        if (!selected) {
            return;
        }
        if (indicatorListener != null) {
            indicatorListener.onRightIndicatorClick();
        }
    }

    /**
     * The more listener is notified even when the sheet could not be shown because no
     * FragmentManager was set.
     */
    private void onRightClick(View view) {
        if (!selected) {
            return;
        }
        showMoreSheet();

        if (moreOptionListener != null) {
            moreOptionListener.onMoreOptionClick();
        }
    }

    /**
     * Returns without showing when no manager has been set; the caller goes on to notify its
     * listener anyway.
     */
    private void showMoreSheet() {
        if (fragmentManager == null) {
            LogHelper.error(SimpleIndicatorView.class, "please setFragmentManager first !!!");
            return;
        }
        final String tagCapture = "fragmentTagSimpleIndicatorMore";
        // A fragment already added under this tag means the sheet is open, so repeated taps do not
        // stack a second copy.
        if (fragmentManager.findFragmentByTag(tagCapture) == null) {
            moreSheet.show(fragmentManager, tagCapture);
        }
    }


    /**
     * Each call repaints all three icons and texts, so it can be called repeatedly with the same
     * value.
     */
    public void updateSelection(boolean selected) {
        this.selected = selected;

        if (selected) {
            leftIcon.setImageResource(R.drawable.ic_indicator_left_enabled);
            middleIcon.setImageResource(R.drawable.ic_indicator_middle_enabled);
            rightIcon.setImageResource(R.drawable.ic_indicator_right_enabled);
        } else {
            leftIcon.setImageResource(R.drawable.ic_indicator_left_disabled);
            middleIcon.setImageResource(R.drawable.ic_indicator_middle_disabled);
            rightIcon.setImageResource(R.drawable.ic_indicator_right_disabled);
        }

        // Enabled parts use the default text colour and disabled parts the disabled colour; the
        // same colour goes to all three labels.
        final int color = selected ?
                getResources().getColor(R.color.text_default) :
                getResources().getColor(R.color.text_disabled);

        leftText.setTextColor(color);
        middleText.setTextColor(color);
        rightText.setTextColor(color);
    }

    /**
     * The count is read only when the sheet builds its view, so it must be set before the sheet is
     * shown to appear in that showing.
     */
    public void setChosenCount(int num) {
        moreSheet.setChosenCount(num);
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.indicatorListener = listener;
    }

    public void setOnMoreOptionClickListener(OnMoreOptionClickListener listener) {
        this.moreOptionListener = listener;
    }

    /**
     * Left and middle clicks are delivered only while selected; the two sheet callbacks arrive
     * whenever a sheet option is tapped.
     */
    public interface OnIndicatorClickListener {
        void onLeftIndicatorClick();

        void onRightIndicatorClick();

        void onSheetFirstOption();

        void onSheetSecondOption();
    }

    public interface OnMoreOptionClickListener {
        void onMoreOptionClick();
    }


    /**
     * Must stay public and static so the fragment framework can recreate it, which also means its
     * listener and count are plain fields that a recreated instance starts without.
     */
    public static class MoreOptionSheet extends BottomSheetDialogFragment {

        /**
         * Formatted into the chosen_count string when the view is created; it defaults to 0 if
         * never set.
         */
        private int chosenCount;
        private OnSheetOptionListener listener;

        public void setChosenCount(int count) {
            this.chosenCount = count;
        }

        public void setOptionListener(OnSheetOptionListener optionListener) {
            this.listener = optionListener;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The style is set in onCreate because it must be in place before the dialog is built.
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Context context = getActivity();
            // Inflated with no parent, so the returned root is not attached; the bottom sheet
            // dialog places it itself.
            View root = LayoutInflater.from(context).inflate(R.layout.simple_indicator_more_sheet, null);
            View firstChoice = root.findViewById(R.id.more_sheet_first_option);
            View secondChoice = root.findViewById(R.id.more_sheet_second_option);

            TextView textView = root.findViewById(R.id.more_sheet_chosen_count);
            textView.setText(getString(R.string.chosen_count, chosenCount));

            firstChoice.setOnClickListener(this::onFirstOptionClick);
            secondChoice.setOnClickListener(this::onSecondOptionClick);
            return root;
        }

        /**
         * The listener runs before dismiss, so its work happens while the sheet is still shown; a
         * null listener still closes the sheet.
         */
        private void onFirstOptionClick(View view) {
            if (listener != null) {
                listener.onFirstOption();
            }
            dismiss();
        }

        private void onSecondOptionClick(View view) {
            if (listener != null) {
                listener.onSecondOption();
            }
            dismiss();
        }

        public interface OnSheetOptionListener {
            void onFirstOption();

            void onSecondOption();
        }
    }

}
