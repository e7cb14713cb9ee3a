/*
 * Settings screen that reads an AccountSettings parcel from its arguments, shows its values on
 * toggles and text, and forwards user actions to the host through OnSettingInteractionListener.
 * onAttach requires the host to implement that interface. onCreate copies the parcel's flags into
 * fields, and onCreateView binds the views, attaches listeners and then applies the initial
 * states. One shared ConfirmDialog gates both switching the notify toggle on and the logout action
 * behind privacyView. Other rows open web pages, a log file list, the privacy management screen or
 * the dark mode picker, and onActivityResult saves a chosen download location.
 */
package com.qcloud.cos.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.activity.ListOptionsActivity;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.ui.button.SimpleToggleButton;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ActivityLauncher;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.setting.activity.ListDarkModeActivity;
import com.qcloud.cos.setting.detail.ItemListFragment;
import com.qcloud.cos.setting.privacy.PrivacyManageActivity;
import com.qcloud.cos.update.UpdateHelper;
import com.qcloud.cos.update.model.UpdateInfo;
import com.qcloud.cos.update.model.UpdateState;
import com.tencent.qcloud.core.logger.FileLogAdapter;
import com.tencent.qcloud.core.logger.QCloudLogger;

import app.bucket.ComponentHolder;
import app.track.event.TrackHelper;

import java.io.File;
import java.util.ArrayList;

