/*
 * Exercises the bucket permissions page against a local store. Setup seeds a public-read bucket,
 * adds two user grants to its record and logs in. The first test opens BucketAclFragment inside
 * FragmentContainerActivity and waits for the user-permission count and the public ACL label. The
 * second test reuses that state, changes the public ACL to public read-write through the picker
 * dialog and a confirmation dialog, and waits for both labels to refresh. It then checks that the
 * store still holds the two user grants with their permissions. Labels are filled asynchronously,
 * so every check goes through waitForText.
 */
package com.qcloud.cos.browse.component.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The bucket permissions page shows the public ACL and the user grants the store holds, and changes the public ACL. */
@RunWith(RobolectricTestRunner.class)
public class BucketAclTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "shared-1250000000";
    /**
     * The Robolectric application, shared by setup, the intent and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    /**
     * Set by showsPublicAclAndUserGrants and reused by the second test and by waitForText.
     */
    private FragmentContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cloud.start returns the store backing the local server; the key pair passed here is the
        // one used for login at the end of setup.
        store = Cloud.start(app, "AKIDacl", "acl-secret");
        LocalObjectStore.BucketRecord record = store.createBucket(BUCKET, REGION, "public-read", false);
        // The grants are added to the record in memory only; saveBucket below writes them to the
        // store before the page reads them.
        record.grants.add(new LocalObjectStore.Grant("qcs::cam::uin/100000000001:uin/200000000002", null, "READ"));
        record.grants.add(new LocalObjectStore.Grant("qcs::cam::uin/100000000001:uin/200000000003", null, "WRITE"));
        store.saveBucket(record);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDacl", "acl-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void showsPublicAclAndUserGrants() throws Exception {
        Bundle args = new Bundle();
        args.putString("region", REGION);
        args.putString("bucket", BUCKET);
        // FragmentContainerActivity takes the fragment class name in "fragmentClass" and the
        // fragment's arguments in "arguments", which carry the region and bucket; "initData" is an
        // empty string.
        Intent intent = new Intent(app, FragmentContainerActivity.class)
                .putExtra("initData", "")
                .putExtra("fragmentClass", BucketAclFragment.class.getName())
                .putExtra("arguments", args);
        activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Waits for the permission count text before reading the ACL label, because both are
        // filled only after the page has loaded.
        waitForText(R.id.permission_text, activity.getString(R.string.user_permission_count, 3));
        assertEquals(activity.getString(R.string.public_read),
                ((TextView) activity.findViewById(R.id.acl_text)).getText().toString());
    }

    @Test
    public void publicReadWriteIsWrittenWithTheUserGrants() throws Exception {
        // Running the first test first opens the page and waits for it to load, and it leaves
        // activity set for the steps below.
        showsPublicAclAndUserGrants();
        Press.click(activity.findViewById(R.id.global_authority_item));
        shadowOf(Looper.getMainLooper()).idle();
        // The authority picker is a fragment found by its tag "choose_global_authority" after the
        // looper has run the click.
        View picker = activity.getSupportFragmentManager().findFragmentByTag("choose_global_authority").getView();
        ViewGroup grid = picker.findViewById(R.id.grid);
        // Scans every grid cell and clicks the one whose label equals the public read-write title,
        // so the test does not depend on the order of the options.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.itemText);
            if (activity.getString(R.string.acl_public_read_write_title).equals(label.getText().toString())) {
                Press.click(grid.getChildAt(i));
            }
        }
        Press.click(picker.findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming in the picker opens a second dialog tagged "acl_confirm", and its confirm
        // button must also be pressed before the change is applied.
        Press.click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("acl_confirm")).getDialog().findViewById(R.id.confirm));

        waitForText(R.id.acl_text, activity.getString(R.string.public_read_write));
        // The count is waited on again after the ACL change, so the grant list has been read back
        // before the store is checked.
        waitForText(R.id.permission_text, activity.getString(R.string.user_permission_count, 3));
        List<String> grants = new ArrayList<>();
        for (LocalObjectStore.Grant grant : store.bucket(BUCKET).grants) {
            // A grant is named by its id when present and otherwise by its uri, then written as
            // "name permission" so plain strings can be compared.
            grants.add((grant.id != null ? grant.id : grant.uri) + " " + grant.permission);
        }
        // The assertion message is the whole grant list, so a failure shows what the store holds.
        assertTrue(grants.toString(), grants.contains("qcs::cam::uin/100000000001:uin/200000000002 READ"));
        assertTrue(grants.toString(), grants.contains("qcs::cam::uin/100000000001:uin/200000000003 WRITE"));
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round, until the view's
     * text equals expected; on timeout it fails with the text last shown.
     */
    private void waitForText(int id, String expected) throws Exception {
        TextView view = activity.findViewById(id);
        long end = System.currentTimeMillis() + 10_000;
        while (!expected.equals(view.getText().toString())) {
            assertTrue("timed out: " + view.getText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
