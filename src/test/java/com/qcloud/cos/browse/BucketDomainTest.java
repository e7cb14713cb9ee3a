package com.qcloud.cos.browse;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.browse.component.activity.BucketDomainActivity;
import com.qcloud.cos.browse.component.domain.BucketDomainViewModel;
import com.qcloud.cos.browse.component.fragments.BucketListFragment;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The bucket domain page shows the endpoints and custom domains and switches global acceleration; bucket info shows multi-AZ and tiering. */
@RunWith(RobolectricTestRunner.class)
public class BucketDomainTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap("AKIDbucket", "bucket-secret"));
        store = LocalObjectStore.at(root);
        LocalObjectStore.BucketRecord record = store.createBucket(BUCKET, REGION, "private", false);
        record.domains.add("files.example.org");
        store.saveBucket(record);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDbucket", "bucket-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void showsEndpointsAndTogglesAcceleration() throws Exception {
        Intent intent = new Intent(app, BucketDomainActivity.class)
                .putExtra("region", REGION).putExtra("bucket", BUCKET);
        BucketDomainActivity activity = Robolectric.buildActivity(BucketDomainActivity.class, intent).setup().get();
        BucketDomainViewModel viewModel = ViewModelProviders.of(activity).get(BucketDomainViewModel.class);
        waitUntil(() -> viewModel.getCustomSourceDomains().getValue() != null);

        SideClickableItemView regionItem = activity.findViewById(ViewIds.resIdD0);
        assertEquals("https://" + BUCKET + ".cos." + REGION + ".myqcloud.com", regionItem.getTvRight().getText().toString());
        assertEquals(Collections.singletonList("files.example.org"), viewModel.getCustomSourceDomainList());
        assertTrue(!viewModel.isAccelerateEnabled());

        viewModel.putAccelerate(true);
        waitUntil(() -> "Enabled".equals(store.bucket(BUCKET).accelerate));
        waitUntil(() -> viewModel.getAccelerateConfiguration().getValue() != null
                && "Enabled".equals(viewModel.getAccelerateConfiguration().getValue().status));

        viewModel.putAccelerate(false);
        waitUntil(() -> !"Enabled".equals(store.bucket(BUCKET).accelerate));
    }

    @Test
    public void bucketInfoShowsMultiAzAndIntelligentTiering() throws Exception {
        LocalObjectStore.BucketRecord record = store.bucket(BUCKET);
        record.maz = true;
        record.tieringStatus = "Enabled";
        record.tieringDays = 30;
        store.saveBucket(record);
        Bundle args = new Bundle();
        args.putString("region", REGION);
        args.putString("bucket", BUCKET);
        args.putString("time", "2024-01-02T03:04:05.000Z");
        Intent intent = new Intent(app, FragmentContainerActivity.class)
                .putExtra("initData", "")
                .putExtra("fragmentClass", BucketListFragment.class.getName())
                .putExtra("arguments", args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        waitUntil(() -> BUCKET.equals(((TextView) activity.findViewById(ViewIds.resIdH1)).getText().toString()));

        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.resIdA4).getVisibility());
        SideClickableItemView tiering = activity.findViewById(ViewIds.resIdLowerO4);
        assertEquals(app.getString(ResourceIds.resIdQ2), tiering.getTvRight().getText().toString());
    }
}
