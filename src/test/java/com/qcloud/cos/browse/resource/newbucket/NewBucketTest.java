/*
 * Exercises the new-bucket form end to end against a local stub server. A name the form rejects is
 * never sent, a valid name produces a bucket in the store, and a name the store already holds
 * makes the form show the service's error. Each test signs in with the key pair the stub was
 * started with. openForm then reaches the form as a user does, through the main screen's bucket
 * page and its add menu, and builds NewBucketActivity from the intent that menu started. Results
 * are read back both from the activity's result intent and from the LocalObjectStore the server
 * writes to.
 */
package com.qcloud.cos.browse.resource.newbucket;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.FragmentTabHostShadow;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.login.di.LoginComponentHolder;
import f.d.a.a.l.account.CurrentAccount;
import cos.stub.server.LocalCloudServer;

/** The new-bucket form refuses an invalid name and creates a valid one in the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class NewBucketTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        store = Cloud.start(app, "AKIDnew", "new-secret");
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDnew", "new-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void refusesAnInvalidNameThenCreatesTheBucket() throws Exception {
        // As at the app's start, the remote config's regions replace the bundled ones (only the server's carry region_v4).
        ((COSBrowserApp) COSBrowserApp.getInstance()).fetchRemoteConfig();
        // Waits until the fetched config has replaced the bundled regions; ap-nanjing serves as
        // the probe because only the server's entries carry regionV4.
        waitUntil(() -> RegionsManager.getInstance().getRegionByName("ap-nanjing").regionV4 != null);
        NewBucketActivity activity = openForm();
        EditText name = activity.findViewById(R.id.bucketNameInput);
        // A leading hyphen makes the name invalid, so the form shows the invalid-name toast and
        // sends nothing, which leaves the store without buckets.
        name.setText("-Reports");
        Press.click(activity.findViewById(R.id.toolbar).findViewById(R.id.action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.bucketNameInvalidTip), ShadowToast.getTextOfLatestToast());
        assertTrue(store.listBuckets().isEmpty());

        name.setText("reports");
        Press.click(activity.findViewById(R.id.toolbar).findViewById(R.id.action));
        // The second attempt counts as a success only when the activity finishes itself with
        // RESULT_OK and returns the created name and region in its result intent.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String bucket = shadowOf(activity).getResultIntent().getStringExtra("name");
        // The expected region is the first readable territory region, the one the form uses when
        // the user picks none.
        String region = RegionsManager.getInstance().regionFromLabel(
                RegionsManager.getInstance().readableTerritoryRegions().get(0));
        // The stored name is the typed name plus a hyphen and a suffix (the account id, as the
        // second test builds it), so only the prefix is checked.
        assertTrue(bucket.startsWith("reports-"));
        assertEquals(region, shadowOf(activity).getResultIntent().getStringExtra("region"));
        assertEquals(region, store.bucket(bucket).region);
        // The bucket is created without the maz flag, because the test never turns that option on.
        assertFalse(store.bucket(bucket).maz);
    }

    @Test
    public void aNameTakenInTheStoreShowsTheServiceMessage() throws Exception {
        NewBucketActivity activity = openForm();
        // The account id is only available after openForm has waited for the account, so the
        // conflicting bucket is created after the form is open.
        String appId = CurrentAccount.getInstance().getAccount().getAccountId();
        store.createBucket("drafts-" + appId, "ap-beijing", "private", false);
        ((EditText) activity.findViewById(R.id.bucketNameInput)).setText("drafts");
        Press.click(activity.findViewById(R.id.toolbar).findViewById(R.id.action));
        String expected = activity.getString(R.string.cos_error_bucket_already_owned_by_you);
        // The error comes back from the server asynchronously; afterwards the form must still be
        // open and the existing bucket must keep its original region.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("ap-beijing", store.bucket("drafts-" + appId).region);
    }

    /** The form as the main screen's bucket page opens it, once the account page has loaded the account (APPID). */
    @SuppressWarnings("unchecked")
    private static NewBucketActivity openForm() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The account page loads the account in the background; without this wait, the APPID the
        // form needs might be missing.
        waitUntil(() -> CurrentAccount.getInstance().getAccount() != null);
        Press.click(main.getFragmentDelegate().getBucketFragment().getView().findViewById(R.id.toolbar).findViewById(R.id.action1));
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom sheet keeps its item views in a private SparseArray keyed by item id, so
        // reflection is used to reach and press the new_bucket entry.
        BottomSheetMenuFragment<?> menu = (BottomSheetMenuFragment<?>) main.getSupportFragmentManager().findFragmentByTag("bucketAddOptions");
        Field items = BottomSheetMenuFragment.class.getDeclaredField("itemViews");
        items.setAccessible(true);
        Press.click(((SparseArray<View>) items.get(menu)).get(R.id.new_bucket));
        // The menu starts the form for a result; that started intent is reused to build the
        // activity under test.
        return Robolectric.buildActivity(NewBucketActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }
}
