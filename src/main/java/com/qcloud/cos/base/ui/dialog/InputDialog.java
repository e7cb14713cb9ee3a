/*
 * Asks the user for one line of text in a dialog that cannot be cancelled, and enables its confirm
 * button only while the input passes isValidInput. bindViews wires SimpleInputText to a checker
 * backed by isValidInput and to a change listener that toggles the confirm button and the error
 * line. Cancel and confirm report to InputListener and then dismiss, so setListener must be called
 * before either button is pressed. onResume sizes the window to a resource width and the height of
 * its content.
 */
package com.qcloud.cos.base.ui.dialog;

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

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.InterceptorLayout;
import com.qcloud.cos.base.ui.SimpleInputText;

public class InputDialog extends DialogFragment {
    InputListener listener;
    private TextView confirmButton;
    private TextView messageView;
    private SimpleInputText inputView;
    private Window window;

    public interface InputListener {
        void onCancel();
        void onConfirm(String str);
    }

    /**
     * The text color tracks the enabled state, so a disabled confirm button also looks disabled.
     */
    private void setConfirmEnabled(boolean enabled) {
        this.confirmButton.setEnabled(enabled);
        if (enabled) {
            this.confirmButton.setTextColor(getResources().getColor(R.color.confirmEnabled));
        } else {
            this.confirmButton.setTextColor(getResources().getColor(R.color.confirmDisabled));
        }
    }

    private void bindViews(View view) {
        this.confirmButton = (TextView) view.findViewById(R.id.confirm);
        this.messageView = (TextView) view.findViewById(R.id.error);

        TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
        this.inputView = (SimpleInputText) view.findViewById(R.id.input);
        InterceptorLayout interceptorLayout = (InterceptorLayout) view.findViewById(R.id.interceptor);
        this.inputView.setInputChecker(new SimpleInputText.InputChecker() {
            @Override
            public boolean isValid(Editable editable) {
                return InputDialog.this.isValidInput(editable.toString());
            }

            @Override
            public boolean isInvalid(Editable editable) {
                // isInvalid is the exact negation of isValid, so every input falls into one of the
                // two.
                return !InputDialog.this.isValidInput(editable.toString());
            }
        });
        this.inputView.setOnInputChangeListener(new SimpleInputText.InputChangeListener() {
            @Override
            public void onPending(String input) {
                // Pending input re-enables confirm and clears the error before a final verdict
                // arrives.
                InputDialog.this.setConfirmEnabled(true);
                InputDialog.this.setErrorText("");
            }

            @Override
            public void onInvalid(String input) {
                InputDialog.this.setConfirmEnabled(false);
                // Empty input picks the first message and input of 101 characters picks the length
                // message. Non-empty input of 100 characters or fewer gets an empty error line
                // while confirm stays disabled.
                String errorText = TextUtils.isEmpty(input) ? "\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a" : "";
                if (!TextUtils.isEmpty(input) && input.length() > 100) {
                    errorText = "\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7100\u4e2a\u5b57\u7b26";
                }
                InputDialog.this.setErrorText(errorText);
            }

            @Override
            public void onSuccess(String input) {
                InputDialog.this.setConfirmEnabled(true);
                InputDialog.this.setErrorText("");
            }
        });
        cancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears the outcome before the dialog closes.
                    InputDialog.this.listener.onCancel();
                    InputDialog.this.dismiss();
                }
            });
        this.confirmButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes whatever getInput returns at click time, then dismisses, which also
                    // clears the input focus.
                    InputDialog.this.listener.onConfirm(InputDialog.this.inputView.getInput());
                    InputDialog.this.dismiss();
                }
            });
        // Confirm starts disabled, so nothing can be submitted until the input view reports a
        // pending or valid state.
        setConfirmEnabled(false);
        this.inputView.showKeyboard();
    }


    // Input must be non-empty and at most 100 characters.
    private boolean isValidInput(String input) {
        // For example, "" fails, 100 characters pass and 101 characters fail.
        return !TextUtils.isEmpty(input) && input.length() <= 100;
    }

    @Override
    public void dismiss() {
        // Focus is cleared before the fragment dismisses. inputView is set in bindViews, so this
        // depends on onCreateDialog having run.
        this.inputView.clearInputFocus();
        super.dismiss();
    }

    public void setErrorText(String text) {
        this.messageView.setText(text);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog, null);
        bindViews(inflate);
        builder.setView(inflate);
        // A back press or outside touch does not close this dialog.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window dialogWindow = getDialog().getWindow();
        this.window = dialogWindow;
        // A null window leaves the default size in place.
        if (dialogWindow != null) {
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // A fixed resource width and a height that fits the content.
            attributes.gravity = Gravity.CENTER;
            attributes.width = getResources().getDimensionPixelSize(R.dimen.inputDialogWidth);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.window.setAttributes(attributes);
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }
}
