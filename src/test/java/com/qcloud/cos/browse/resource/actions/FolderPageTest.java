/*
 * Robolectric tests that open a folder page for a prefix of one bucket and act on it through the
 * page's own batch bar, its row sheet, its toolbar and the folder picker activity. setUp starts
 * the local cloud with a key pair, creates the bucket and logs in with the same pair. Each test
 * then puts objects and calls openFolder, which builds BrowserActivity, pushes the folder page on
 * its bucket page and waits for rows. openFolder fills the controller, main and page fields that
 * select, row and ownBar read, so those helpers need it to have run first. Background work is
 * awaited with waitUntil, and main-looper work is advanced in fixed 100 ms steps.
 */
package com.qcloud.cos.browse.resource.actions;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.SimpleIndicatorView;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import app.cos.lib.core.BrowserEndpoint;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;
import sdk.cls.LogRecord;
import sdk.cls.LogUploader;

/** A folder page opened from the main screen's bucket page: its own batch bar, its folder picker, its page-load event, and closing the main screen with a sheet open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class FolderPageTest {
    /**
     * Every object, picker result and endpoint in these tests uses this region and bucket.
     */
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    /**
     * The Robolectric application, used for resource colors, the files directory and the latest
     * popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    /**
     * Kept so tearDown can run the activity's pause, stop and destroy; openFolder or the test sets
     * it.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity main;
    /**
     * The foreground folder fragment after openFolder; row, select and ownBar all look up views
     * inside it.
     */
    private ResourceActionsFragment page;

    @Before
    public void setUp() throws Exception {
        // The same key pair is passed to loginWithKey below, so the app's session uses the
        // credentials the cloud was started with.
        store = Cloud.start(app, "AKIDfolder", "folder-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDfolder", "folder-secret");
    }

    @After
    public void tearDown() {
        // mainScreenClosesWithASheetOpen destroys the activity itself, so the isDestroyed check
        // keeps the lifecycle calls from running a second time.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Stops the server that Cloud.start brought up, so the next setUp starts from a new store.
        LocalCloudServer.stop();
    }

    @Test
    public void ownBarDeleteLeavesSelectModeWithDefaultToolbar() throws Exception {
        put("del/a.txt", "a");
        put("del/b.txt", "b");
        openFolder("del/");

        // select leaves the page in select mode with a.txt picked and b.txt not picked, which is
        // what the background check below relies on.
        select("a.txt");
        // An unselected row keeps a light background in select mode, and each row shows its thumbnail.
        assertEquals(app.getColor(R.color.itemNormal), ((ColorDrawable) row("b.txt").getBackground()).getColor());
        assertTrue(row("b.txt").findViewById(R.id.objectItemThumbnail).isShown());
        // The listener is the one ownBar reads by reflection from the page's indicator. The
        // toolbar assertion right after it shows the page has already left select mode before the
        // confirm dialog is answered.
        ownBar().onRightIndicatorClick();
        ToolbarView toolbar = page.getView().findViewById(R.id.toolbar);
        assertEquals(R.id.defaultToolbar, toolbar.getForegroundToolbarView().getId());
        // Lets the confirm dialog's fragment transaction commit, so the tag lookup below finds it.
        idle();
        Press.click(((DialogFragment) page.getFragmentManager().findFragmentByTag("easyConfirmDialog")).getDialog().findViewById(R.id.confirm));
        // The delete runs off the main thread, so the store is polled instead of checked once.
        waitUntil(() -> !store.exists(BUCKET, "del/a.txt"));
    }

    @Test
    public void ownBarCopyPicksABucketFromThePickersBucketList() throws Exception {
        put("cp/a.txt", "a");
        openFolder("cp/");

        select("a.txt");
        // The second sheet option starts the picker for a result. Robolectric only records that
        // intent, so the test builds the picker activity from it.
        ownBar().onSheetSecondOption();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BrowserFolderActivity picker = Robolectric.buildActivity(BrowserFolderActivity.class, request.intent).setup().get();
        ResourceListFragment buckets = find(picker, ResourceListFragment.class);
        // The bucket list loads asynchronously. bucketRow throws when no row has the name, so the
        // wait comes first.
        waitUntil(() -> buckets.getAdapter() != null && buckets.getAdapter().getItems() != null
                && !buckets.getAdapter().getItems().isEmpty());
        Press.click(bucketRow(buckets, BUCKET).findViewById(R.id.searchItemRow));
        idle();
        // Tapping the bucket replaces the bucket list with the folder picker; find polls until
        // that fragment has a view.
        VersionPickerFragment folder = find(picker, VersionPickerFragment.class);
        Press.click(folder.getView().findViewById(R.id.right_button));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        BrowserEndpoint picked = new Gson().fromJson(shadowOf(picker).getResultIntent().getStringExtra("browserEndpoint"), BrowserEndpoint.class);
        assertEquals(BUCKET, picked.bucket);
        // The right button was pressed without entering a folder, so the endpoint comes back at
        // the bucket root with an empty prefix.
        assertEquals("", picked.prefix);
    }

    @Test
    public void folderListingRecordsItsPageLoad() throws Exception {
        // LogUploader is a process-wide instance, so records may already exist. The wait compares
        // against this count: with 3 matching records before, it needs a fourth.
        int before = pageLoads();
        put("log/a.txt", "a");
        openFolder("log/");
        waitUntil(() -> pageLoads() > before);
        // The toolbar's Back leaves the folder for the bucket page.
        Press.click(page.getView().findViewById(R.id.back));
        idle();
        // Calls the delegate as the pager would at the end of its scroll, so it settles on the
        // bucket page after Back.
        main.getFragmentDelegate().onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        assertNull(main.getFragmentDelegate().getForegroundObjectFragment()); // no folder page over the bucket page
    }

    @Test
    public void mainScreenClosesWithASheetOpen() throws Exception {
        put("sheet/a.txt", "a");
        openFolder("sheet/");

        // The row's more button shows the file sheet on the main activity's fragment manager under
        // the tag "fileMoreOptions".
        Press.click(row("a.txt").findViewById(R.id.objectItemAction));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fileMoreOptions").isAdded());
        // The test passes if the lifecycle runs to destroy while the sheet is still added.
        // tearDown then skips its own destroy.
        controller.pause().stop().destroy();
        assertTrue(main.isDestroyed());
    }

    @Test
    public void ownBarMovesTwoObjectsAndTheListFollows() throws Exception {
        put("mv/a.txt", "a");
        put("mv/b.txt", "b");
        put("mv/keep.txt", "k");
        openFolder("mv/");

        // keep.txt stays unselected, so after the move the page should list just that one object.
        select("a.txt", "b.txt");
        ownBar().onSheetFirstOption();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker's result is built by hand in the same JSON form the picker returned in the
        // copy test, under the extra "browserEndpoint".
        String picked = new Gson().toJson(new BrowserEndpoint(REGION, BUCKET, "dst/"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("browserEndpoint", picked));
        // One condition covers the copies at dst/, the removals from mv/ and the list refresh,
        // because these finish at different times.
        waitUntil(() -> store.exists(BUCKET, "dst/a.txt") && store.exists(BUCKET, "dst/b.txt")
                && !store.exists(BUCKET, "mv/a.txt") && !store.exists(BUCKET, "mv/b.txt")
                && page.browseAdapter.getItems().size() == 1);
        assertEquals("keep.txt", page.browseAdapter.getItems().get(0).getLabel());
    }

    @Test
    public void uploadOptionsPickerShowsASubFolder() throws Exception {
        put("inbox/keep.txt", "k");
        File shared = new File(app.getFilesDir(), "note.txt");
        java.nio.file.Files.write(shared.toPath(), "n".getBytes(StandardCharsets.UTF_8));
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        // A share intent with a file Uri makes the main screen start the upload options activity
        // for a result. That activity is then built from the recorded intent.
        controller = Robolectric.buildActivity(BrowserActivity.class, new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("text/plain").putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(shared))).setup();
        main = controller.get();
        idle();
        com.qcloud.cos.base.ui.framework.SingleFragmentActivity options = Robolectric.buildActivity(
                com.qcloud.cos.base.ui.framework.SingleFragmentActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The bucket is chosen in the options' first picker as a user does; the next picker opens there.
        Press.click(options.findViewById(R.id.browseFolder));
        ShadowActivity.IntentForResult request = shadowOf(options).getNextStartedActivityForResult();
        BrowserFolderActivity first = Robolectric.buildActivity(BrowserFolderActivity.class, request.intent).setup().get();
        ResourceListFragment buckets = find(first, ResourceListFragment.class);
        waitUntil(() -> buckets.getAdapter() != null && buckets.getAdapter().getItems() != null
                && !buckets.getAdapter().getItems().isEmpty());
        Press.click(bucketRow(buckets, BUCKET).findViewById(R.id.searchItemRow));
        // Tapping a bucket pushes a page onto the picker's pager. That scroll only advances when
        // computeScroll runs between looper steps, so a plain idle is not enough.
        settle(first);
        VersionPickerFragment root = find(first, VersionPickerFragment.class);
        waitUntil(() -> root.browseAdapter.getItems() != null && !root.browseAdapter.getItems().isEmpty());
        assertTrue(rowIn(root.getView().findViewById(R.id.recyclerView), R.id.objectItemName, "inbox").isShown());
        Press.click(root.getView().findViewById(R.id.right_button));
        // The picker's own result code and intent are handed to the options activity, as the
        // system would deliver them.
        shadowOf(options).receiveResult(request.intent, shadowOf(first).getResultCode(),
                shadowOf(first).getResultIntent());
        idle();
        Press.click(options.findViewById(R.id.browseFolder));
        // This time the picker opens straight on the folder picker for the chosen bucket, with no
        // bucket list to pass through first.
        BrowserFolderActivity picker = Robolectric.buildActivity(BrowserFolderActivity.class, shadowOf(options).getNextStartedActivityForResult().intent).setup().get();
        VersionPickerFragment folder = find(picker, VersionPickerFragment.class);
        waitUntil(() -> folder.browseAdapter.getItems() != null && !folder.browseAdapter.getItems().isEmpty());
        // Sub-folders only: the bucket's file is not offered.
        assertEquals("inbox", folder.browseAdapter.getItems().get(0).getLabel());
        assertTrue(rowIn(folder.getView().findViewById(R.id.recyclerView), R.id.objectItemName, "inbox").isShown());
        assertEquals(1, folder.browseAdapter.getItems().size());
    }

    /**
     * Counts upload records whose text form contains "rId=object-list"; each folder listing the
     * page records adds one.
     */
    private static int pageLoads() {
        int count = 0;
        for (LogRecord record : LogUploader.getInstance().records()) {
            if (record.toString().contains("rId=object-list")) {
                count++;
            }
        }
        return count;
    }

    private void openFolder(String prefix) throws Exception {
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        main = controller.get();
        idle();
        // Pushes a ResourceListFragment2 for the prefix onto the bucket page. Callers pass
        // prefixes ending in "/", such as "del/".
        main.getFragmentDelegate().getBucketFragment().startFragment(new ResourceListFragment2(), REGION, BUCKET, prefix);
        idle();
        page = (ResourceActionsFragment) main.getFragmentDelegate().getForegroundObjectFragment();
        main.getFragmentDelegate().onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        // The wait only ends once the folder has rows, so every test puts objects before opening.
        waitUntil(() -> !page.browseAdapter.getItems().isEmpty());
    }

    private void select(String... names) throws Exception {
        // More (action3) opens a popup; its second item turns on select mode, and each row tap
        // after that toggles that row.
        Press.click(page.getView().findViewById(R.id.action3));
        Press.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreItem2));
        for (String name : names) {
            Press.click(row(name).findViewById(R.id.objectItemRow));
        }
        idle();
    }

    /** The folder page's own batch bar. */
    private SimpleIndicatorView.OnIndicatorClickListener ownBar() throws Exception {
        // indicatorListener is a private field of SimpleIndicatorView, read by reflection because
        // the view exposes no getter.
        Field listener = SimpleIndicatorView.class.getDeclaredField("indicatorListener");
        listener.setAccessible(true);
        // This is the folder page's own indicator (item_indicator), not the main screen's batch
        // bar.
        return (SimpleIndicatorView.OnIndicatorClickListener) listener.get(page.getView().findViewById(R.id.item_indicator));
    }

    /**
     * Polls the activity's fragments for up to 15 s, idling the looper and sleeping 20 ms between
     * rounds. It returns the first instance of the type whose view exists, and fails with "no
     * <Type>" at the deadline.
     */
    private static <T extends Fragment> T find(BrowserFolderActivity activity, Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return type.cast(fragment);
                }
            }
            assertTrue("no " + type.getSimpleName(), System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private View row(String name) {
        return rowIn(page.getView().findViewById(R.id.recyclerView), R.id.objectItemName, name);
    }

    private static View bucketRow(Fragment list, String name) {
        return rowIn(list.getView().findViewById(R.id.recyclerView), R.id.searchItemName, name);
    }

    /**
     * Measures and lays the list out at 1080×1920 so the RecyclerView binds children. Only rows
     * bound within that height can be found; any other name throws AssertionError.
     */
    private static View rowIn(RecyclerView list, int labelId, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(labelId);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void put(String key, String content) throws Exception {
        // The staging file comes from the store. Its parent directory may not exist yet, hence
        // mkdirs, and the object is put with no extra headers.
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        store.put(BUCKET, key, file, Collections.emptyMap());
    }

    /** Runs the picker pager's animation frames until the pushed page has scrolled into view. */
    private static void settle(BrowserFolderActivity picker) {
        View pager = picker.findViewById(R.id.folderPager);
        // Fifty 20 ms steps advance one second of frames, calling computeScroll after each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
