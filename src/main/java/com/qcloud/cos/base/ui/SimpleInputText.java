/*
 * A single-line text field with an underline, a clear button and a tip view, which validates its
 * text after every edit. Each change runs through an InputChecker; when none has been set, a
 * length rule is installed on the first edit. The result is valid, invalid, or neither, which the
 * checker decides. That result is reported to an InputChangeListener as success, invalid or
 * pending, and picks the matching colour style. Focus and text length together decide whether the
 * clear button shows, and losing focus hides the soft keyboard.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 输入框
 */
public class SimpleInputText extends ConstraintLayout {

    // 下划线
    private View underline;
    // 输入框
    private EditText editText;
    // 清空内容
    private ImageView clearButton;
    // 输入提示
    private View hintView;

    /**
     * Left null until set or until the first text change, when the length checker is put in its
     * place.
     */
    private InputChecker inputChecker;
    /**
     * Optional; every text change is still checked and styled when it is null.
     */
    private InputChangeListener inputListener;

    /**
     * Holds the Editable from the latest change so the focus handler can tell whether there is
     * text without asking the EditText; it is null until the first edit.
     */
    private Editable lastInput;


    public SimpleInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Error state hides the cursor and turns text, clear icon and underline to their error
     * colours; applyNormalStyle undoes each of these.
     */
    private void applyErrorStyle() {
        editText.setCursorVisible(false);
        editText.setTextColor(getResources().getColor(R.color.text_error));

        clearButton.setBackgroundResource(R.drawable.input_clear_error);
        underline.setBackgroundResource(R.drawable.input_underline_error);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.simple_input_text, this, true);
        underline = view.findViewById(R.id.input_underline);
        editText = view.findViewById(R.id.input_edit);
        clearButton = view.findViewById(R.id.input_clear);
        hintView = view.findViewById(R.id.input_tip);

        // The hint attribute is applied only when non-empty, so the layout's own hint stays
        // otherwise; recycle in finally releases the array even if reading throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleInputText, 0, 0);
        try {
            String hint = attributes.getString(R.styleable.SimpleInputText_hint);
            if (!TextUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
        } finally {
            attributes.recycle();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The default checker is installed lazily, so a checker set before the first edit
                // replaces it and one set later replaces it from the next edit on.
                if (inputChecker == null) {
                    inputChecker = new LengthInputChecker();
                }

                lastInput = editable;

                // isValid is tried first, so a checker that answers true to both counts as valid;
                // pending is reached only when both are false.
                if (inputChecker.isValid(editable)) {
                    if (inputListener != null) {
                        inputListener.onSuccess(editable.toString());
                    }
                    applySuccessStyle();
                } else if (inputChecker.isInvalid(editable)) {
                    if (inputListener != null) {
                        inputListener.onInvalid(editable.toString());
                    }
                    applyErrorStyle();
                } else {
                    if (inputListener != null) {
                        inputListener.onPending(editable.toString());
                    }
                    applyNormalStyle();
                }
                // Clear visibility follows the text length here regardless of focus; the focus
                // handler applies the focus rule separately.
                if (editable != null && editable.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The clear button shows only while focused with non-empty last input; before any
                // edit lastInput is null, so it stays hidden.
                if (b && lastInput != null && lastInput.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
                if (!b) {
                    InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        // The root view's window token is used so the keyboard is hidden for the
                        // whole window, whatever view still holds it.
                        manager.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
                    }
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text goes through the watcher; with the default checker, length 0
                // is below 8, so the field turns to the error style and reports onInvalid.
                editText.setText("");
            }
        });
    }

    private void applyNormalStyle() {
        editText.setTextColor(getResources().getColor(R.color.input_text));
        editText.setCursorVisible(true);

        clearButton.setBackgroundResource(R.drawable.input_clear_normal);
        underline.setBackgroundResource(R.drawable.input_underline_normal);
    }

    /**
     * Success looks the same as normal; only the listener callback tells the two apart.
     */
    private void applySuccessStyle() {
        applyNormalStyle();
    }


    public String getInput() {
        return editText.getText().toString();
    }

    /**
     * 显示键盘, 同时获取焦点
     */
    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 让输入框失去焦点
     */
    public void clearInputFocus() {
        editText.clearFocus();
    }

    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /**
     * Showing the tip always hides the clear button; hiding it shows the button again only when
     * there is text, and otherwise leaves it as it was.
     */
    public void setTipVisible(boolean isVisible) {
        if (isVisible) {
            hintView.setVisibility(VISIBLE);
            clearButton.setVisibility(INVISIBLE);
        } else {
            hintView.setVisibility(INVISIBLE);
            if (!TextUtils.isEmpty(getInput())) {
                clearButton.setVisibility(VISIBLE);
            }
        }
    }


    public void setInputChecker(InputChecker checker) {
        this.inputChecker = checker;
    }

    public void setOnInputChangeListener(InputChangeListener listener) {
        this.inputListener = listener;
    }

    /**
     * Like any setText on the field, this runs the watcher; for non-empty text the cursor then
     * moves to the end, e.g. "abc" leaves it at index 3.
     */
    public void setText(String text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(editText.length());
        }
    }

    public interface InputChangeListener {
        void onSuccess(String input);

        void onInvalid(String input);

        void onPending(String input);
    }

    /**
     * The two answers are asked separately, so a checker may leave input in between, which the
     * view treats as pending.
     */
    public interface InputChecker {
        boolean isValid(Editable editable);

        boolean isInvalid(Editable editable);
    }

    /**
     * Valid lengths run from 8 to 100 inclusive, and isInvalid is exactly the opposite, so this
     * checker never yields pending. For example, 7 characters is invalid, 8 is valid and 101 is
     * invalid.
     */
    static class LengthInputChecker implements InputChecker {

        @Override
        public boolean isValid(Editable editable) {
            return !(editable.length() > 100 || editable.length() < 8);
        }

        @Override
        public boolean isInvalid(Editable editable) {
            return (editable.length() > 100 || editable.length() < 8);
        }
    }
}
