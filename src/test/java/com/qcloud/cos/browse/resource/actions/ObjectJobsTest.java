/*
 * Exercises object operations on a folder page of the main screen against the local object store.
 * Each test puts its objects straight into the store, opens the folder with FolderPages, and then
 * checks the store, the page's adapter, or the intents the screen starts. setUp starts the cloud
 * with one key, creates the private docs bucket and signs in; tests that need versions add a
 * second bucket with versioning enabled. page and main are set by openFolder and read by most
 * helpers, so openFolder must run before them. Work runs on background threads, so checks go
 * through waitUntil or idle, and results between activities are returned by hand through
 * Robolectric shadows.
 */
package com.qcloud.cos.browse.resource.actions;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.google.gson.Gson;
import com.qcloud.cos.base.ui.ImageRedDot;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.SimpleIndicatorView;
import com.qcloud.cos.base.ui.model.RedDotInfoFactory;
import com.qcloud.cos.base.ui.framework.SingleFragmentActivity;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.component.CreateDirectoryActivity;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.error.ErrorDetailActivity;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.resource.favorites.FavoritesActivity;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.browse.ViewIds;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.router.core.QRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bucket.ComponentHolder;
import app.cos.lib.core.BrowserEndpoint;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** Object jobs on a folder page opened from the main screen's bucket page, on data put into the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class ObjectJobsTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";
    /**
     * A second bucket, created only by createVersionedBucket, for the tests that need object
     * versions.
     */
    private static final String VERSIONED = "versions-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    /**
     * Set by openFolder from the page's activity; it stays null in a test that never opens a
     * folder, and tearDown checks for that.
     */
    private BrowserActivity main;
    /**
     * The folder page most helpers act on; each openFolder call replaces it.
     */
    private ResourceActionsFragment page;

    @Before
    public void setUp() throws Exception {
        store = Cloud.start(app, "AKIDobjects", "objects-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDobjects", "objects-secret");
    }

    @After
    public void tearDown() {
        if (main != null) {
            // What the screen's onDestroy does for its delegate: it leaves the process-wide event buses.
            main.getFragmentDelegate().onDestroy();
        }
        LocalCloudServer.stop();
    }

    @Test
    public void createFolderRefusesEmptyName() throws Exception {
        put("dir/a.txt", "a");
        openFolder("dir/");

        // An empty name leaves the create screen open, so submitFolderName returns false and no
        // result reaches the page.
        page.createDirectory();
        assertFalse(submitFolderName(""));

        // A second request with a name stores the folder as the key dir/made/, including its
        // trailing slash.
        page.createDirectory();
        submitFolderName("made");
        waitUntil(() -> store.exists(BUCKET, "dir/made/"));
    }

    @Test
    public void renameObject() throws Exception {
        put("ren/old.txt", "content");
        openFolder("ren/");

        // The rename dialog is found by its tag. The wait needs the new key present, the old key
        // gone, the dialog removed, and the page listing only new.txt.
        menu("old.txt", R.id.item_rename);
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("renameDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.input_edit)).setText("new.txt");
        Press.click(dialog.getDialog().findViewById(R.id.confirmButton));
        waitUntil(() -> store.exists(BUCKET, "ren/new.txt") && !store.exists(BUCKET, "ren/old.txt")
                && !dialog.isAdded() && labels(page).equals(Collections.singletonList("new.txt")));
    }

    @Test
    public void downloadSendsObjectToTransferEngine() throws Exception {
        put("get/get.txt", "download me");
        // The storage permission and the Wi-Fi state are set before the page opens, so the
        // download runs under them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Cloud.wifi(app);
        openFolder("get/");

        menu("get.txt", R.id.item_download);
        Intent sent = null;
        // Keeps the last broadcast that has the transfer download action; if none was sent, sent
        // stays null and the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.qcloud.cos.client.TRANSFER_DOWNLOAD".equals(intent.getAction())) {
                sent = intent;
            }
        }
        // The objects extra must name both the key and the local path, which is the download path
        // plus bucket plus key, for example downloadPath followed by docs-1250000000/get/get.txt.
        String objects = sent.getStringExtra("objects");
        assertTrue(objects, objects.contains("get/get.txt"));
        File local = new File(ComponentHolder.getInstance().getConfig().getDownloadPath() + BUCKET + "/get/get.txt");
        assertTrue(objects, objects.contains(local.getPath()));
        // Then waits for the transfer to write the file with exactly the object's bytes.
        waitUntil(() -> local.exists() && "download me".equals(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8)));
        // The Transfers action keeps its own size with a dot on it, put there as the red-dot manager does (which of the
        // bucket and folder toolbars gets the transfer dot depends on which registered last), and More stays beside it.
        ImageRedDot transfers = page.getView().findViewById(R.id.action2);
        RepositoryProvider.getRepository().getRedDotManager().updateView(transfers, RedDotInfoFactory.createPointInfo("main.transfer"));
        idle();
        // After the dot is placed and the looper idled, the container must hold one child, and
        // both Transfers and More must be on screen.
        assertEquals(1, transfers.getContainer().getChildCount());
        Press.assertOnScreen(transfers);
        Press.assertOnScreen(page.getView().findViewById(R.id.action3));
    }

    @Test
    public void searchFindsObjectByName() throws Exception {
        put("find/sub/report.txt", "r");
        put("find/other.txt", "o");
        openFolder("find/");

        // The search button sits in the list's header row, and press scrolls to that row first.
        press(page, R.id.button);
        idle();
        // Search opens as the pager's foreground page; the idle scroll state is reported by hand
        // so the delegate settles on it.
        ObjectSearchFragment search = (ObjectSearchFragment) main.getFragmentDelegate().getForegroundObjectFragment();
        main.getFragmentDelegate().onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        EditText input = search.getView().findViewById(R.id.searchEdit);
        input.setText("report");
        // An Enter key-up submits the query; the result must be the one object report.txt from the
        // sub folder, not other.txt.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> search.browseAdapter.getItems() != null && !search.browseAdapter.getItems().isEmpty());
        assertEquals(1, search.browseAdapter.getItems().size());
        assertEquals("report.txt", search.browseAdapter.getItems().get(0).getLabel());
        View root = search.getView(); // the result list keeps its height under the search box's status row
        // Lays the page out at 1080 by 1920 so the list's height can be checked to be above zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(root.findViewById(R.id.recyclerView).getHeight() > 0);
    }

    @Test
    public void versionsListedSearchedAndDeletedObjectRestored() throws Exception {
        // Two puts of a.txt give it two versions, and deleting b.txt in the versioned bucket
        // leaves two entries for it as well, which the listing checks below.
        createVersionedBucket();
        put(VERSIONED, "ver/a.txt", "one");
        put(VERSIONED, "ver/a.txt", "two");
        put(VERSIONED, "ver/b.txt", "b");
        store.delete(VERSIONED, "ver/b.txt", null);
        openFolder(VERSIONED, "ver/");

        // The detail item on a versioned object opens its history, which must list only a.txt with
        // both its versions.
        menu("a.txt", R.id.item_transfer_detail);
        VersionListFragment history = pushed();
        waitUntil(() -> versions(history, "ver/a.txt") == 2);
        assertEquals(1, history.getAdapter().getItems().size());
        // Back pops the history, and pushed() lets the pager settle on the folder page again.
        history.onBackPressed();
        pushed();

        // More, then its first item, opens the version listing for the whole folder.
        Press.click(page.getView().findViewById(R.id.action3));
        Press.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreItem1));
        VersionListFragment listing = pushed();
        waitUntil(() -> versions(listing, "ver/a.txt") == 2 && versions(listing, "ver/b.txt") == 2);
        Press.assertOnScreen(listing.getView().findViewById(R.id.pageIndicator));
        // Every row of type version must report STANDARD and a lastModified that parseUtc reads
        // without throwing.
        for (FolderItem item : listing.getAdapter().getItems()) {
            for (com.qcloud.cos.browse.resource.list.FileItem version : item.files) {
                if ("version".equals(version.file.type)) {
                    assertEquals("STANDARD", version.file.storageClass);
                    f.d.a.a.l.util.TimeUtils.parseUtc(version.file.lastModified);
                }
            }
        }
        // The first file entry of b.txt's row is passed to showDeleteMarkerOptions, whose sheet
        // offers delete.
        for (FolderItem item : listing.getAdapter().getItems()) {
            if ("ver/b.txt".equals(item.folder.key)) listing.showDeleteMarkerOptions(item.files.get(0).file);
        }
        idle();
        sheetItem(listing, "deleteMarkerMoreOptions", R.id.delete);
        // Confirming the delete must bring b.txt back into the store and leave it with one listed
        // version.
        Press.click(((DialogFragment) listing.getFragmentManager().findFragmentByTag("easyConfirmDialog")).getDialog().findViewById(R.id.confirm));
        waitUntil(() -> store.exists(VERSIONED, "ver/b.txt") && versions(listing, "ver/b.txt") == 1);

        // The listing's own search pushes another version page; searching for a.txt must give that
        // key alone, with both versions.
        press(listing, R.id.button);
        VersionListFragment search = pushed();
        EditText input = search.getView().findViewById(R.id.searchEdit);
        input.setText("a.txt");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> versions(search, "ver/a.txt") == 2);
        assertEquals(1, search.getAdapter().getItems().size());
    }

    /** A folder deleted on the version listing, whose objects no folder page listed, leaves the store and the listing. */
    @Test
    public void versionListingDeletesFolder() throws Exception {
        createVersionedBucket();
        put(VERSIONED, "vdel/sub/x.txt", "x");
        put(VERSIONED, "vdel/keep.txt", "k");
        openFolder(VERSIONED, "vdel/");
        // Opens the version listing the same way as above, from More's first item.
        Press.click(page.getView().findViewById(R.id.action3));
        Press.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreItem1));
        VersionListFragment listing = pushed();
        waitUntil(() -> versions(listing, "vdel/keep.txt") == 1);
        // Rows have children only after layout; the row whose name starts with sub has its expand
        // button pressed, and the folder's sheet is then found by its tag.
        RecyclerView rows = listing.getView().findViewById(R.id.recyclerView);
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.objectName);
            if (name != null && name.getText().toString().startsWith("sub")) Press.click(rows.getChildAt(i).findViewById(R.id.expandButton));
        }
        idle();
        sheetItem(listing, "commonPrefixMoreOptions", R.id.delete);
        Press.click(((DialogFragment) listing.getFragmentManager().findFragmentByTag("easyConfirmDialog")).getDialog().findViewById(R.id.confirm));
        // The wait needs the object gone from the store and the listing down to one row, which
        // must be keep.txt.
        waitUntil(() -> !store.exists(VERSIONED, "vdel/sub/x.txt") && listing.getAdapter().getItems().size() == 1);
        assertEquals("vdel/keep.txt", listing.getAdapter().getItems().get(0).folder.key);
    }

    @Test
    public void versionHistoryShowsTheNewestVersionAsLatest() throws Exception {
        createVersionedBucket();
        put(VERSIONED, "history/a.txt", "one");
        put(VERSIONED, "history/a.txt", "two");
        openFolder(VERSIONED, "history/");

        menu("a.txt", R.id.item_transfer_detail);
        VersionListFragment history = pushed();
        waitUntil(() -> versions(history, "history/a.txt") == 2);
        // The history's first row must be marked latest and carry the version id the store returns
        // for the key when no version is given.
        ListEntry latest = history.getAdapter().getItems().get(0).folder;
        assertTrue(latest.latest);
        assertEquals(store.head(VERSIONED, "history/a.txt", null).versionId, latest.versionId);
    }

    @Test
    public void uploadWithOptionsStoresObjectWithThem() throws Exception {
        put("up/keep.txt", "k");
        // The file to upload lives in the app's files dir, and Wi-Fi is reported before the folder
        // opens.
        File file = new File(app.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "upload me".getBytes(StandardCharsets.UTF_8));
        Cloud.wifi(app);
        openFolder("up/");

        // Each option sheet is found by its tag and a value is picked: storage class STANDARD_IA,
        // ACL public-read, and server encryption sse-cos.
        ShadowActivity.IntentForResult request = uploadOptionsRequest(file);
        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, request.intent).setup().get();
        idle();
        Press.click(host.findViewById(R.id.storageClassItem));
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("storageClassOptionsFragment") != null);
        choose(host, "storageClassOptionsFragment", "STANDARD_IA");
        Press.click(host.findViewById(R.id.aclItem));
        idle();
        choose(host, "vItemAccessAuthority", "public-read");
        Press.click(host.findViewById(R.id.encryptItem));
        idle();
        choose(host, "serverEncryptOptionsFragment", "sse-cos");
        // One tag and one metadata entry are added through the list editors; the tag row's
        // right-hand text must then read the count format filled with 1.
        editList(host, R.id.tagItem, "team", "blue");
        editList(host, R.id.metaDataItem, "owner", "ann");
        assertEquals(app.getString(R.string.countFormat, 1), ((TextView) host.findViewById(R.id.tagItem).findViewById(com.qcloud.cos.base.ui.R.id.tv_right)).getText().toString());
        // Saving finishes the options screen, and its result is handed to the main screen, which
        // starts the upload.
        Press.click(host.findViewById(R.id.saveButton));
        assertTrue(host.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());

        // The tags are put once the upload has finished.
        waitUntil(() -> store.exists(BUCKET, "up/note.txt") && !store.head(BUCKET, "up/note.txt", null).tags.isEmpty());
        // The stored record must show each option: the metadata under x-cos-meta-owner, and
        // sse-cos as the AES256 encryption header.
        LocalObjectStore.ObjectRecord stored = store.head(BUCKET, "up/note.txt", null);
        assertEquals("STANDARD_IA", stored.storageClass);
        assertEquals("public-read", stored.acl);
        assertEquals("blue", stored.tags.get("team"));
        assertEquals(Collections.singletonList("ann"), stored.headers.get("x-cos-meta-owner"));
        assertEquals(Collections.singletonList("AES256"), stored.headers.get("x-cos-server-side-encryption"));
    }

    /** Delete in a tag's popup takes the tag off the upload options' tag list. */
    @Test
    public void uploadOptionsTagDeletedFromItsPopup() throws Exception {
        put("tg/keep.txt", "k");
        File file = new File(app.getFilesDir(), "tagged.txt");
        Files.write(file.toPath(), "t".getBytes(StandardCharsets.UTF_8));
        openFolder("tg/");
        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, uploadOptionsRequest(file).intent).setup().get();
        idle();
        editList(host, R.id.tagItem, "team", "blue");

        // Reopens the tag list; once laid out, its first child is the entry added above.
        Press.click(host.findViewById(R.id.tagItem));
        ShadowActivity.IntentForResult listRequest = shadowOf(host).getNextStartedActivityForResult();
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listRequest.intent).setup().get();
        idle();
        RecyclerView rows = list.findViewById(com.qcloud.cos.base.ui.R.id.recycler_view);
        layout(rows);
        assertTrue(rows.getChildAt(0).isShown());
        // A long press shows a popup menu, and its delete item is fired through the listener
        // Robolectric kept.
        rows.getChildAt(0).performLongClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(com.qcloud.cos.base.ui.R.id.menu_delete));
        idle();
        // Action saves the list, whose result goes back by request code; the tag count must then
        // read 0.
        Press.click(list.findViewById(com.qcloud.cos.base.ui.R.id.action));
        shadowOf(host).callOnActivityResult(listRequest.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals(app.getString(R.string.countFormat, 0), ((TextView) host.findViewById(R.id.tagItem).findViewById(com.qcloud.cos.base.ui.R.id.tv_right)).getText().toString());
    }

    @Test
    public void mainBarCopiesAndMovesToPickedFolderAndDeletes() throws Exception {
        put("cp/a.txt", "a");
        put("cp/b.txt", "b");
        openFolder("cp/");

        // The copy's and the move's results must reach the app: a worker that throws on the way stops the operation.
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
        // Collects whatever any thread throws uncaught during the three jobs; the handler is reset
        // afterwards and the list must be empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        select("a.txt", "b.txt");
        // The bar's second option copies: after the picker returns dst/, both objects must appear
        // there while cp/a.txt stays in place.
        mainBar().onSheetSecondOption();
        pickFolder("dst/");
        waitUntil(() -> store.exists(BUCKET, "dst/a.txt") && store.exists(BUCKET, "dst/b.txt"));
        idle();
        assertTrue(store.exists(BUCKET, "cp/a.txt"));

        select("b.txt");
        // The first option moves: b.txt must appear under mv/ and be gone from cp/.
        mainBar().onSheetFirstOption();
        pickFolder("mv/");
        waitUntil(() -> store.exists(BUCKET, "mv/b.txt") && !store.exists(BUCKET, "cp/b.txt"));

        select("a.txt");
        // The right indicator deletes the selected object.
        mainBar().onRightIndicatorClick();
        waitUntil(() -> !store.exists(BUCKET, "cp/a.txt"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void starredObjectListedInFavorites() throws Exception {
        put("fav/star.txt", "s");
        openFolder("fav/");

        // Stars the object from its menu, then opens favorites by route and builds that screen
        // from the recorded start intent.
        menu("star.txt", R.id.item_star);
        QRouter.getInstance().build("/browse/favorites").navigation();
        Intent route = shadowOf(app).getNextStartedActivity();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, route).setup().get();
        ResourceActionsFragment list = null;
        // Keeps the last ResourceActionsFragment among the screen's fragments; if there is none,
        // list stays null and the next call throws.
        for (Fragment fragment : favorites.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResourceActionsFragment) list = (ResourceActionsFragment) fragment;
        }
        // Focus is given by hand so the list loads; the starred object must then be its first
        // label.
        list.onFocusChanged(true);
        ResourceActionsFragment starred = list;
        waitUntil(() -> !starred.browseAdapter.getItems().isEmpty());
        assertEquals("star.txt", starred.browseAdapter.getItems().get(0).getLabel());
    }

    @Test
    public void unzipArchiveIntoItsFolder() throws Exception {
        // Builds a zip with a single entry, inner.txt, in a staging file and puts it at
        // zip/pack.zip.
        File zip = store.newStagingFile();
        zip.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("inner.txt"));
            out.write("inside".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        store.put(BUCKET, "zip/pack.zip", zip, Collections.emptyMap());
        openFolder("zip/");

        // Unzip must extract into the archive's own folder, so inner.txt appears beside pack.zip
        // and the page lists exactly those two names, sorted for the check.
        menu("pack.zip", R.id.item_unzip);
        waitUntil(() -> store.exists(BUCKET, "zip/inner.txt") && labels(page).contains("inner.txt"));
        assertEquals(java.util.Arrays.asList("inner.txt", "pack.zip"), sorted(labels(page)));
    }

    @Test
    public void detailGetsDateStorageClassAndLatest() throws Exception {
        put("info/a.txt", "a");
        put("info/b.txt", "b");
        openFolder("info/");

        menu("b.txt", R.id.item_info);
        // The info item starts a screen for result whose cosUri extra must carry the key, an etag
        // containing the store's etag, STANDARD class, the latest flag, and a lastModify that
        // parseUtc accepts.
        com.qcloud.cos.base.coslib.api.COSUri uri = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra("cosUri");
        assertEquals("info/b.txt", uri.key);
        assertTrue(uri.etag, uri.etag.contains(store.head(BUCKET, "info/b.txt", null).etag));
        assertEquals("STANDARD", uri.storageClass);
        assertTrue(uri.isLatestVersion);
        f.d.a.a.l.util.TimeUtils.parseUtc(uri.lastModify);
    }

    @Test
    public void failedDeleteListedAndRetried() throws Exception {
        put("del/x.txt", "x");
        openFolder("del/");
        // Renaming the bucket's directory under the store root makes the object unreachable, so
        // the delete fails; the directory is renamed back once a failure is counted and before the
        // retry.
        File bucketDir = new File(store.root(), BUCKET);
        File offline = new File(store.root(), "offline");
        assertTrue(bucketDir.renameTo(offline));

        select("x.txt");
        mainBar().onRightIndicatorClick();
        waitUntil(() -> BatchTaskManager.getInstance().getProgress().getFailureCount() > 0);
        assertTrue(offline.renameTo(bucketDir));

        Press.click(page.getView().findViewById(R.id.failureCancel)); // the page's failure bar opens the failure list
        ErrorDetailActivity failures = Robolectric.buildActivity(ErrorDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = failures.findViewById(R.id.errorList);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Retry from the failure list must delete the object now that the bucket is back.
        Press.click(failures.findViewById(R.id.retryButton));
        waitUntil(() -> !store.exists(BUCKET, "del/x.txt"));
    }

    @Test
    public void folderPagesPastOnePageSortsAndFilters() throws Exception {
        // 5 ARCHIVE objects, 1000 STANDARD ones and one subfolder make 1006 entries, more than one
        // listing page, so hasMore is true after the folder opens.
        for (int i = 0; i < 5; i++) {
            stored("many/a" + i + ".txt", "a", "ARCHIVE");
        }
        for (int i = 0; i < 1000; i++) {
            stored("many/f" + String.format("%04d", i) + ".txt", "f", "STANDARD");
        }
        stored("many/sub/x.txt", "x", "STANDARD");
        openFolder("many/");
        ResourceListFragment2 list = (ResourceListFragment2) page;
        assertTrue(list.objectSortViewModel.hasMore());

        loadAllPages(list);
        assertEquals(1006, list.browseAdapter.getItems().size());

        // Sorting by file name restarts the listing. Once all pages are in, sub comes first and
        // the files follow in descending order, f0999.txt down to a0.txt; the four-digit padding
        // makes string order match number order.
        filter(R.id.sortFileName);
        waitUntil(() -> list.objectSortViewModel.hasMore());
        loadAllPages(list);
        List<String> labels = labels(list);
        assertEquals(1006, labels.size());
        assertEquals("sub", labels.get(0));
        List<String> files = new ArrayList<>(labels.subList(1, labels.size()));
        List<String> descending = new ArrayList<>(files);
        descending.sort(Collections.reverseOrder());
        assertEquals(descending, files);

        // The archive filter leaves only the five a objects, listed a4.txt to a0.txt in the same
        // descending order.
        filter(R.id.storageArchive);
        waitUntil(() -> list.objectSortViewModel.hasMore() && !list.browseAdapter.getItems().isEmpty());
        assertEquals(java.util.Arrays.asList("a4.txt", "a3.txt", "a2.txt", "a1.txt", "a0.txt"), labels(list));
    }

    /** Scrolls the list down to its end until the page has loaded its last listing page. */
    private static void loadAllPages(ResourceListFragment2 list) throws Exception {
        // Each round notes the item count, jumps 40 rows short of the end (for 1000 rows, to 960;
        // never below 0 on a short list), lays out, and then scrolls far down. It waits until more
        // items arrive or hasMore turns false, and loops while hasMore holds.
        RecyclerView view = list.getView().findViewById(R.id.recyclerView);
        while (list.objectSortViewModel.hasMore()) {
            int loaded = list.browseAdapter.getItems().size();
            view.scrollToPosition(Math.max(0, view.getAdapter().getItemCount() - 40));
            layout(view);
            view.scrollBy(0, 100_000);
            waitUntil(() -> list.browseAdapter.getItems().size() > loaded || !list.objectSortViewModel.hasMore());
        }
    }

    /** Taps the filter button on the list's header, one option of the popup it shows, then Done. */
    private void filter(int optionId) {
        // The filter button is in the list header; the popup is the latest popup window the app
        // showed.
        press(page, R.id.floatingActionButton);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        Press.click(popup.findViewById(optionId));
        Press.click(popup.findViewById(R.id.filterDone));
        idle();
    }

    private static List<String> sorted(List<String> labels) {
        // Sorts in place and returns the same list.
        Collections.sort(labels);
        return labels;
    }

    private static List<String> labels(ResourceActionsFragment list) {
        List<String> labels = new ArrayList<>();
        // Labels in adapter order, as the page shows them.
        for (PathItem item : list.browseAdapter.getItems()) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    private static void layout(RecyclerView list) {
        // A fixed 1080 by 1920 measure and layout, so the RecyclerView creates and places its rows
        // without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private void select(String... names) throws Exception {
        View leave = page.getView().findViewById(R.id.batch_action);
        if (leave != null) Press.click(leave); // the last batch left the page in select mode: leave it first
        // More, then its second item, turns on select mode; each named row is then tapped to
        // select it.
        Press.click(page.getView().findViewById(R.id.action3));
        Press.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.moreItem2));
        for (String name : names) {
            Press.click(row(name).findViewById(R.id.objectItemRow));
        }
        idle();
    }

    /** The main screen's batch bar (MultiSelectDelegate). */
    private SimpleIndicatorView.OnIndicatorClickListener mainBar() throws Exception {
        // Reads the private indicatorListener of the main screen's batch bar by reflection so its
        // options can be called directly.
        Field listener = SimpleIndicatorView.class.getDeclaredField("indicatorListener");
        listener.setAccessible(true);
        return (SimpleIndicatorView.OnIndicatorClickListener) listener.get(main.findViewById(com.qcloud.cos.client.R.id.tab_batch_operator));
    }

    /** Returns the folder the way the picker (BrowserFolderActivity) returns it. */
    private void pickFolder(String prefix) {
        // Takes the picker's for-result start, checks that it targets BrowserFolderActivity, and
        // returns RESULT_OK with the endpoint JSON for the prefix, always in the docs bucket.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BrowserFolderActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("browserEndpoint", new Gson().toJson(new BrowserEndpoint(REGION, BUCKET, prefix)));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    private void openFolder(String prefix) throws Exception {
        openFolder(BUCKET, prefix);
    }

    private void openFolder(String bucket, String prefix) throws Exception {
        // FolderPages opens the folder and returns its page; main is the activity that hosts it.
        page = FolderPages.open(REGION, bucket, prefix);
        main = (BrowserActivity) page.getActivity();
    }

    private View row(String name) {
        return FolderPages.row(page, name);
    }

    private void menu(String name, int itemId) throws Exception {
        FolderPages.menu(page, name, itemId);
    }

    private boolean submitFolderName(String name) {
        // Builds the create screen from the pending request, types the name and presses action. A
        // result goes back only if the screen finished, and the return value says whether it did.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CreateDirectoryActivity create = Robolectric.buildActivity(CreateDirectoryActivity.class, request.intent).setup().get();
        ((EditText) create.findViewById(R.id.directoryNameInput)).setText(name);
        Press.click(create.findViewById(R.id.action));
        if (create.isFinishing()) {
            shadowOf(main).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        }
        idle();
        return create.isFinishing();
    }


    /** Picks a value in an option sheet (SelectDialogFragment) and confirms it. */
    @SuppressWarnings("unchecked")
    private static void choose(androidx.fragment.app.FragmentActivity host, String tag, String value) throws Exception {
        // The sheet's private itemViews map, read by reflection, gives the view for each value;
        // that view is clicked and the choice confirmed.
        SelectDialogFragment<String> sheet = (SelectDialogFragment<String>) host.getSupportFragmentManager().findFragmentByTag(tag);
        Field views = SelectDialogFragment.class.getDeclaredField("itemViews");
        views.setAccessible(true);
        Press.click(((java.util.Map<String, View>) views.get(sheet)).get(value));
        Press.click(sheet.getView().findViewById(R.id.confirm));
        idle();
    }

    /** The page the main screen's pager settles on after a page was pushed or popped. */
    @SuppressWarnings("unchecked")
    private <T> T pushed() {
        // Idles, reports the pager at rest, idles again, then returns the foreground page; the
        // unchecked cast fails at the caller if that page has another type.
        idle();
        main.getFragmentDelegate().onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        idle();
        return (T) main.getFragmentDelegate().getForegroundObjectFragment();
    }

    private static int versions(VersionListFragment list, String key) {
        // Returns the number of file entries under the key's row, or 0 when the adapter has no
        // items yet or no row matches, so waitUntil keeps polling.
        if (list.getAdapter().getItems() == null) return 0;
        for (FolderItem item : list.getAdapter().getItems()) {
            if (key.equals(item.folder.key)) return item.files.size();
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static void sheetItem(Fragment owner, String tag, int itemId) throws Exception {
        // Finds the bottom sheet by tag and clicks its view for the item id, taken from the
        // sheet's private itemViews array.
        Fragment sheet = owner.getFragmentManager().findFragmentByTag(tag);
        Field views = BottomSheetMenuFragment.class.getDeclaredField("itemViews");
        views.setAccessible(true);
        Press.click(((SparseArray<View>) views.get(sheet)).get(itemId));
        idle();
    }

    private void put(String key, String content) throws Exception {
        put(BUCKET, key, content);
    }

    private void stored(String key, String content, String storageClass) throws Exception {
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Puts the object with its storage class given as the x-cos-storage-class header.
        store.put(BUCKET, key, file, Collections.singletonMap("x-cos-storage-class", LocalObjectStore.one(storageClass)));
    }

    private void createVersionedBucket() throws Exception {
        // Creates the bucket, then sets versioning to Enabled and saves the record, so later puts
        // on it keep versions.
        LocalObjectStore.BucketRecord record = store.createBucket(VERSIONED, REGION, "private", false);
        record.versioning = "Enabled";
        store.saveBucket(record);
    }

    private void put(String bucket, String key, String content) throws Exception {
        // Writes the content to a new staging file, making its parent folder first, and the store
        // takes that file in under the key.
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        store.put(bucket, key, file, Collections.emptyMap());
    }

    /** Adds a file through the folder page's add sheet and returns the upload options' request. */
    private ShadowActivity.IntentForResult uploadOptionsRequest(File file) throws Exception {
        // action1 opens the add sheet, and its file item may first show a confirm dialog, pressed
        // only if present. The document picker's request is then answered with the file's URI, and
        // the next for-result start is the options screen.
        Press.click(page.getView().findViewById(R.id.action1));
        idle();
        sheetItem(page, "addOptions", R.id.item_file);
        DialogFragment firstUpload = (DialogFragment) page.getFragmentManager().findFragmentByTag("easyConfirmDialog");
        if (firstUpload != null) Press.click(firstUpload.getDialog().findViewById(R.id.confirm));
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 100 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses a button of the header the list shows at its top. */
    private static void press(BrowserListFragment<?, ?> list, int id) {
        // The header is adapter position 0: scroll to the top and lay out so its view holder
        // exists before the button is looked up.
        RecyclerView view = list.getView().findViewById(R.id.recyclerView);
        view.scrollToPosition(0);
        layout(view);
        Press.click(view.findViewHolderForAdapterPosition(0).itemView.findViewById(id));
    }

    /** Adds one entry through the editor the options page opens (tags, or metadata under x-cos-meta-) and saves the list back to the page. */
    private static void editList(SingleFragmentActivity host, int row, String key, String value) throws Exception {
        // Opens the list editor for the row and taps its first child to add an entry. The editor
        // is then filled, and both screens are saved back in turn.
        Press.click(host.findViewById(row));
        ShadowActivity.IntentForResult listRequest = shadowOf(host).getNextStartedActivityForResult();
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listRequest.intent).setup().get();
        idle();
        RecyclerView rows = list.findViewById(com.qcloud.cos.base.ui.R.id.recycler_view);
        layout(rows);
        Press.click(rows.getChildAt(0));
        ShadowActivity.IntentForResult editRequest = shadowOf(list).getNextStartedActivityForResult();
        FragmentContainerActivity edit = Robolectric.buildActivity(FragmentContainerActivity.class, editRequest.intent).setup().get();
        idle();
        if (row == R.id.tagItem) {
            ((EditText) edit.findViewById(R.id.tag_key_input)).setText(key);
            ((EditText) edit.findViewById(R.id.tag_value_input)).setText(value);
        } else {
            // For metadata, picks the x-cos-meta- prefix from the key options sheet before typing
            // the key and the value.
            Press.click(edit.findViewById(ViewIds.resIdO2));
            idle();
            choose(edit, "metaKeyOptions", "x-cos-meta-");
            ((EditText) edit.findViewById(ViewIds.resIdLowerK0)).setText(key);
            ((EditText) edit.findViewById(ViewIds.resIdLowerJ0)).setText(value);
        }
        Press.click(edit.findViewById(com.qcloud.cos.base.ui.R.id.action));
        // By request code: the two editors' intents differ only in extras, which receiveResult does not tell apart.
        shadowOf(list).callOnActivityResult(editRequest.requestCode, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        Press.click(list.findViewById(com.qcloud.cos.base.ui.R.id.action));
        // The list's result reaches the options screen the same way, by request code.
        shadowOf(host).callOnActivityResult(listRequest.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** A video row plays the object's signed link, on the bucket's host, whose bytes come from the local server; another row's video replaces it. */
    @Test
    public void videoRowPlaysTheSignedLink() throws Exception {
        put("media/clip.mp4", "video bytes");
        put("media/next.mp4", "next video");
        openFolder("media/");

        // Tapping a video row must start the player with the object's link, whose host is built
        // from the bucket, cos and the region.
        Press.click(row("clip.mp4"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(com.qcloud.cos.browse.resource.BrowserPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(BUCKET + ".cos." + REGION + ".myqcloud.com", play.getData().getHost());
        // Opening that link must return the object's bytes from the local server.
        try (java.io.InputStream in = new java.net.URL(play.getData().toString()).openStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        org.robolectric.android.controller.ActivityController<com.qcloud.cos.browse.resource.BrowserPlayerActivity> player =
                Robolectric.buildActivity(com.qcloud.cos.browse.resource.BrowserPlayerActivity.class, play).setup();
        com.google.android.exoplayer2.ui.PlayerView view = player.get().findViewById(R.id.player_view);
        com.google.android.exoplayer2.Player first = view.getPlayer();
        // The player must be playing on open, and its more-options button must show the
        // fileMoreOptions sheet.
        assertTrue(first.getPlayWhenReady());
        Press.click(player.get().findViewById(R.id.player_more_options));
        idle();
        org.junit.Assert.assertNotNull(player.get().getSupportFragmentManager().findFragmentByTag("fileMoreOptions"));

        // Another row's video is delivered as a new intent to the same player, which must then
        // hold a different Player.
        Press.click(row("next.mp4"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        player.newIntent(shadowOf(main).getNextStartedActivity());
        org.junit.Assert.assertNotSame(first, view.getPlayer());
    }
}
