/*
 * Shows a centred alert dialog with one text field for a name, checks the text as it changes and
 * reports the outcome to an InputCallback. onCreateDialog inflates the layout and bindViews wires
 * the checker, the change listener and both buttons. The checker accepts whatever
 * PathUtils.isValidName allows with a limit of 50; failing input disables confirm and shows an
 * error message, while pending or successful input re-enables confirm and clears the message.
 * setListener must be called before either button is tapped, since both click handlers call the
 * listener directly.
 */
package com.qcloud.cos.browse.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.InterceptorLayout;
import com.qcloud.cos.base.ui.SimpleInputText;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.IconIds;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

public class InputDialog extends DialogFragment {

    public interface InputCallback {
        void onConfirm(String input);
        void onCancel();
    }

    private SimpleInputText inputText;
    private TextView confirmButton;
    private TextView messageView;
    /**
     * Package-visible; assigned through setListener.
     */
    InputCallback listener;
    private Window window;

    /**
     * Every validity decision passes through here, so the limit of 50 here and the 50 used in the
     * length message in onInvalid must change together.
     */
    private boolean isValidInput(String input) {
        return PathUtils.isValidName(input, 50);
    }

    /**
     * Text colour tracks the state: accent when enabled, the disabled text colour otherwise.
     */
    private void setConfirmEnabled(boolean enabled) {
        this.confirmButton.setEnabled(enabled);
        if (enabled) {
            this.confirmButton.setTextColor(this.getResources().getColor(R.color.accentColor));
        } else {
            this.confirmButton.setTextColor(
                    this.getResources().getColor(R.color.disabledTextColor));
        }
    }

    private void bindViews(View v) {
        this.confirmButton = v.findViewById(R.id.confirm);
        this.messageView = v.findViewById(R.id.message);

        TextView cancelButton = v.findViewById(R.id.cancel);

        this.inputText = v.findViewById(R.id.input);
        InterceptorLayout interceptorLayout = v.findViewById(R.id.interceptor);

        this.inputText.setInputChecker(new SimpleInputText.InputChecker() {
            @Override
            public boolean isValid(Editable input) {
                return isValidInput(input.toString());
            }

            @Override
            public boolean isInvalid(Editable input) {
                return !isValidInput(input.toString());
            }
        });
        this.inputText.setOnInputChangeListener(new SimpleInputText.InputChangeListener() {
            @Override
            public void onPending(String input) {
                setConfirmEnabled(true);
                setErrorText("");
            }

            @Override
            public void onInvalid(String input) {
                setConfirmEnabled(false);
                // Empty input gives the empty-input message, and input longer than 50 characters
                // gives the length message with 50 filled in; any other rejected input leaves the
                // message blank while confirm stays disabled. For example a 51-character name
                // shows the length message.
                String errorText = TextUtils.isEmpty(input) ?
                        InputDialog.this.getString(R.string.emptyInputText) :
                            (!TextUtils.isEmpty(input) && input.length() > 50 ?
                             InputDialog.this.getString(R.string.lengthLimitText, 50) : "");
                setErrorText(errorText);
            }

            @Override
            public void onSuccess(String input) {
                setConfirmEnabled(true);
                setErrorText("");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel calls the listener first and only then dismisses.
                listener.onCancel();
                InputDialog.this.dismiss();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the text as read at tap time, then closes the dialog.
                listener.onConfirm(inputText.getInput());
                InputDialog.this.dismiss();
            }
        });
        // Requests the keyboard while the views are being bound, which happens inside
        // onCreateDialog.
        inputText.showKeyboard();
    }

    @Override
    public void dismiss() {
        // Drops the field's focus before closing; relies on bindViews having set inputText.
        this.inputText.clearInputFocus();
        super.dismiss();
    }

    public void setErrorText(String errorText) {
        this.messageView.setText(errorText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedStateBundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog_layout, null);
        bindViews(view);
        builder.setView(view);
        // With cancelable off, the dialog closes only through its two buttons.
        this.setCancelable(false);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // getDialog is already available here because DialogFragment builds the dialog before the
        // view; the transparent background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstance);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing is reapplied on every resume: centred, width from the IconIds.iconId dimension,
        // height wrapping the content.
        this.window = getDialog().getWindow();
        if (this.window != null) {
            WindowManager.LayoutParams windowParams = this.window.getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.width =
                    this.getResources().getDimensionPixelSize(IconIds.iconId);
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.window.setAttributes(windowParams);
        }
    }

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }
}
