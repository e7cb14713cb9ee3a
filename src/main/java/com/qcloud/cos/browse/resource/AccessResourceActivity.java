/*
 * Lets the user pick a region and type a bucket path, then returns region, bucket and prefix to
 * the caller as an OK result. Each edit of the path field splits it into bucket and prefix, checks
 * the bucket against a pattern, records the outcome in a flag and tints the text on failure.
 * Confirming in the wheel picker stores the region code while the view shows its readable label.
 * The toolbar's cancel action re-checks region, path, trailing slash and bucket validity before it
 * sets the result and finishes.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import app.track.event.TrackHelper;

import java.util.regex.Pattern;

public class AccessResourceActivity extends AppCompatActivity {
    /**
     * A bucket must be only lowercase letters, digits and hyphens, and must end in a hyphen
     * followed by digits: "photos-123" matches, while "Photos-123" and "photos" do not.
     */
    private static Pattern regionPattern = Pattern.compile("^([a-z-0-9]+-[0-9]+)$");
    private WheelPickerDialog regionDialog;
    private String input;
    private String bucket;
    private String prefix;
    /**
     * Region code from RegionsManager, null until a label is confirmed in the picker; the first
     * confirm check relies on that null.
     */
    private String region;
    /**
     * Starts true so an untouched field is not reported as an invalid bucket; an empty field is
     * caught by the path check before this flag is read.
     */
    private boolean inputValid = true;

    private void setupViews() {
        TrackHelper.reportBucketAddVisitPathPageView();
        final EditText inputView = findViewById(R.id.pathInput);
        final TextView regionView = findViewById(R.id.regionText);
        ToolbarView toolbar = (BrowserToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.accessResourceTitle));
        toolbar.setCancel(getString(R.string.toolbarActionLabel));

        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setOnCancelClickListener(new ToolbarView.OnCancelClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure, so each toast names one
                // problem. The last-character test needs a non-empty input, which the preceding
                // check guarantees.
                if (region == null) {
                    CosApplication.getInstance().showToastText(getString(R.string.regionRequired));
                    return;
                } else if (TextUtils.isEmpty(input)) {
                    CosApplication.getInstance().showToastText(getString(R.string.pathRequired));
                    return;
                } else if (!"/".equals(input.substring(input.length() - 1))) {
                    CosApplication.getInstance().showToastText(getString(R.string.pathNeedsTrailingSlash));
                    return;
                } else if (!inputValid) {
                    CosApplication.getInstance().showToastText("Bucket " + getString(R.string.invalidName));
                    return;
                }
                // bucket and prefix were set by the most recent isRegionValid call, which runs on
                // every edit, so they match the current input.
                Intent ret = new Intent();
                ret.putExtra("region", region);
                ret.putExtra("bucket", bucket);
                ret.putExtra("prefix", prefix);
                setResult(RESULT_OK, ret);
                finish();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the colour on every edit, so the error colour from afterTextChanged lasts
                // only until the next change.
                inputView.setTextColor(getResources().getColor(R.color.textNormal));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The trimmed text is stored first because isRegionValid reads this field rather
                // than taking an argument.
                input = s.toString().trim();
                if(!isRegionValid()) {
                    inputValid = false;
                    inputView.setTextColor(getResources().getColor(R.color.textError));
                } else {
                    inputValid = true;
                }
            }
        });

        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionPicker();
            }
        });

        regionDialog = new WheelPickerDialog();
        regionDialog.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(final String resRegion) {
                // The picker works on readable labels; the label is mapped back to a region code
                // for the result, while the view keeps the label.
                region = RegionsManager.getInstance().regionFromLabel(resRegion);
                regionView.setText(resRegion);
            }

            @Override
            public void onCancel() {

            }
        });
        regionDialog.setItems(RegionsManager.getInstance().readableRegions());
    }

    private void showRegionPicker() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager == null) {
            return;
        }
        // A dialog already added under this tag means the picker is showing, so a second tap does
        // nothing.
        final Fragment fragment = supportFragmentManager.findFragmentByTag("REION_TAG");
        if (fragment == null) {
            regionDialog.show(supportFragmentManager, "REION_TAG");
        }
    }

    // Splits the input into bucket and prefix at the first slash and checks the bucket part
    private boolean isRegionValid() {
        // Empty input fails without touching bucket or prefix. Example: "photos-123/img/" has its
        // slash at index 10, giving bucket "photos-123" and prefix "/img/"; "/img/" has its slash
        // at 0, so the whole text becomes the bucket and fails the pattern.
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        final int pos = input.indexOf('/');
        if (pos > 0) {
            bucket = input.substring(0, pos);
            prefix = input.substring(pos);
        } else {
            bucket = input;
            prefix = "";
        }
        if(regionPattern.matcher(bucket).find()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupViews looks up the views.
        setContentView(R.layout.activity_access_resource);

        ScreenUtils.applyTranslucentStatus(this);
        setupViews();
    }
}
