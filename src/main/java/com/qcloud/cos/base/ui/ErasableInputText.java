/*
 * Builds a horizontal row holding an EditText and a clear button in code, taking the hint and
 * input type from the layout's attributes. A text watcher decides after each edit whether the
 * button shows. The checker from setInputChecker is read only at that moment, so it takes effect
 * from the next edit and does not update the current button state. Tapping the button empties the
 * field, which runs the watcher again; without a checker that hides the button.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Text field with a clear button; the button shows while the checker accepts the text.
 */
public class ErasableInputText extends LinearLayout {

    /**
     * The TypedArray below is read by position in this array: index 0 is the hint and index 1 is
     * the input type, so the order must match those reads.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final ImageView clearButton;
    private InputChecker inputChecker;

    public ErasableInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Starts hidden; only afterTextChanged shows it, so it appears only once the text changes.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> editText.setText(""));
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            editText.setHint(a.getText(0));
            // An input type missing from the XML falls back to plain text.
            editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            a.recycle();
        }
        // Zero width with weight 1 lets the field take all the space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a checker, any non-empty text shows the button. With one, the text must
                // be both not ignored and valid, so an ignored value hides the button even when it
                // is valid.
                boolean show = inputChecker == null ? s.length() > 0
                        : !inputChecker.isIgnored(s) && inputChecker.isValid(s);
                clearButton.setVisibility(show ? VISIBLE : GONE);
            }
        });
    }

    public void setInputChecker(InputChecker inputChecker) {
        this.inputChecker = inputChecker;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * isIgnored is evaluated first, and a true result skips isValid.
     */
    public interface InputChecker {
        boolean isValid(Editable s);

        boolean isIgnored(Editable s);
    }
}
