/*
 * Builds a plain RecyclerView with its own PackageAdapter and loads packages each time the view is
 * created. The request runs on the network executor and picks the enabled or the expired list
 * according to valid. It then hands that list to the adapter on the main thread. setValid must be
 * called before the view is created, because the background task reads valid when the result
 * arrives.
 */
package com.qcloud.cos.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;

import java.util.List;

import app.bucket.ComponentHolder;

/**
 * One page of BrowseCOSPackageActivity: the valid or the expired resource packages of the account.
 */
public class PackageListFragment extends Fragment {
    private boolean valid;
    /**
     * One adapter per fragment instance, kept across view recreation, so each reload replaces its
     * packages.
     */
    private final BrowseCOSPackageActivity.PackageAdapter adapter = new BrowseCOSPackageActivity.PackageAdapter();

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        loadPackages();
        return recyclerView;
    }

    private void loadPackages() {
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {
                GetResourcePackageResult result = ComponentHolder.getInstance().getServiceFactory()
                        .getCloudAPIService(false).getResourcePackage(new GetResourcePackageRequest());
                // A missing response or data gives a null package list, which is still passed to
                // the adapter.
                GetResourcePackageResult.Data data = result.response != null ? result.response.data : null;
                List<GetResourcePackageResult.Package> packages = data == null ? null
                        : valid ? data.enablePackages : data.expiredPackages;
                CosApplication.getInstance().getExecutors().mainThread().execute(() -> adapter.setPackages(packages));
            } catch (Exception e) {
                LogHelper.info(this, "load packages failed: %s", e.getMessage());
            }
        });
    }
}
