/*
 * Drives the main screen's bucket page against a local stub cloud. setUp gives the account two
 * buckets in different regions and logs in. Most tests then initialise the backup module, build
 * BrowserActivity and wait until both buckets are listed before working the row and toolbar menus.
 * Server-side changes are made through the shared store field or LocalCloudServer, either before
 * the screen loads or followed by an explicit refresh. Outcomes are checked both in the adapter's
 * items and back in the store. The private helpers wait for rows, lay out the list so rows can be
 * found by name, click menu entries by title, and return the intent a bucket menu entry starts.
 */
package com.qcloud.cos.browse.resource.actions;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProviders;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.activity.BucketDomainActivity;
import com.qcloud.cos.browse.component.domain.BucketDomainViewModel;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.AccessResourceActivity;
import com.qcloud.cos.browse.resource.browser.RequestListFragment;
import com.qcloud.cos.browse.resource.list.RegionItem;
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

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The main screen's bucket page lists the account's buckets with their regions, opens a bucket's pages from its menu, lists an added access path and removes one from its menu, and refreshes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class BucketListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept across each test, so a test can add buckets and objects or change bucket records, and
     * then check what the screen's actions did on the server side.
     */
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        // The two buckets are in different regions, so a row showing the right region label shows
        // the region is mapped per bucket; every waitForRows(page, 2) waits for these two.
        store = Cloud.start(app, "AKIDlist", "list-secret");
        store.createBucket("photos-1250000000", "ap-guangzhou", "private", false);
        store.createBucket("logs-1250000000", "ap-beijing", "private", false);
        // Logs in with the same key pair the stub was started with.
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDlist", "list-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void bucketPageListsBucketsWithRegions() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The bucket page is one of the pager's pages, taken from the activity's fragment delegate
        // rather than looked up by tag.
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);
        // Maps each bucket name to the text its row shows; the row shows the region's label, not
        // the bucket's region id.
        Map<String, String> shown = new HashMap<>();
        for (RegionItem item : page.getAdapter().getItems()) {
            shown.put(item.region.bucket, item.displayName);
        }
        // The expected labels come from RegionsManager, so the test follows that manager's wording
        // rather than fixed strings.
        assertEquals(RegionsManager.getInstance().getLabel("ap-guangzhou"), shown.get("photos-1250000000"));
        assertEquals(RegionsManager.getInstance().getLabel("ap-beijing"), shown.get("logs-1250000000"));

        // The row's more button opens the bucket menu; its settings entry opens the bucket functions page.
        Press.click(rowNamed(page, "photos-1250000000").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // The bucket menu is a bottom sheet tagged "bucketOptions" in the activity's fragment
        // manager.
        BottomSheetMenuFragment<?> menu = (BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("bucketOptions");
        clickMenuItem(menu, "Settings");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Settings opens a generic container screen; the page it shows is named by the
        // "fragmentClass" extra, and its bundle carries the bucket's region and name.
        assertEquals(RequestListFragment.class.getName(), started.getStringExtra("fragmentClass"));
        Bundle args = started.getBundleExtra("arguments");
        assertEquals("ap-guangzhou", args.getString("region"));
        assertEquals("photos-1250000000", args.getString("bucket"));
    }

    @Test
    public void addedAccessPathIsListed() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);

        // The toolbar's action1 opens the add menu, tagged "bucketAddOptions".
        Press.click(page.getView().findViewById(R.id.toolbar).findViewById(R.id.action1));
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetMenuFragment<?> menu = (BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("bucketAddOptions");
        clickMenuItem(menu, "Add access path");
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The form is built from the intent the main screen started, so its result can be handed
        // back with that same request below.
        AccessResourceActivity form = Robolectric.buildActivity(AccessResourceActivity.class, request).setup().get();
        ((EditText) form.findViewById(R.id.pathInput)).setText("photos-1250000000/2024/");
        // The form refuses the path without a region, then returns it split into bucket and prefix.
        Press.click(form.findViewById(R.id.cancel));
        // Idling lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.regionRequired), ShadowToast.getTextOfLatestToast());
        // Without a region the form stays open after showing the toast.
        assertTrue(!form.isFinishing());
        // The region field opens a wheel picker dialog tagged "REION_TAG".
        Press.click(form.findViewById(R.id.regionText));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's callback is private, so it is read by reflection and fed a region label, as
        // a user's pick would be. The form then maps the label back to ap-guangzhou, as checked
        // below.
        Field callback = WheelPickerDialog.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((WheelPickerDialog.PickerCallback) callback.get(form.getSupportFragmentManager().findFragmentByTag("REION_TAG")))
                .onConfirm(RegionsManager.getInstance().getLabel("ap-guangzhou"));
        // The same button, pressed now that a region is set, finishes the form with its result.
        Press.click(form.findViewById(R.id.cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // receiveResult hands the form's result code and intent to the main screen under the
        // original request.
        shadowOf(activity).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The input "bucket/prefix/" is split into the bucket name and the path "/prefix/", with a
        // leading slash, which is what listedPath looks for.
        waitUntil(() -> listedPath(page, "/2024/"));
        // Only the row for the added path is checked; other rows are skipped.
        for (RegionItem item : page.getAdapter().getItems()) {
            if (item.region instanceof PathResource && "/2024/".equals(((PathResource) item.region).path)) {
                assertEquals("photos-1250000000", item.region.bucket);
                assertEquals("ap-guangzhou", item.region.region);
            }
        }
    }

    @Test
    public void refreshShowsABucketCreatedMeanwhile() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);

        // The bucket is added on the server after the first listing, so only a refresh can show
        // it.
        store.createBucket("music-1250000000", "ap-shanghai", "private", false);
        // What the list's pull-to-refresh runs.
        page.refresh();
        // Returns on the first row naming the new bucket: true only if that row carries
        // ap-shanghai; false while no such row exists yet.
        waitUntil(() -> {
            for (RegionItem item : page.getAdapter().getItems()) {
                if ("music-1250000000".equals(item.region.bucket)) {
                    return "ap-shanghai".equals(item.region.region);
                }
            }
            return false;
        });
    }

    @Test
    public void pathMenuRemovesTheAccessPath() throws Exception {
        // The access path is registered on the stub before the screen starts.
        LocalCloudServer.current().addAccessPath("logs-1250000000/archive/", "ap-beijing");
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);
        // The list may come from the local cache; pull-to-refresh fetches the account's paths.
        page.refresh();
        // Path rows use PathResource, and their path keeps the leading and trailing slashes.
        waitUntil(() -> listedPath(page, "/archive/"));

        // A path row is named by its last segment, "archive", not by the full path.
        Press.click(rowNamed(page, "archive").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // Folder paths get the "directoryMoreOptions" menu. Removing asks for confirmation in
        // "easyConfirmDialog", whose confirm button finishes the removal.
        clickMenuItem((BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("directoryMoreOptions"), "Remove from list");
        Press.click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("easyConfirmDialog")).getDialog().findViewById(R.id.confirm));
        // Waits until the row is gone from the adapter's items.
        waitUntil(() -> !listedPath(page, "/archive/"));
    }

    @Test
    public void bucketMenuAddsAndRemovesItsRootWithMatchingToasts() throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);

        Press.click(rowNamed(page, "logs-1250000000").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // Adding a bucket to the list adds a path row for its root, "/", and shows "Created"; the
        // wait needs both.
        clickMenuItem((BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("bucketOptions"), "Add to list");
        waitUntil(() -> listedPath(page, "/") && "Created".equals(ShadowToast.getTextOfLatestToast()));

        // The menu is opened again from the same row for the second entry.
        Press.click(rowNamed(page, "logs-1250000000").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        clickMenuItem((BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("bucketOptions"), "Remove from list");
        // Removing takes the "/" row away and shows "Deleted".
        waitUntil(() -> !listedPath(page, "/") && "Deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fileAccessPathRenamedFromItsMenu() throws Exception {
        // The object must exist, because the rename below is checked by moving it on the server.
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "a".getBytes());
        store.put("logs-1250000000", "archive/a.txt", file, Collections.emptyMap());
        // The access path points at a single file, so its row gets the file menu, not the folder
        // one.
        LocalCloudServer.current().addAccessPath("logs-1250000000/archive/a.txt", "ap-beijing");
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);
        page.refresh();
        // A file path row is listed with the full object key as its path and named by the file's
        // name.
        waitUntil(() -> listedPath(page, "/archive/a.txt"));

        Press.click(rowNamed(page, "a.txt").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // Rename from a file path's menu moves the pager to the object page for that folder.
        clickMenuItem((BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("fileMoreOptions"), "Rename");
        // Calls the delegate's scroll-idle callback directly, then reads the page it now treats as
        // foreground.
        activity.getFragmentDelegate().onPageScrollStateChanged(androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE);
        ResourceActionsFragment folder = (ResourceActionsFragment) activity.getFragmentDelegate().getForegroundObjectFragment();
        // Waits until that object page has loaded the folder's objects.
        waitUntil(() -> folder.browseAdapter.getItems() != null && !folder.browseAdapter.getItems().isEmpty());
        // The rename dialog is tagged "renameDialog" in the activity's fragment manager; its input
        // gets the new file name.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renameDialog");
        ((android.widget.EditText) dialog.getDialog().findViewById(R.id.input_edit)).setText("b.txt");
        Press.click(dialog.getDialog().findViewById(R.id.confirmButton));
        // The rename is done once b.txt exists, a.txt is gone and the dialog has been removed.
        waitUntil(() -> store.exists("logs-1250000000", "archive/b.txt") && !store.exists("logs-1250000000", "archive/a.txt") && !dialog.isAdded());
    }

    /**
     * Returns false until the adapter and its items exist; then true if any path row's path equals
     * the given one exactly.
     */
    private static boolean listedPath(ResourceListFragment page, String path) {
        if (page.getAdapter() == null || page.getAdapter().getItems() == null) {
            return false;
        }
        for (RegionItem item : page.getAdapter().getItems()) {
            if (item.region instanceof PathResource && path.equals(((PathResource) item.region).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first laid-out row whose name text equals the given text, or null. A null return
     * makes the caller's findViewById throw.
     */
    private static View rowNamed(ResourceListFragment page, String text) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The pager's page is not laid out under the test runner; a phone-sized layout gives it its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.searchItemName);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Polls for up to 10,000 ms in 20 ms steps (about 500 rounds). Each round idles the main
     * looper, so posted adapter updates run; the assertion fails with "timed out" once the
     * deadline passes.
     */
    private static void waitForRows(ResourceListFragment page, int count) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // Passes once the list holds at least count items; more items also pass.
        while (page.getAdapter() == null || page.getAdapter().getItems() == null || page.getAdapter().getItems().size() < count) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Clicks every entry whose title matches, not just the first, then idles so the entry's action
     * runs. An entry that is not visible on screen fails the test instead of being clicked.
     */
    private static void clickMenuItem(BottomSheetMenuFragment<?> menu, String text) {
        ViewGroup items = menu.getView().findViewById(R.id.layout_menu);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && text.equals(title.getText().toString())) {
                assertTrue("off screen: " + text, title.getGlobalVisibleRect(new android.graphics.Rect()));
                Press.click(items.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void domainsPageShowsEndpointsAndSwitchesAcceleration() throws Exception {
        // Adds a custom domain to the stored bucket record before the Domains page opens, so the
        // page loads it from the stub.
        LocalObjectStore.BucketRecord record = store.bucket("photos-1250000000");
        record.domains.add("files.example.org");
        store.saveBucket(record);
        BucketDomainActivity domains = Robolectric.buildActivity(BucketDomainActivity.class, fromBucketMenu("Domains")).setup().get();
        BucketDomainViewModel viewModel = ViewModelProviders.of(domains).get(BucketDomainViewModel.class);
        // The domains page is loaded once the view model's custom source domains hold a value.
        waitUntil(() -> viewModel.getCustomSourceDomains().getValue() != null);
        SideClickableItemView regionItem = domains.findViewById(ViewIds.resIdD0);
        // The region row shows the bucket's default endpoint, built from the bucket name and
        // region.
        assertEquals("https://photos-1250000000.cos.ap-guangzhou.myqcloud.com", regionItem.getTvRight().getText().toString());
        // The one domain added to the record is the whole custom list.
        assertEquals(Collections.singletonList("files.example.org"), viewModel.getCustomSourceDomainList());

        // The second tab holds the acceleration switch.
        Press.click(domains.findViewById(R.id.secondTab));
        // Turns acceleration on and then off. Each pass taps the switch and confirms the
        // "confirmDialog".
        for (boolean on : new boolean[]{true, false}) {
            shadowOf(Looper.getMainLooper()).idle();
            Press.click(domains.findViewById(R.id.accelerate_item));
            shadowOf(Looper.getMainLooper()).idle();
            Press.click(((DialogFragment) domains.getSupportFragmentManager().findFragmentByTag("confirmDialog")).getDialog().findViewById(R.id.confirm));
            // Each pass waits until the stored bucket and the view model agree with the pass's
            // value. Off counts as any stored value other than "Enabled".
            waitUntil(() -> on == "Enabled".equals(store.bucket("photos-1250000000").accelerate) && on == viewModel.isAccelerateEnabled());
        }
    }

    @Test
    public void bucketInfoShowsMultiAzAndIntelligentTiering() throws Exception {
        LocalObjectStore.BucketRecord record = store.bucket("photos-1250000000");
        // Marks the bucket multi-AZ and turns on intelligent tiering with a 30-day setting, then
        // saves the record before the info page loads.
        record.maz = true;
        record.tieringStatus = "Enabled";
        record.tieringDays = 30;
        store.saveBucket(record);
        FragmentContainerActivity info = Robolectric.buildActivity(FragmentContainerActivity.class, fromBucketMenu("Bucket info")).setup().get();
        // The info page has loaded once the view found by ViewIds.resIdH1 shows the bucket's name.
        waitUntil(() -> "photos-1250000000".equals(((TextView) info.findViewById(ViewIds.resIdH1)).getText().toString()));

        // The view ViewIds.resIdA4 must be visible for this multi-AZ bucket.
        assertEquals(View.VISIBLE, info.findViewById(ViewIds.resIdA4).getVisibility());
        SideClickableItemView tiering = info.findViewById(ViewIds.resIdLowerO4);
        // The tiering row's right-hand text must equal the string ResourceIds.resIdQ2.
        assertEquals(app.getString(ResourceIds.resIdQ2), tiering.getTvRight().getText().toString());
    }

    /** Picks an entry of the photos bucket's menu on the main screen's bucket page; returns the screen it starts. */
    private static Intent fromBucketMenu(String entry) throws Exception {
        ((COSBrowserApp) COSBrowserApp.getInstance()).initBackupModule();
        // Builds its own main screen, separate from any the calling test built, and waits for both
        // buckets.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ResourceListFragment page = activity.getFragmentDelegate().getBucketFragment();
        waitForRows(page, 2);
        Press.click(rowNamed(page, "photos-1250000000").findViewById(R.id.searchItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the photos bucket's menu and picks the given entry by its title.
        clickMenuItem((BottomSheetMenuFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("bucketOptions"), entry);
        // Returns the intent the entry started; the caller builds the screen from it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
