/*
 * Edits one header or metadata key-value pair and returns it to the activity that started this
 * page. If the arguments carry a "content" KeyValueItem, its key is fixed and its value can be
 * edited; otherwise the user picks a key from a fixed list in a selection dialog. A key starting
 * with "x-cos-meta-" is split into the prefix, shown in keyView, and a suffix typed separately.
 * submit validates the inputs, joins the key back together and passes it to returnResult.
 */
package com.qcloud.cos.browse.component.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.util.MessageUtils;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import java.util.LinkedList;
import java.util.List;

public class KeyValueEditFragment extends BaseFragment {

    private SimpleToolbar toolbar;
    private TextView keyView;
    private TextView keySelectorView;
    private EditText metaSuffixInput;
    private EditText valueInput;

    private SelectDialogFragment<String> keyOptions;

    /**
     * The result goes back through the host activity as RESULT_OK with "key" and "value" extras,
     * and the activity is then finished. The fragment must therefore be attached to an activity
     * started for a result.
     */
    private void returnResult(String key, String value) {
        Intent i = new Intent();
        i.putExtra("key", key);
        i.putExtra("value", value);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    private void initViews(View view) {
        toolbar = view.findViewById(ViewIds.resIdLowerP2);
        metaSuffixInput = view.findViewById(ViewIds.resIdLowerK0);
        valueInput = view.findViewById(ViewIds.resIdLowerJ0);
        keySelectorView = view.findViewById(ViewIds.resIdO2);
        keyView = view.findViewById(ViewIds.resIdP2);

        KeyValueListFragment.KeyValueItem editItem = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            editItem = arguments.getParcelable("content");
        }

        // When an existing item is edited, the key selector is hidden so the key cannot be
        // changed.
        if (editItem != null) {
            keySelectorView.setVisibility(View.GONE);
            keyView.setVisibility(View.VISIBLE);
            if (editItem.key.startsWith("x-cos-meta-")) {
                keyView.setText("x-cos-meta-");
                metaSuffixInput.setVisibility(View.VISIBLE);
                // For example, the key "x-cos-meta-owner" shows "x-cos-meta-" in keyView and
                // "owner" in the suffix input.
                metaSuffixInput.setText(editItem.key.replace("x-cos-meta-", ""));
            } else {
                keyView.setText(editItem.key);
                metaSuffixInput.setVisibility(View.GONE);
            }
            valueInput.setText(editItem.value);
        }

        toolbar.setOnBackClickListener(() -> onBackClick());
        // The resources are taken from the application and captured once for the submit action.
        Resources res = CosApplication.getInstance().getDefaultResources();
        toolbar.setOnActionClickListener(() -> submit(res));
        keyOptions = new SelectDialogFragment<>();
        List items = new LinkedList<>();
        // The last option is only the metadata prefix; choosing it requires a suffix before submit
        // will accept the key.
        for(String key : new String[]{"Content-Type", "Cache-Control", "Content-Disposition", "Content-Encoding", "Expires", "x-cos-meta-"}) {
            items.add(new SelectDialogFragment.SelectItem(key, null, null, false, key));
        }
        keyOptions.setItems(items);
        keyOptions.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int position, String data) {
                // For keys other than the metadata prefix the suffix input becomes INVISIBLE, so
                // it keeps its layout space.
                if ("x-cos-meta-".equals(data)) {
                    metaSuffixInput.setVisibility(View.VISIBLE);
                } else {
                    metaSuffixInput.setVisibility(View.INVISIBLE);
                }
                keyView.setVisibility(View.VISIBLE);
                keySelectorView.setVisibility(View.GONE);
                keyView.setText(data);
            }

            @Override
            public void onCancel2() {

            }
        });
        keySelectorView.setOnClickListener(view1 -> showKeyOptions(view1));
    }

    private void onBackClick() {
        handleBackPressed();
    }

    /**
     * The checks run in order (key, then metadata suffix, then value), and the first failure shows
     * its message and returns without a result. For example, key "x-cos-meta-", suffix "owner" and
     * value "me" return "x-cos-meta-owner" with "me".
     */
    private void submit(Resources res) {
        String key = keyView.getText().toString();
        if (TextUtils.isEmpty(key)) {
            MessageUtils.showMessage(getContext(), res.getString(ResourceIds.resIdE),
                    0);
            return;
        }

        // This check applies only when the key is exactly the prefix, which covers both picking
        // the prefix option and editing an existing metadata key.
        if ("x-cos-meta-".equals(key) && TextUtils.isEmpty(metaSuffixInput.getText().toString())) {

            MessageUtils.showMessage(getContext(), res.getString(ResourceIds.resIdLowerC1),
                    0);
            return;
        }

        // A value is required for every key.
        if (TextUtils.isEmpty(valueInput.getText().toString())) {

            MessageUtils.showMessage(getContext(), res.getString(ResourceIds.resIdLowerD1),
                    0);
            return;
        }

        if ("x-cos-meta-".equals(key)) {
            key = key + metaSuffixInput.getText().toString();
        }
        returnResult(key, valueInput.getText().toString());
    }

    private void showKeyOptions(View view) {
        DialogFragmentUtils.show(getFragmentManager(), "metaKeyOptions", keyOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.browse_layout_upper_e, container, false);
        initViews(root);
        return root;
    }
}
