/*
 * Drives the bucket page's search screen end to end under Robolectric, against a local cloud
 * server. setUp seeds two buckets, tags only one of them, registers one object path in that bucket
 * and then logs in. Each test builds BrowserActivity, waits for the bucket list, presses the
 * header's Search button and waits for the resumed search fragment. The tag test sets the view
 * model flag before pressing Search, while the name test leaves it unset.
 */
package com.qcloud.cos.browse.resource.actions;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.RegionItem;
import com.qcloud.cos.browse.resource.listing.BucketViewModel;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The search page opened from the bucket page finds, by tag key, the tagged bucket and an object path in it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class SearchBucketTest {
    /**
     * Robolectric's application, which Cloud.start uses for the local store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The store must exist before any bucket is created or the login runs, so this call comes
        // first.
        LocalObjectStore store = Cloud.start(app, "AKIDtag", "tag-secret");
        store.createBucket("team-1250000000", "ap-guangzhou", "private", false);
        store.createBucket("other-1250000000", "ap-beijing", "private", false);
        // Only team-1250000000 carries the tag, so other-1250000000 must never appear in the tag
        // search results.
        LocalCloudServer.current().putBucketTag("team-1250000000", "project", "alpha");
        // The object path is registered only in team-1250000000's region, and both tests expect it
        // back as the plan.txt result.
        LocalCloudServer.current().addAccessPath("team-1250000000/notes/plan.txt", "ap-guangzhou");
        // Login runs last, after the store is seeded, so the bucket page sees both buckets when it
        // first loads.
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDtag", "tag-secret");
    }

    @After
    public void stopServer() {
        // Stopping the server after every test means each setUp starts from a freshly seeded
        // server.
        LocalCloudServer.stop();
    }

    @Test
    public void tagSearchFindsTheTaggedBucketAndItsObject() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        // setup() carries the activity through create, start and resume, so the bucket fragment's
        // view exists before it is queried.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        // Search is pressed only after the list holds three items, because pressSearch reads the
        // adapter's header view.
        waitUntil(() -> page.getAdapter() != null && page.getAdapter().getItems().size() == 3);

        // The "Search by tag" entry of the page's popup sets this flag (its button is hidden on this page): the search then looks up tags.
        ViewModelProviders.of(page).get(BucketViewModel.class).inAlbumBackup = true;
        pressSearch(page);
        SearchBucketFragment[] search = new SearchBucketFragment[1];
        // The search fragment opens asynchronously, so the wait polls the fragment manager until a
        // resumed SearchBucketFragment shows up.
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchBucketFragment && fragment.isResumed()) {
                    // A one-element array lets the lambda hand the found fragment back, since the
                    // local variable itself must stay effectively final.
                    search[0] = (SearchBucketFragment) fragment;
                }
            }
            return search[0] != null;
        });

        EditText input = search[0].getView().findViewById(R.id.searchEdit);
        input.setText("project");
        // Only an Enter key-up event is dispatched, and the search runs from that event, not from
        // the text change.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Results arrive asynchronously, so the test waits for exactly two items before reading
        // them.
        waitUntil(() -> search[0].getAdapter().getItems() != null && search[0].getAdapter().getItems().size() == 2);
        Set<String> found = new HashSet<>();
        for (RegionItem item : search[0].getAdapter().getItems()) {
            found.add(item.region.bucket + ":" + item.region.getPathType() + ":" + item.searchText);
        }
        // Comparing sets makes the assertion independent of result order and of how the adapter
        // sorts the bucket row against the object row.
        assertEquals(new HashSet<>(Arrays.asList("team-1250000000:0:team-1250000000", "team-1250000000:2:plan.txt")), found);
    }

    @Test
    public void nameSearchFindsTheObjectPath() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitUntil(() -> page.getAdapter() != null && page.getAdapter().getItems().size() == 3);

        pressSearch(page);
        SearchBucketFragment[] search = new SearchBucketFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchBucketFragment && fragment.isResumed()) {
                    search[0] = (SearchBucketFragment) fragment;
                }
            }
            return search[0] != null;
        });

        EditText input = search[0].getView().findViewById(R.id.searchEdit);
        input.setText("plan");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The name search must return only the object path, with no bucket row, so the wait
        // expects exactly one item.
        waitUntil(() -> search[0].getAdapter().getItems() != null && search[0].getAdapter().getItems().size() == 1);
        RegionItem item = search[0].getAdapter().getItems().get(0);
        assertEquals("team-1250000000", item.region.bucket);
        assertEquals("plan.txt", item.searchText);
    }

    /** Presses the Search button of the bucket list's header, laid out at phone size. */
    private static void pressSearch(ResourceListFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Without a measure and layout pass, RecyclerView binds no rows, and the header view would
        // not be ready to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Press.click(page.getAdapter().getHeaderView().findViewById(R.id.button));
    }
}
