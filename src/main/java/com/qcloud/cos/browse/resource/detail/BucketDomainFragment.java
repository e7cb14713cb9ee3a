/*
 * Shows a bucket's default COS domain plus two groups fetched through the bucket repository:
 * custom bucket domains and CDN domains. setBucket must be called before the view is created,
 * because onCreateView calls loadDomains, which formats the default domain and starts both
 * LiveData requests with the stored region and bucket. Each observer toggles loading indicators,
 * fills a count, sets visibility and stores its list in a field. The click handlers later pass
 * that list to DomainListActivity as JSON.
 */
package com.qcloud.cos.browse.resource.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.tag.DomainConfiguration;

import java.util.LinkedList;
import java.util.List;

public class BucketDomainFragment extends Fragment {
    private String region;
    private String bucket;

    /**
     * Both lists stay null until their request succeeds, and each later success replaces them.
     * openDomainList ignores a null list.
     */
    private List<String> bucketDomains;
    private List<String> cdnDomains;

    private View cdnSectionView;
    private View cdnDomainsEntry;
    private View bucketSectionView;

    private TextView bucketDomainView;
    private TextView cdnDomainView;

    private TextView cdnSectionHint;
    private TextView cdnDomainsHint;
    private TextView bucketDomainsHint;

    private TextView domainCountView;
    private TextView cdnCountView;
    private ImageView cdnLoading;

    private ImageView cdnStatusIcon;
    private ImageView bucketStatusIcon;

    public void setBucket(String region, String bucket) {
        this.region = region;
        this.bucket = bucket;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_bucket_domain, container, false);
        bindViews(view);

        loadDomains(view);