public class SettingFragment extends BaseFragment {
    /**
     * Stores the settings parcel under "PERSION_SETTING". onCreate and the privacy manage row read
     * or forward it under that same key.
     */
    public static SettingFragment newInstance(AccountSettings persionSetting) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("PERSION_SETTING", persionSetting);
        fragment.setArguments(args);
        return fragment;
    }

    private OnSettingInteractionListener listener;
    private AccountSettings settings;
    /**
     * These defaults apply only when the fragment has no arguments, because onCreate returns
     * before overwriting them.
     */
    private boolean notifyOn = false;
    private boolean soundOn = true;
    private boolean shakeOn = false;
    private String location = null;

    SimpleToggleButton notifyToggle;

    SimpleToggleButton soundToggle;

    SimpleToggleButton locationToggle;

    TextView privacyView;

    TextView logView;

    TextView accountView;

    TextView locationText;

    View updateBadge;

    View darkModeRow;

    private ConfirmDialog<String> notifyDialog;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so every later listener call can assume the host implements
        // the interface until onDetach clears it.
        if (context instanceof OnSettingInteractionListener) {
            this.listener = (OnSettingInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            // With no arguments, settings stays null and the fields keep their defaults. The
            // privacy manage row then forwards a null extra.
            return;
        }
        // When arguments exist, they must hold the parcel, because its getters are called here
        // without a null check. The fields are filled as follows: shakeOn from isCamEnabled,
        // soundOn from isCosEnabled, notifyOn from isCloudEnabled, and location from the token.
        settings = args.getParcelable("PERSION_SETTING");
        shakeOn = settings.isCamEnabled();
        soundOn = settings.isCosEnabled();
        notifyOn = settings.isCloudEnabled();
        location = settings.getToken();
        TrackHelper.reportSettingPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        notifyToggle = (SimpleToggleButton) view.findViewById(R.id.notify_toggle);
        soundToggle = (SimpleToggleButton) view.findViewById(R.id.sound_toggle);
        locationToggle = (SimpleToggleButton) view.findViewById(R.id.location_toggle);
        privacyView = (TextView) view.findViewById(R.id.privacy_view);
        logView = (TextView) view.findViewById(R.id.log_view);
        accountView = view.findViewById(R.id.account_view);
        TextView extraText = (TextView) view.findViewById(R.id.extra_text);
        locationText = view.findViewById(R.id.location_text);
        view.findViewById(R.id.extra_row);
        darkModeRow = view.findViewById(R.id.dark_mode_row);
        updateBadge = view.findViewById(R.id.update_badge);

        // The badge is hidden only when the helper's state is an UpdateState whose info exists and
        // is not enabled. Any other state leaves the badge as inflated.
        UpdateHelper helper = UpdateHelper.getInstance();
        Object state = helper.getState();
        if (state instanceof UpdateState) {
            UpdateInfo info = ((UpdateState) state).info;
            if (info != null && !info.enabled) {
                updateBadge.setVisibility(View.GONE);
            }
        }

        LogHelper.info(this, "onCreateView");
        SimpleToolbar titleBar = (SimpleToolbar) view.findViewById(R.id.toolbar);
        titleBar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Confirmation appears only when switching on, when the dialog exists and the
                // preview warning has not been shown yet. Once confirmed, LaunchState records
                // this, so later switch-ons report directly. If the user declines, the toggle is
                // unchecked, which re-enters this listener with false and reports false through
                // the else branch.
                if (isChecked && notifyDialog != null && !LaunchState.getInstance().isPreviewWarningShown()) {
                    Resources res = getResources();
                    showNotifyDialog(res.getString(R.string.notify_title),
                            res.getString(R.string.notify_message),
                            res.getString(R.string.cancel),
                            res.getString(R.string.confirm),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onPositive(Object state) {
                                    LaunchState.getInstance().setPreviewWarningShown(true);
                                    if (listener != null) {
                                        listener.onNotifyChanged(true);
                                    }
                                }

                                @Override
                                public void onNegative() {
                                    notifyToggle.setChecked(false);
                                }
                            }, 250);
                } else {
                    if (listener != null) {
                        listener.onNotifyChanged(isChecked);
                    }
                }
            }
        });
        // The listener is already attached, but notifyDialog is created further down and is still
        // null here. If this call fires the listener, it therefore takes the else branch and
        // reports the initial value without a dialog.
        notifyToggle.setChecked(notifyOn);

        // Sound is set before its listener exists, so the initial value is not reported back to
        // the host.
        soundToggle.setChecked(soundOn);
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSoundChanged(isChecked);
                }
            }
        });

        locationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onShakeChanged(isChecked);
                }
            }
        });
        // The location toggle, unlike sound, gets its listener before its initial state, so a
        // change here can reach onShakeChanged.
        locationToggle.setChecked(shakeOn);
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountClicked();
                }
            }
        });
        // Shows the token copied from the settings parcel, which is null when there were no
        // arguments.
        locationText.setText(location);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping privacyView shows a logout confirmation. Only the positive button
                // reaches onPrivacyClicked, and the negative button does nothing.
                showNotifyDialog(getString(R.string.logout_title),
                        getString(R.string.logout_message),
                        getString(R.string.cancel),
                        getString(R.string.logout_confirm),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositive(Object state) {
                                if (listener != null) {
                                    listener.onPrivacyClicked();
                                }
                            }

                            @Override
                            public void onNegative() {
                            }
                        }, 250);
            }
        });
        logView.setOnClickListener(v -> openLogFiles(v));

        view.findViewById(R.id.privacy_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyManageActivity.class);
                intent.putExtra("PERSION_SETTING", settings);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.agreement)
                .setOnClickListener(v -> openAgreementPage(v));
        view.findViewById(R.id.privacy_policy)
                .setOnClickListener(v -> openPrivacyPage(v));

        // Made non-cancelable, so the notify flow depends on onNegative to uncheck the toggle when
        // the user declines.
        notifyDialog = new ConfirmDialog<>();
        notifyDialog.setCancelable(false);

        darkModeRow.setOnClickListener(v -> showDarkModeOptions(v));
        // Dark mode selection is disabled below version 2.5.0.0
        if (CosApplication.getInstance().getVersionCode() < CosApplication.getInstance().parseVersionCode("2.5.0.0")) {
            ViewUtils.setEnabled(darkModeRow, false);
        }
        return view;
    }

    /**
     * Lists each log file by absolute path in ItemListFragment. When there is no file adapter or
     * no files, an empty list is still passed, so the screen opens with no items.
     */
    private void openLogFiles(View v) {
        TrackHelper.reportSettingShowLogClick();
        File[] logPath = getLogFiles();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.log_files_title));
        ArrayList<ItemListFragment.TextItem> items = new ArrayList<>();
        if (logPath != null && logPath.length > 0) {
            for (File file : logPath) {
                items.add(new ItemListFragment.TextItem(file.getAbsolutePath()));
            }
        }
        args.putParcelableArrayList("content", items);
        FragmentContainerActivity.startFragment(this, ItemListFragment.class, args);
    }


    private void openAgreementPage(View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 4);
        startActivity(intent);
    }

    private void openPrivacyPage(View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 5);
        startActivity(intent);
    }

    private void showDarkModeOptions(View v) {
        Resources res = getResources();
        // values and names are parallel lists, so the option at index i is stored as values[i] and
        // shown as names[i]. Any entry added later must go into both lists.
        ArrayList<String> values = CollectionUtils.listOf(new String[]{String.valueOf(1), String.valueOf(2)});
        ArrayList<String> names = CollectionUtils.listOf(new String[]{res.getString(R.string.dark_mode_light),
                res.getString(R.string.dark_mode_dark)});
        // Following the system setting is only offered on Android 10 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.add(String.valueOf(-1));
            names.add(res.getString(R.string.dark_mode_follow_system));
        }
        int darkModeSetting = CosApplication.getInstance().getDarkModeSetting().darkMode;
        // Finds the current setting among the values. Example: a stored -1 on an SDK below Q is
        // not in the list, so pos is -1 and the action string passed on stays empty.
        int pos = values.indexOf(String.valueOf(darkModeSetting));
        String action = "";
        if (pos >= 0) {
            action = names.get(pos);
        }
        Bundle bundle = ListOptionsActivity.createArguments(res.getString(R.string.dark_mode_title),
                "", names, values, action);
        // The host activity must be a BaseActivity, because it is cast directly for the result
        // launch.
        ActivityLauncher.launchForResult((BaseActivity) getActivity(), ListDarkModeActivity.class,
                bundle, 30001, null);
    }

    /**
     * Every call overwrites the one shared dialog's texts, width and listener. Note that
     * setButtonTexts takes positive before negative, the reverse of this method's parameters. The
     * dialog is shown only when no fragment already holds the tag, so repeated taps do not stack
     * dialogs.
     */
    private void showNotifyDialog(String title, String message, String negative, String positive, ConfirmDialog.ConfirmListener listener, int width) {
        if (notifyDialog == null) {
            return;
        }
        notifyDialog.setTitleAndMessage(title, message);
        notifyDialog.setButtonTexts(positive, negative);
        notifyDialog.setWidth(width);
        notifyDialog.setActionListener(listener);
        FragmentManager manager = getFragmentManager();
        String tag = "tag_notify_dialog";
        if (manager != null && manager.findFragmentByTag(tag) == null) {
            notifyDialog.show(manager, tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for this request code with a non-empty location is saved to the
        // settings component and shown. A null or empty location leaves both unchanged.
        if (requestCode == 30000 && resultCode == Activity.RESULT_OK) {
            String locationName = intent.getStringExtra("location");
            if (!TextUtils.isEmpty(locationName)) {
                ComponentHolder.getInstance().getSettings().setDownloadLocation(locationName);
                locationText.setText(locationName);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why every callback above checks listener for null before
        // calling it.
        listener = null;
    }

    /**
     * Returns null when QCloudLogger has no FileLogAdapter, so callers must null-check the result,
     * as openLogFiles does.
     */
    public File[] getLogFiles() {
        FileLogAdapter adapter = QCloudLogger.getAdapter(FileLogAdapter.class);
        if (adapter != null) {
            return adapter.getLogFilesDesc(100);
        }
        return null;
    }

    /**
     * Host contract: each toggle reports its new checked state, onAccountClicked fires on a tap of
     * the account row, and onPrivacyClicked fires only after the logout confirmation.
     */
    public interface OnSettingInteractionListener {
        void onPrivacyClicked();
        void onAccountClicked();
        void onNotifyChanged(boolean checked);
        void onSoundChanged(boolean checked);
        void onShakeChanged(boolean checked);
    }
}
