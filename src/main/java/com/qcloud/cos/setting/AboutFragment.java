/*
 * Shows an about screen with the version string passed in through the arguments, plus rows that
 * open a web page, the local-data clearing screen or the pending update dialog. newInstance stores
 * the version under "VERSION_NAME", onCreate reads it back and onCreateView puts it on screen, so
 * the arguments must be set before the fragment is created. The update row is registered with the
 * shared RedDotManager under "main.me.about.update" in onCreateView and unregistered in
 * onDestroyView. onStart compares the installed and latest version codes to dispatch or remove
 * that path's info, then refreshes the path.
 */
package com.qcloud.cos.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ItemRedContainer;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.model.RedDotInfoFactory;
import com.qcloud.cos.base.ui.model.RedDotManager;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.setting.privacy.ClearLocalDataActivity;
import com.qcloud.cos.update.UpdaterManager;

public class AboutFragment extends BaseFragment {
    /**
     * Puts the version string into the arguments under "VERSION_NAME". onCreate reads it back
     * under the same key, so the two keys must change together.
     */
    public static AboutFragment newInstance(String versionName) {
        Bundle bundle = new Bundle();
        bundle.putString("VERSION_NAME", versionName);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    TextView versionText;

    View agreementView;

    View clearDataView;

    /**
     * Stays empty when the fragment has no arguments. If arguments exist but lack the key,
     * getString yields null and the text view is given null.
     */
    private String versionName = "";


    /**
     * Starts from getActivity(), while onItemClicked starts from getContext(). While the fragment
     * is attached, both resolve to the hosting activity.
     */
    private void openReleaseNotes(View view) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 8);
        startActivity(intent);
    }


    /**
     * Both row listeners route through this single method by view id. Any id other than the two
     * rows is ignored.
     */
    private void onItemClicked(int viewId) {
        if (viewId == R.id.change_log_row) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("WEB_VIEW_FLAG", 0);
            startActivity(intent);
        } else if (viewId == R.id.clear_data) {
            Intent intent = new Intent(getContext(), ClearLocalDataActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Finishes the whole host activity instead of popping the fragment, and returns true to mark
     * the back press as handled. The toolbar's back button calls this method too.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            versionName = getArguments().getString("VERSION_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        SimpleToolbar titleBar = (SimpleToolbar) view.findViewById(R.id.toolbar);
        titleBar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        versionText = (TextView) view.findViewById(R.id.version_text);
        agreementView = view.findViewById(R.id.change_log_row);
        clearDataView = view.findViewById(R.id.clear_data);
        versionText.setText(versionName);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(R.id.change_log_row);
            }
        });
        clearDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(R.id.clear_data);
            }
        });

        // The update row is cast to ItemRedContainer so the red-dot manager can bind to it. It is
        // registered under the same path that onStart dispatches to and refreshes.
        ItemRedContainer updateRow = (ItemRedContainer) view.findViewById(R.id.update_row);
        updateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });

        view.findViewById(R.id.release_notes)
                .setOnClickListener(v -> openReleaseNotes(v));

        RedDotManager redDotManager = RepositoryProvider.getRepository().getRedDotManager();
        // The registration lasts until onDestroyView unregisters the identical path. A recreated
        // view registers again here.
        redDotManager.register(updateRow, "main.me.about.update");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RedDotManager redDotManager = RepositoryProvider.getRepository().getRedDotManager();
        // Mirrors the register call in onCreateView with the identical path string, so the two
        // strings must stay equal.
        redDotManager.unregister("main.me.about.update");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: an installed code of 200 and a latest code of 201 dispatches a point info.
        // Equal codes, or an installed code above the latest, remove the info instead.
        CosApplication globals = CosApplication.getInstance();
        RedDotManager redDotManager = RepositoryProvider.getRepository().getRedDotManager();
        int versionCode = globals.getVersionCode();
        int onlineVersionCode = globals.getLatestVersionCode();
        // Show the update red dot while a newer version is available
        if (versionCode < onlineVersionCode) {
            redDotManager.dispatch(RedDotInfoFactory.createPointInfo("main.me.about.update"));
        } else {
            redDotManager.removeInfoAsync("main.me.about.update");
        }
        // The refresh runs after either branch, so the registered row is redrawn from whichever
        // state was just set.
        RepositoryProvider.getRepository().getRedDotManager().refreshByPath("main.me.about.update");
    }

    /**
     * Public entry point that only asks the UpdaterManager singleton to show its pending dialog.
     */
    public void checkForUpdate() {
        UpdaterManager.getInstance().showPendingDialog();
    }
}