        return view;
    }

    private void bindViews(View view) {
        bucketSectionView = view.findViewById(R.id.bucketDomainSection);
        bucketDomainView = view.findViewById(R.id.bucketDomainText);
        bucketStatusIcon = view.findViewById(R.id.bucketDomainStatus);
        domainCountView = view.findViewById(R.id.bucketDomainCount);
        bucketDomainsHint = view.findViewById(R.id.bucketDomainHint);
        cdnSectionView = view.findViewById(R.id.cdnDomainSection);
        cdnDomainView = view.findViewById(R.id.cdnDomainText);
        cdnStatusIcon = view.findViewById(R.id.cdnDomainStatus);
        cdnLoading = view.findViewById(R.id.cdnDomainLoading);
        cdnSectionHint = view.findViewById(R.id.cdnDomainSectionHint);
        cdnDomainsEntry = view.findViewById(R.id.cdnDomainsEntry);
        cdnCountView = view.findViewById(R.id.cdnDomainCount);
        cdnDomainsHint = view.findViewById(R.id.cdnDomainsHint);
    }

    /**
     * For bucket "demo" this yields "demo.file.myqcloud.com", the one CDN domain that the CDN
     * observer splits off from the rest.
     */
    private String fileDomainOf(String bucket) {
        return String.format("%s.file.myqcloud.com", bucket);
    }

    /**
     * The region goes after the bucket: region "r1" and bucket "demo" give
     * "demo.cos.r1.myqcloud.com".
     */
    private String cosDomainOf(String region, String bucket) {
        return String.format("%s.cos.%s.myqcloud.com", bucket, region);
    }

    private void loadDomains(View rootView) {
        // The default domain is set from local data at once and does not wait for either request.
        bucketDomainView.setText(cosDomainOf(region, bucket));

        AppComponentHolder.get().bucketRepository().getBucketDomains(region, bucket, true)
            .observe(this, new Observer<Resource<GetBucketDomainResult>>() {
                @Override
                public void onChanged(Resource<GetBucketDomainResult> resource) {
                    if (resource == null) return;

                    // The status icon shows only while loading; once any non-loading status
                    // arrives, the count replaces it.
                    ViewUtils.setVisible(bucketStatusIcon, resource.status == Resource.ResourceStatus.LOADING);
                    ViewUtils.setVisible(domainCountView, resource.status != Resource.ResourceStatus.LOADING);

                    // Any failure, or a success without data, hides the whole bucket-domain
                    // section and its hint.
                    if (resource.status != Resource.ResourceStatus.SUCCESS || resource.data == null) {
                        ViewUtils.setVisible(bucketSectionView, false);
                        ViewUtils.setVisible(bucketDomainsHint, false);
                        return;
                    }

                    // Only non-empty rule names count: rules named "a.com", "" and "b.com" give a
                    // list of two and a count text for 2.
                    List<String> domainList = new LinkedList<>();
                    DomainConfiguration config = resource.data.domainConfiguration;
                    for (DomainConfiguration.DomainRule rule : config.domainRules) {
                        if (!TextUtils.isEmpty(rule.name)) {
                            domainList.add(rule.name);
                        }
                    }
                    bucketDomains = domainList;
                    domainCountView.setText(CosApplication.getInstance().getResources().getString(R.string.domainCount, bucketDomains.size()));

                    // The section and hint show only when at least one domain was found, so an
                    // empty success also hides them.
                    ViewUtils.setVisible(bucketSectionView, !bucketDomains.isEmpty());
                    ViewUtils.setVisible(bucketDomainsHint, !bucketDomains.isEmpty());
                }
            });

        AppComponentHolder.get().bucketRepository().getBucketCdnDomains(region, bucket, true)
                .observe(this, new Observer<Resource<GetBucketCDNDomainsResult>>() {
                    @Override
                    public void onChanged(Resource<GetBucketCDNDomainsResult> resource) {
                        if (resource == null) return;

                        // During loading the status icon and spinner show while the count and the
                        // file-domain text are hidden. Every other status reverses this.
                        ViewUtils.setVisible(cdnStatusIcon, resource.status == Resource.ResourceStatus.LOADING);
                        ViewUtils.setVisible(cdnLoading, resource.status == Resource.ResourceStatus.LOADING);
                        ViewUtils.setVisible(cdnCountView, resource.status != Resource.ResourceStatus.LOADING);
                        ViewUtils.setVisible(cdnDomainView, resource.status != Resource.ResourceStatus.LOADING);

                        // A null domain list is treated like a failure and hides all four CDN
                        // parts.
                        if (resource.status != Resource.ResourceStatus.SUCCESS || resource.data == null || resource.data.getDomains() == null) {
                            ViewUtils.setVisible(cdnSectionView, false);
                            ViewUtils.setVisible(cdnSectionHint, false);
                            ViewUtils.setVisible(cdnDomainsEntry, false);
                            ViewUtils.setVisible(cdnDomainsHint, false);
                            return;
                        }

                        List<String> domainList = new LinkedList<>();
                        boolean hasOldCDN = false;

                        // The bucket's own file domain is shown on its own, apart from the other CDN domains
                        String fileDomain = fileDomainOf(bucket);
                        // Empty entries are skipped, and an exact match of the file domain only
                        // sets hasOldCDN and is left out of the list. For example,
                        // "demo.file.myqcloud.com", "cdn.example.com" and "" give hasOldCDN true
                        // and one listed domain.
                        for (String item : resource.data.getDomains()) {
                            if (TextUtils.isEmpty(item)) {
                                continue;
                            }

                            if (fileDomain.equals(item)) {
                                hasOldCDN = true;
                            } else {
                                domainList.add(item);
                            }
                        }

                        // The single-domain line shows the file domain when it is present, and the
                        // cdnDomainNone text otherwise.
                        if (hasOldCDN) {
                            cdnDomainView.setText(fileDomainOf(bucket));
                        } else {
                            cdnDomainView.setText(CosApplication.getInstance().getResources().getString(R.string.cdnDomainNone));
                        }

                        cdnDomains = domainList;
                        cdnCountView.setText(CosApplication.getInstance().getResources().getString(R.string.domainCount, cdnDomains.size()));
                        // The file-domain section depends only on hasOldCDN, while the entry to
                        // the full list depends only on the other domains, so either can show
                        // without the other.
                        ViewUtils.setVisible(cdnSectionView, hasOldCDN);
                        ViewUtils.setVisible(cdnSectionHint, hasOldCDN);

                        ViewUtils.setVisible(cdnDomainsEntry, !cdnDomains.isEmpty());
                        ViewUtils.setVisible(cdnDomainsHint, !cdnDomains.isEmpty());
                    }
                });

        // Click handlers are attached before any result arrives. Until then the lists are null and
        // the clicks do nothing.
        cdnDomainsEntry.setOnClickListener(this::onCdnDomainsClick);
        bucketSectionView.setOnClickListener(this::onBucketDomainsClick);
    }

    private void onCdnDomainsClick(View view) {
        openDomainList(CosApplication.getInstance().getResources().getString(R.string.cdnDomainsTitle), cdnDomains);
    }

    private void onBucketDomainsClick(View view) {
        openDomainList(CosApplication.getInstance().getResources().getString(R.string.bucketDomainsTitle), bucketDomains);
    }

    /**
     * Empty or unloaded lists open nothing. Otherwise the title and domains travel to
     * DomainListActivity as the "data" JSON string built by buildDataJson.
     */
    private void openDomainList(String title, List<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getContext(), DomainListActivity.class);
        intent.putExtra("data", DomainListActivity.buildDataJson(title, domains));
        startActivity(intent);
    }
}
