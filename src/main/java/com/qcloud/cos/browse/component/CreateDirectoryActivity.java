/*
 * Lets the user type a directory name and returns it to the calling activity as the "name" extra
 * of a RESULT_OK intent. The toolbar action submits the name, and the back action goes through
 * onBackPressed, which finishes without setting a result. A TextWatcher shows the clear button
 * only while the field holds text.
 */
package com.qcloud.cos.browse.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

import app.track.event.TrackHelper;

public class CreateDirectoryActivity extends AppCompatActivity
{
    private EditText nameInput;
    private View clearButton;
    private SimpleToolbar toolbar;

    /**
     * The caller reads the name from the "name" extra when it receives RESULT_OK.
     */
    private void finishWithName(String name) {
        Intent i = new Intent();
        i.putExtra("name", name);
        setResult(RESULT_OK, i);
        finish();
    }

    private void clearName(View v) {
        nameInput.setText("");
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * The text is returned as typed, with no trimming; an empty name is not returned.
     */
    private void submitName() {
        if (nameInput.getText().length() == 0) {
            return;
        }
        finishWithName(nameInput.getText().toString());
    }

    private void setClearVisible(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the text field does not resize as text comes
            // and goes.
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_directory);
        ScreenUtils.applyTranslucentStatus(this);

        nameInput = findViewById(R.id.directoryNameInput);
        clearButton = findViewById(R.id.clearDirectoryName);
        toolbar = findViewById(R.id.createDirectoryToolbar);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearVisible(s.length() > 0);
            }
        });

        clearButton.setOnClickListener(this::clearName);
        // The watcher fires only on later edits, so the initial visibility is set here to match
        // any text already present, such as text the system restored.
        setClearVisible(nameInput.getText() != null && nameInput.getText().length() > 0);
        toolbar.setOnBackClickListener(this::goBack);
        toolbar.setOnActionClickListener(this::submitName);

        // Reports a view of this page once per onCreate, which includes recreation after a
        // configuration change.
        TrackHelper.reportFolderCreatePageView();
    }
}
