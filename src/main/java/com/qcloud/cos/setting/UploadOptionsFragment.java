/*
 * Shows a single upload-overwrite toggle and reports changes and back navigation to its host. The
 * host must implement OnUploadOptionsChangeListener, which onAttach checks. newInstance stores the
 * starting value in the arguments, onCreate reads it, and onCreateView applies it to the toggle
 * before attaching the change listener. Toolbar back and back routed from the host both ask the
 * host to return to the settings screen.
 */
package com.qcloud.cos.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.ui.button.SimpleToggleButton;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

public class UploadOptionsFragment extends BaseFragment {
  private boolean rename = false;
  private OnUploadOptionsChangeListener listener;

  SimpleToggleButton renameToggle;

  public interface OnUploadOptionsChangeListener {
    void onReturnToSettings();
    void onOverwriteToggled(boolean result);
  }

  /**
   * The starting state travels in the arguments under "rename", so it survives the fragment being
   * recreated.
   */
  public static UploadOptionsFragment newInstance(boolean rename) {
    UploadOptionsFragment fragment = new UploadOptionsFragment();
    Bundle args = new Bundle();
    args.putBoolean("rename", rename);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnUploadOptionsChangeListener) {
      listener = (OnUploadOptionsChangeListener) context;
    } else {
      // Attaching to a host without the interface fails at once, so toggle changes are never
      // silently dropped.
      throw new RuntimeException(context.toString()
            + " must implement OnUploadOptionsChangeListener");
    }
  }

  @Override
  public boolean onBackPressed() {
    if (listener != null) {
      listener.onReturnToSettings();
    }

    // Always reports back as handled, since the host performs the navigation.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.rename = getArguments().getBoolean("rename");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_upload_options, container, false);

    renameToggle = view.findViewById(R.id.rename_toggle);

    SimpleToolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
      @Override
      public void onBack() {
        UploadOptionsFragment.this.onBackPressed();
      }
    });

    // The initial state is set before the change listener is attached, so it is not echoed back as
    // an onOverwriteToggled call.
    if (rename) {
      renameToggle.setChecked(true);
    } else {
      renameToggle.setChecked(false);
    }

    renameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
          listener.onOverwriteToggled(isChecked);
        }
      }
    });
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that callbacks arriving after detach reach no host. The null checks above depend
    // on this.
    listener = null;
  }

}
