/*
 * Base fragment that ties a view model to its view and routes navigation and permission results.
 * onCreate builds the view model and passes it the fragment arguments. onCreateView inflates the
 * layout, binds views and subscribes to the loading and result streams on the view lifecycle. It
 * starts the view model's data-source observation only once per fragment instance. Result values
 * of type Resource send success to onDataLoaded and errors to showError, and both then hide the
 * shared loading dialog. Activity launches store one callback for later results, and permission
 * requests go through a PermissionRequester kept in a field.
 */
package com.qcloud.cos.base.ui.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;

public abstract class BaseFragment<T extends UiModel> extends Fragment {

    private MessageDialog loadingDialog;

    private NavigationResultCallback navigationResultCallback;

    protected BaseViewModel viewModel;

    /**
     * Replaced by each permission request, so onRequestPermissionsResult hands the system result
     * only to the latest requester.
     */
    private PermissionRequester permissionProxy;

    /**
     * Set on the first onCreateView, so later onCreateView calls on the same instance do not call
     * observeDataSource again.
     */
    private boolean dataSourceObserved;

    public void requestPermission(String permission, PermissionCallback callback) {
        permissionProxy = new PermissionRequester(getContext());
        permissionProxy.requestPermissionsFromFragment(this,
                new String[]{permission}, callback);
    }

    public void requestPermissions(String[] permission, PermissionCallback callback) {
        permissionProxy = new PermissionRequester(getContext());
        permissionProxy.requestPermissionsFromFragment(this, permission, callback);
    }

    protected abstract int getLayoutId();

    protected abstract BaseViewModel createViewModel();

    protected abstract void bindViews(View view);

    protected void observeViewModel() {
        if (viewModel != null) {
            // Observing with the view lifecycle owner ends these observers with their view, so
            // repeated onCreateView calls do not leave earlier subscriptions active.
            viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean loading) {
                    showLoading(loading);
                }
            });
            viewModel.getResult().observe(getViewLifecycleOwner(), new Observer<Resource<T>>() {
                @Override
                public void onChanged(Resource<T> tResource) {
                    // SUCCESS and ERROR each hide loading after their handler runs, and LOADING
                    // shows it. Any other status changes nothing.
                    Resource.ResourceStatus status = tResource.status;
                    if (status == Resource.ResourceStatus.SUCCESS) {
                        onDataLoaded(tResource.data, tResource.tag);
                        showLoading(false);
                    } else if (status == Resource.ResourceStatus.ERROR) {
                        showError(tResource.message);
                        showLoading(false);
                    } else if (status == Resource.ResourceStatus.LOADING) {
                        showLoading(true);
                    }
                }
            });
        }
    }

    protected abstract void onDataLoaded(T data, Object tag);

    protected abstract void showError(String error);

    /**
     * Returns true once the back press is handed to the host activity, and false when there is no
     * activity to take it.
     */
    public boolean handleBackPressed() {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on regardless of request code, so a callback that must tell
        // launches apart compares requestCode itself.
        if (navigationResultCallback != null) {
            navigationResultCallback.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by every showLoading call.
        loadingDialog = new MessageDialog();
        viewModel = createViewModel();
        if (viewModel != null) {
            // Runs before onCreateView, so the view model has its arguments before
            // observeDataSource is called.
            viewModel.loadArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        observeViewModel();
        if (viewModel != null && !dataSourceObserved) {
            dataSourceObserved = true;
            viewModel.observeDataSource();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionProxy != null) {
            permissionProxy.handleRequestResult(this.getFragmentManager(), requestCode,
                    permissions, grantResults);
        }
    }

    public void setNavigationResultCallback(NavigationResultCallback navigationResultCallback) {
        this.navigationResultCallback = navigationResultCallback;
    }

    public void showLoading(boolean on) {
        if (on) {
            // A fixed tag lets show and dismiss address the same dialog through
            // DialogFragmentUtils.
            DialogFragmentUtils.show(getFragmentManager(), "base_fragment_loading_dialog",
                    loadingDialog);
        } else {
            DialogFragmentUtils.dismiss(getFragmentManager(), "base_fragment_loading_dialog",
                    loadingDialog);
        }
    }

    public void startActivityWithCallback(Intent intent, NavigationResultCallback callback) {
        // Without a host activity, startActivityForResult cannot run, so the user sees the
        // launch-failed toast instead.
        if (this.getActivity() != null) {
            this.navigationResultCallback = callback;
            // A launch that throws, for example when no app handles the intent, is logged and
            // reported by toast instead of propagating.
            try {
                // Request code 1000 is also used by startActivityWithArgs.
                startActivityForResult(intent, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                CosApplication.getInstance()
                        .showToastText(CosApplication.getInstance().getString(R.string.launchFailed));
            }
        } else {
            CosApplication.getInstance()
                    .showToastText(CosApplication.getInstance().getString(R.string.launchFailed));
        }
    }

    public void startActivityWithArgs(Class<? extends BaseActivity> clazz, Bundle args,
                                      NavigationResultCallback callback) {
        Intent intent = new Intent(getContext(), clazz);
        // Stored under "args", the key that BaseActivity.onCreate reads back into its args field.
        intent.putExtra("args", args);
        this.navigationResultCallback = callback;
        startActivityForResult(intent, 1000);
    }

    public void pickDocument(NavigationResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Same key as Intent.EXTRA_ALLOW_MULTIPLE, so the picker may return several documents.
        String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
        intent.putExtra(EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");
        startActivityWithCallback(intent, callback);
    }
}
