/*
 * Decides what its fragmentContainer shows first: with both a region and a bucket it starts
 * NetworkProbingFragment on "<bucket>.cos.<region>.myqcloud.com", otherwise it shows
 * DomainInputFragment, which calls showDomainProbe once the user has chosen a domain. Empty values
 * are left out of the arguments bundle, so they read back as null.
 */
package com.qcloud.cos.networkprobing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ProbeContainerFragment extends Fragment {

    public static ProbeContainerFragment newInstance(String region, String bucketName) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(region)) {
            args.putString("region", region);
        }
        if (!TextUtils.isEmpty(bucketName)) {
            args.putString("bucket", bucketName);
        }
        ProbeContainerFragment fragment = new ProbeContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showDomainProbe(String domain) {
        NetworkProbingFragment fragment = NetworkProbingFragment.newInstance(domain);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // add, not replace: the probing view is placed over the input fragment, which stays in the
        // child manager, and the transaction is not put on the back stack.
        transaction.add(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.probe_container_fragment, container, false);


        // Depends on the bundle attached by newInstance; keys left out there read back as null.
        String region = getArguments().getString("region");
        String bucket = getArguments().getString("bucket");

        String domain = null;
        if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(bucket)) {
            // For bucket "demo" and region "ap-beijing" this gives
            // "demo.cos.ap-beijing.myqcloud.com".
            domain = String.format("%s.cos.%s.myqcloud.com", bucket, region);
        }

        // domain stays null unless both values were given, and then manual input is shown.
        if (TextUtils.isEmpty(domain)) {
            // 域名输入
            DomainInputFragment fragment = DomainInputFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        } else {
            NetworkProbingFragment fragment = NetworkProbingFragment.newInstance(domain);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        }

        return root;
    }
}
