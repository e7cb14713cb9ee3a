/*
 * Shows a dialog for typing a file or folder name and checks the text through PathUtils with a
 * 255-character limit. It shows an error message for empty, too-long or slash-containing input,
 * and blocks confirmation while the text still equals the existing name. Confirm hands the
 * original name, the typed name, the checkbox state and the folder flag to the listener, but the
 * dialog stays open. The caller then reports progress through onStateChanged, which locks input
 * while loading, dismisses on success and shows the message on error. setCurrentName, setFolder
 * and setListener must run before the dialog is created, because onCreateDialog reads the name and
 * the confirm click calls the listener.
 */
package com.qcloud.cos.browse.component;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.InterceptorLayout;
import com.qcloud.cos.base.ui.SimpleInputText;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.IconIds;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

public class FileNameDialog extends DialogFragment {
    private TextView confirmButton;
    private SimpleInputText nameInput;
    private InterceptorLayout loadingLayout;
    private TextView errorText;

    private String currentName;

    private boolean isFolder;

    private Window dialogWindow;
    
    /**
     * Receives the confirm event; it is called without a null check, so it must be set before the
     * user can press confirm.
     */
    OnNameConfirmListener listener;

    /**
     * Sets the button's clickable state and also swaps its text color, so the disabled state is
     * visible and not only functional.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        if (enabled) {
            confirmButton.setTextColor(getResources().getColor(R.color.textEnabled));
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.textDisabled));
        }
    }

    /**
     * True means interactive: touches pass through and the input is editable. False blocks touches
     * on the whole layout and disables input while a request runs.
     */
    private void setLoading(boolean enabled) {
        loadingLayout.setIntercepting(!enabled);
        nameInput.setInputEnabled(enabled);
    }

    /**
     * Runs from onCreateDialog, so every view field is assigned here before showError, setLoading
     * or onStateChanged can use it.
     */
    private void bindViews(View contentView) {
        confirmButton = (TextView) contentView.findViewById(R.id.confirmButton);
        errorText = (TextView) contentView.findViewById(R.id.errorText);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancelButton);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.nameCheckBox);
        nameInput = (SimpleInputText) contentView.findViewById(R.id.nameInput);
        loadingLayout = (InterceptorLayout) contentView.findViewById(R.id.interceptorLayout);

        // input
        nameInput.setInputChecker(new SimpleInputText.InputChecker() {
            @Override
            public boolean isValid(Editable s) {
                return isValidName(s.toString());
            }

            @Override
            public boolean isInvalid(Editable s) {
                String name = s.toString();
                return !isValidName(name);
            }
        });
        nameInput.setOnInputChangeListener(new SimpleInputText.InputChangeListener() {
            @Override
            public void onPending(String s) {
                // Enables confirm and clears any error, then disables confirm again if the text
                // equals the existing name, so a rename to the same name cannot be sent. An empty
                // currentName means a new item and skips that check.
                setConfirmEnabled( true);
                showError("");

                if (!TextUtils.isEmpty(currentName) && currentName.equals(s)) {
                    setConfirmEnabled(false);
                }
            }

            @Override
            public void onInvalid(String s) {
                setConfirmEnabled(false);
                // The first matching case picks the message. Empty gives nameEmpty, more than 255
                // characters gives nameTooLong, and a slash gives nameContainsSlash. Any other
                // failure shows an empty message. Example: a 300-character name containing "/"
                // gets the too-long message.
                String error = "";
                if (TextUtils.isEmpty(s)) {
                    error = getString(R.string.nameEmpty);
                } else if (!TextUtils.isEmpty(s) && s.length() > 255) {
                    error = getString(R.string.nameTooLong,255);
                } else if (s.contains("/")) {
                    error =getString(R.string.nameContainsSlash);
                }

                showError(error);
            }

            @Override
            public void onSuccess(String s) {
                setConfirmEnabled(true);
                showError("");

                if (!TextUtils.isEmpty(currentName) && currentName.equals(s)) {
                    setConfirmEnabled(false);
                }
            }
        });

        // Prefills the field only when renaming; a new item starts blank.
        if (!TextUtils.isEmpty(currentName)) {
            nameInput.setText(currentName);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes currentName as the origin even when it is null. The dialog is not
                // dismissed here and waits for onStateChanged.
                listener.onNameConfirmed(currentName, nameInput.getInput(), checkBox.isChecked(), isFolder);
            }
        });

        nameInput.showKeyboard();
    }

    private boolean isValidName(String name) {
        return PathUtils.isValidName(name, 255);
    }

    @Override
    public void dismiss() {
        // Clears focus on the input before the fragment is dismissed.
        nameInput.clearInputFocus();
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View contentView = inflater.inflate(R.layout.file_name_dialog,null);
        FileNameDialog.this.bindViews(contentView);
        builder.setView(contentView);
        // Back press and outside taps do not close the dialog; only cancel or a successful result
        // do.
        this.setCancelable(false);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the window background fully transparent (ARGB 0) so only the inflated layout is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume: the window is centered, its width comes from a dimension
        // resource and its height wraps the content.
        dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = this.getResources().getDimensionPixelSize(IconIds.iconId);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    public void setCurrentName(String name) {
        this.currentName = name;
    }
    
    public void showError(String error) {
        this.errorText.setText(error);
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * LOADING shows the tip and locks the input. SUCCESS hides the tip, unlocks and closes. ERROR
     * hides the tip, unlocks and shows state.message so the user can edit and retry.
     */
    public void onStateChanged(Resource<Boolean> state) {
        Resource.ResourceStatus status = state.status;
        if (status == Resource.ResourceStatus.LOADING) {
            nameInput.setTipVisible(true);
            setLoading(false);
        } else if (status == Resource.ResourceStatus.SUCCESS) {
            nameInput.setTipVisible(false);
            setLoading(true);
            dismiss();
        } else if (status == Resource.ResourceStatus.ERROR) {
            nameInput.setTipVisible(false);
            setLoading(true);
            showError(state.message);
        }
    }

    public interface OnNameConfirmListener {
        void onNameConfirmed(String origin, String modified, boolean checked, boolean isFolder);
    }
}
