/*
 * Edit form for a single object tag's key and value. When the arguments hold a "content"
 * ObjectTag, the fields are pre-filled from it. The toolbar action requires both fields to be
 * non-empty, then returns them as "key" and "value" extras with RESULT_OK and finishes the host
 * activity. ListObjectTagFragment reads those extras in onActivityResult.
 */
package com.qcloud.cos.browse.component.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import app.util.MessageUtils;

public class EditTagFragment extends BaseFragment {
    private SimpleToolbar toolbar;
    private EditText keyInput;
    private EditText valueInput;

    /**
     * The extra names "key" and "value" must match what ListObjectTagFragment.onActivityResult
     * reads.
     */
    private void returnResult(String key, String value) {
        Intent data = new Intent();
        data.putExtra("key", key);
        data.putExtra("value", value);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        keyInput = view.findViewById(R.id.tag_key_input);
        valueInput = view.findViewById(R.id.tag_value_input);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is the key ListObjectTagFragment.openEditTag uses. The add flow passes no
            // arguments, so the fields start empty.
            ListObjectTagFragment.ObjectTag objectTag = bundle.getParcelable("content");
            if (objectTag != null) {
                keyInput.setText(objectTag.key);
                valueInput.setText(objectTag.value);
            }
        }

        toolbar.setOnBackClickListener(()-> goBack());
        toolbar.setOnActionClickListener(()-> submit());
    }

    private void goBack() {
        handleBackPressed();
    }

    private void submit() {
        String key = keyInput.getText().toString();
        String value = valueInput.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so a field containing just spaces
        // still passes.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            MessageUtils.showMessage(getContext(), getResources().getString(R.string.tag_empty_hint), Toast.LENGTH_SHORT);
        } else {
            returnResult(key, value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_tag, container, false);
        initViews(view);
        return view;
    }

}
