/*
 * Bottom-sheet dialog that shows a list of strings on a scrolling wheel and reports the choice
 * through PickerCallback. Callers set the items and the callback before the dialog's view is
 * created. onCreateView preselects the first item, and each wheel scroll updates the selected
 * field that the confirm button later hands to onConfirm. Cancel and confirm both dismiss first
 * and then call the callback. The dialog is made non-cancelable, so a back press or a touch
 * outside does not close it. Cancel and dismiss events are forwarded to a DismissListener when one
 * is set.
 */
package com.qcloud.cos.base.ui.picker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.R;
import com.zyyoona7.wheel.WheelView;

import java.util.List;

public class WheelPickerDialog extends BottomSheetDialogFragment {
  public interface PickerCallback {
    void onConfirm(String item);
    void onCancel();
  }

  public interface DismissListener {
    void onDismissed();
  }

  private DismissListener dismissListener;
  private List<String>  items;
  /**
   * Value handed to onConfirm. It is null until the view is created with a non-empty list, and it
   * stays null for an empty list.
   */
  private String selected;
  private PickerCallback callback;

  private void onCancelClicked(View v) {
    // Dismisses before calling back, so the callback runs while the dialog is already closing. The
    // callback must have been set, or this throws a NullPointerException.
    dismiss();
    callback.onCancel();
  }

  private void onConfirmClicked(View v) {
    dismiss();
    callback.onConfirm(selected);
  }

  public void setItems(List<String> items) {
    this.items = items;
  }

  public void setCallback(PickerCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    final DismissListener listener = dismissListener;
    if (listener != null) {
      listener.onDismissed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.bottom_sheet_dialog);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    final View contentView =
        LayoutInflater.from(getActivity()).inflate(R.layout.wheel_picker_dialog, null);
    final View cancelView = contentView.findViewById(R.id.cancel);
    final View confirmView = contentView.findViewById(R.id.confirm);
    final WheelView<String> wheelView = contentView.findViewById(R.id.wheel_view);

    // items must be non-null here; an empty list leaves selected null, so confirm would report
    // null.
    if (items.size() > 0) {
      selected = items.get(0);
    }
    List<String> data = items;
    wheelView.setData(data);

    wheelView.setTextSize(20, true );

    //disable curved
    wheelView.setCurved(false);
    wheelView.setShowDivider(true);
    wheelView.setDividerColor(getResources().getColor(R.color.divider));

    wheelView.setLineSpacing(12, true );
    // Keeps selected in step with the wheel; if the user never scrolls, it stays the first item.
    wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<String>() {
      @Override
      public void onItemSelected(WheelView<String> wheelView, String item, int pos) {
        selected = item;
      }
    });

    // Set item text color
    wheelView.setNormalItemTextColor(getResources().getColor(R.color.text_normal));
    wheelView.setSelectedItemTextColor(getResources().getColor(R.color.text_selected));
    // A back press or a touch outside the sheet no longer closes it, so the cancel and confirm
    // buttons are what close it.
    setCancelable(false);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WheelPickerDialog.this.onCancelClicked(v);
      }
    });

    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WheelPickerDialog.this.onConfirmClicked(v);
      }
    });
    // getDialog is non-null when the fragment is shown as a dialog. This line sets the enter and
    // exit animation of the dialog's window.
    getDialog().getWindow().getAttributes().windowAnimations = R.style.bottom_sheet_animation;
    return contentView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    final DismissListener listener = dismissListener;
    if (listener != null) {
      listener.onDismissed();
    }
  }
}
