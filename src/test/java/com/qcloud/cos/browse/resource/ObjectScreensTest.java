/*
 * Opens the object detail page and the share-link screen the way the object list opens them,
 * against a local server with one private bucket. The detail test seeds an object with a custom
 * domain, a tag, a metadata header and a CDN mapping. It checks each info field, then switches the
 * domain type on a wheel picker and copies the link for each host, fetching the object through the
 * signed link. The preview test taps an image row and an HTML row and checks the gallery page and
 * the loaded web content. The share test opens the share screen with no link and expects an error
 * toast and the screen to close.
 */
package com.qcloud.cos.browse.resource;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.preview.PreviewObjectActivity;
import com.qcloud.cos.browse.resource.actions.FolderPages;
import com.qcloud.cos.browse.resource.actions.ResourceActionsFragment;
import com.qcloud.cos.browse.resource.share.BrowserShareActivity;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.router.core.QRouter;
import com.zyyoona7.wheel.WheelView;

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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import f.d.a.a.l.util.CosTypeLabels;
import f.d.a.a.l.util.TimeUtils;
import cos.stub.server.LocalCloudServer;

/** The object detail page and the share-link screen, opened the way the object list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class ObjectScreensTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Cloud.start returns the store, and the private bucket every test uses is created in it;
        // login uses the same key pair.
        Cloud.start(app, "AKIDdetail", "detail-secret").createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDdetail", "detail-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void detailPageShowsInfoUrlByDomainValidityTagsAndHeaders() throws Exception {
        // The store is reopened at files/store, the directory this test expects Cloud.start to
        // have used.
        LocalObjectStore store = LocalObjectStore.at(new File(app.getFilesDir(), "store"));
        LocalObjectStore.BucketRecord bucket = store.bucket(BUCKET);
        // The custom origin domain is added to the bucket record, which is saved before the folder
        // is listed.
        bucket.domains.add("files.example.org");
        store.saveBucket(bucket);
        File data = store.newStagingFile();
        data.getParentFile().mkdirs();
        // 3072 zero bytes: the size line must show this size formatted, and every copied link must
        // return exactly these bytes.
        Files.write(data.toPath(), new byte[3072]);
        // One custom metadata header, given with LocalObjectStore.one, is stored with the object.
        store.put(BUCKET, "docs/report.pdf", data, Collections.singletonMap("x-cos-meta-owner", LocalObjectStore.one("team")));
        store.putTags(BUCKET, "docs/report.pdf", Collections.singletonMap("project", "alpha"));
        // Maps the bucket's default COS host to a CDN host on the server, so the default CDN
        // domain choice has a host to use.
        LocalCloudServer.current().addCdnDomain(BUCKET + ".cos." + REGION + ".myqcloud.com", BUCKET + ".file.myqcloud.com");

        ResourceActionsFragment folder = FolderPages.open(REGION, BUCKET, "docs/");
        FolderPages.menu(folder, "report.pdf", R.id.item_info);
        Intent intent = shadowOf(folder.getActivity()).getNextStartedActivity();
        // The COSUri passed to the detail screen supplies the last-modified value that the page
        // must format with TimeUtils.parseUtc.
        COSUri uri = intent.getParcelableExtra("cosUri");
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();
        TextView validity = activity.findViewById(R.id.tv_valid_duration);
        SideClickableItemView tags = activity.findViewById(R.id.item_tags);
        SideClickableItemView headers = activity.findViewById(R.id.item_custom_headers);
        // Validity, tag count and header count load asynchronously, so all three are waited for
        // together before any field is read.
        waitUntil(() -> app.getString(R.string.duration_1_hour).equals(validity.getText().toString())
                && tags.getTvRight().getText().length() > 0 && headers.getTvRight().getText().length() > 0);

        assertEquals("report.pdf", text(activity, R.id.tv_object_key));
        assertEquals(SizeUtils.formatFileSize(3072), text(activity, R.id.tv_storage_class));
        assertEquals(TimeUtils.parseUtc(uri.lastModify), text(activity, R.id.tv_last_modified));
        assertEquals(CosTypeLabels.getStorageClassLabel(app.getResources(), "STANDARD"), text(activity, R.id.tv_file_size));
        assertEquals(app.getString(R.string.domain_default), text(activity, R.id.tv_domain_type));
        assertEquals("https://" + BUCKET + ".cos." + REGION + ".myqcloud.com/docs/report.pdf", text(activity, R.id.tv_domain_url));
        assertEquals(app.getString(R.string.item_count_format, 1), tags.getTvRight().getText().toString());
        assertEquals(app.getString(R.string.item_count_format, 2), headers.getTvRight().getText().toString());

        // With the default domain chosen, the copied link's host must be the bucket's COS host.
        copiedLinkReadsObject(activity, BUCKET + ".cos." + REGION + ".myqcloud.com");

        // After the custom origin is chosen, both the label and the displayed URL switch to
        // files.example.org.
        chooseDomain(activity, app.getString(R.string.domain_custom_origin));
        assertEquals(app.getString(R.string.domain_custom_origin), text(activity, R.id.tv_domain_type));
        assertEquals("https://files.example.org/docs/report.pdf", text(activity, R.id.tv_domain_url));
        copiedLinkReadsObject(activity, "files.example.org");

        // The default CDN choice must yield a link on the CDN host registered above.
        chooseDomain(activity, app.getString(R.string.domain_default_cdn));
        copiedLinkReadsObject(activity, BUCKET + ".file.myqcloud.com");
    }

    @Test
    public void imageAndHtmlObjectsOpenInPreview() throws Exception {
        LocalObjectStore store = LocalObjectStore.at(new File(app.getFilesDir(), "store"));
        // The content starts with the first four bytes of the PNG signature.
        put(store, "view/cat.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        put(store, "view/page.html", "<html><body>hello page</body></html>".getBytes(StandardCharsets.UTF_8));
        // Document preview switched on for the bucket, so the HTML row opens its preview.
        LocalObjectStore.BucketRecord bucket = store.bucket(BUCKET);
        // The record is changed in memory and then saved, so the listing sees document preview
        // switched on.
        bucket.docPreview = true;
        store.saveBucket(bucket);
        ResourceActionsFragment folder = FolderPages.open(REGION, BUCKET, "view/");

        PreviewObjectActivity gallery = Robolectric.buildActivity(PreviewObjectActivity.class, tap(folder, "cat.png")).setup().get();
        RecyclerView pages = (RecyclerView) ((ViewPager2) gallery.findViewById(R.id.viewPager)).getChildAt(0);
        // Waits until the gallery's pager adapter holds exactly one page and that page's view type
        // is 1.
        waitUntil(() -> pages.getAdapter().getItemCount() == 1 && pages.getAdapter().getItemViewType(0) == 1);

        PreviewObjectActivity page = Robolectric.buildActivity(PreviewObjectActivity.class, tap(folder, "page.html")).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The last URL loaded into the WebView is fetched directly, and its body must contain the
        // page text that was stored.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("hello page"));
        }
    }

    /** Taps an object's row; returns the screen it starts. */
    private static Intent tap(ResourceActionsFragment folder, String name) throws Exception {
        // Clicks the row, then peeks at the started queue without consuming it until an activity
        // has started, and only then takes the intent off the queue.
        Press.click(FolderPages.row(folder, name));
        waitUntil(() -> shadowOf(folder.getActivity()).peekNextStartedActivity() != null);
        return shadowOf(folder.getActivity()).getNextStartedActivity();
    }

    /**
     * Writes the content to a fresh staging file, creating its parent directory first, and stores
     * it under key in the test bucket with no headers.
     */
    private static void put(LocalObjectStore store, String key, byte[] content) throws Exception {
        File data = store.newStagingFile();
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), content);
        store.put(BUCKET, key, data, Collections.emptyMap());
    }

    private static String text(ObjectDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shareScreenWithoutALinkShowsTheErrorAndCloses() {
        // The route is opened with no link extra, so the share screen has no link to show.
        QRouter.getInstance().build("/browser/share").navigation();
        BrowserShareActivity activity = Robolectric.buildActivity(BrowserShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.share_error_invalid_link), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Picks a domain type on the wheel, scanning from the first row (the bucket's domains load in any order). */
    private static void chooseDomain(ObjectDetailActivity activity, String label) throws Exception {
        // The chooser is scrolled into view and asserted on screen before it is clicked, and the
        // looper is idled so the dialog tagged "choose_domain_type" exists.
        View chooser = activity.findViewById(R.id.tv_domain_type);
        chooser.requestRectangleOnScreen(new Rect(0, 0, chooser.getWidth(), chooser.getHeight()), true);
        Press.assertOnScreen(chooser);
        Press.click(chooser);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose_domain_type");
        WheelView<?> wheel = picker.getView().findViewById(R.id.wheel_view);
        // Each attempt first drags far down to reach the first row, then steps up to four times by
        // a fifth of the wheel's height until the label is selected; waitUntil repeats the whole
        // attempt, because the domain rows may still be loading.
        waitUntil(() -> {
            drag(wheel, -10000);
            for (int i = 0; i < 4 && !label.equals(wheel.getSelectedItemData()); i++) {
                drag(wheel, wheel.getHeight() / 5f);
            }
            return label.equals(wheel.getSelectedItemData());
        });
        Press.click(picker.getView().findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All three events share one timestamp at x 0; the finger goes down at y 10000 and is lifted
     * at 10000 minus by, so a positive by drags upward and a negative by drags downward.
     */
    private static void drag(View wheel, float by) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 10000 - by, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10000 - by, 0));
    }

    /** Copy link puts a link on the given host on the clipboard; its signature lets the local server hand out the object. */
    private void copiedLinkReadsObject(ObjectDetailActivity activity, String host) throws Exception {
        // The clipboard is first set to empty text, so the wait below notices only the link that
        // this copy puts there.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
        Press.click(activity.findViewById(R.id.btn_copy_url));
        waitUntil(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The host check uses the link itself as the assertion message, then the link is opened
        // and must return the 3072 zero bytes stored.
        assertEquals(link, host, new URL(link).getHost());
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(new byte[3072], in.readAllBytes());
        }
    }
}
