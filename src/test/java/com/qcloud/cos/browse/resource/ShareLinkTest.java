/*
 * Drives the share-link flow and the upload confirmation screen against a local stub cloud.
 * openLink stores a file under docs/shared/, shares that folder from its folder page, parses the
 * link and access code out of the clipboard, and opens the link through the "/browser/share"
 * route. openShare continues from there: it confirms the first dialog and types the access code.
 * The tests use these helpers, or build ConfirmDefaultUploadPathActivity directly. Activity
 * results are handed back by hand through deliver, since nothing routes them between screens built
 * separately under the test runner. The accessCode field links the two helpers, so openLink must
 * run before openShare reads it.
 */
package com.qcloud.cos.browse.resource;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.ui.SimpleInputText;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.share.BrowserShareActivity;
import com.qcloud.cos.browse.resource.actions.FolderPages;
import com.qcloud.cos.browse.resource.actions.ResourceActionsFragment;
import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Cloud;
import com.qcloud.cos.testing.Press;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.router.core.QRouter;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cos.lib.core.BrowserEndpoint;
import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** A share link made from a folder's share sheet opens the share screen listing the shared folder's object; from the share screen, a picked file goes to the folder picked on the upload confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class ShareLinkTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by openLink from the copied text and read by openShare; it holds nothing until
     * openLink has run in the same test.
     */
    private String accessCode;

    @Before
    public void setUp() throws Exception {
        // Only the bucket is made here; openLink and the tests reopen the same store directory
        // with LocalObjectStore.at to add objects and check uploads.
        Cloud.start(app, "AKIDshare", "share-secret").createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDshare", "share-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void fileUploadedFromTheShareScreenGoesToThePickedFolder() throws Exception {
        // After openShare the code dialog has been confirmed, and the screen goes on to list the
        // shared folder.
        ActivityController<BrowserShareActivity> controller = openShare();
        BrowserShareActivity share = controller.get();
        // report.pdf appears only once the access code has been accepted and the shared folder's
        // listing has loaded, so this wait gates everything below.
        waitUntil(() -> showsText(share.getWindow().getDecorView(), "report.pdf"));
        File picked = new File(app.getFilesDir(), "note.txt");
        Files.write(picked.toPath(), "from the share screen".getBytes(StandardCharsets.UTF_8));
        // Delivers a result carrying the picked file's URI straight to the share screen under
        // request code 20002, without going through a real picker.
        deliver(share, 20002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pause and resume cycle comes before the next line looks for the confirmation screen
        // that the share screen starts for result.
        controller.pause().resume();

        // The request code of this confirmation is kept, so its result can be returned to the
        // share screen on the last step.
        ShadowActivity.IntentForResult confirm = shadowOf(share).getNextStartedActivityForResult();
        ConfirmDefaultUploadPathActivity options = Robolectric.buildActivity(ConfirmDefaultUploadPathActivity.class, confirm.intent).setup().get();
        // choose_folder starts a folder picker for result; the next lines answer it by hand.
        Press.click(options.findViewById(R.id.choose_folder));
        ShadowActivity.IntentForResult folder = shadowOf(options).getNextStartedActivityForResult();
        // The picker's answer is the destination as a JSON-encoded BrowserEndpoint under
        // "browserEndpoint", naming the docs/shared/inbox/ prefix.
        deliver(options, folder.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("browserEndpoint", new Gson().toJson(new BrowserEndpoint(REGION, BUCKET, "docs/shared/inbox/"))));
        // Confirming sets the options screen's result; the next line forwards that result code and
        // intent to the share screen, which then uploads.
        Press.click(options.findViewById(R.id.confirm));
        deliver(share, confirm.requestCode, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        // Reopens the store the stub serves from to check the object on the server side.
        LocalObjectStore store = LocalObjectStore.at(new File(app.getFilesDir(), "store"));
        // The object key is the picked prefix plus the picked file's name, e.g. docs/shared/inbox/
        // + note.txt.
        waitUntil(() -> store.exists(BUCKET, "docs/shared/inbox/note.txt"));
    }

    @Test
    public void uploadOptionsKeepTheOpenStorageClassSheetOnRotation() throws Exception {
        File picked = new File(app.getFilesDir(), "note.txt");
        Files.write(picked.toPath(), "from the share screen".getBytes(StandardCharsets.UTF_8));
        // The confirmation screen is built directly, with only the file URI and a count of one,
        // without the share flow.
        ActivityController<ConfirmDefaultUploadPathActivity> controller = Robolectric.buildActivity(ConfirmDefaultUploadPathActivity.class,
                new Intent().putExtra("fileUri", Uri.fromFile(picked).toString()).putExtra("fileCount", 1)).setup();
        Press.click(controller.get().findViewById(R.id.item_storage_class));
        // Idling lets the storage class sheet's fragment transaction commit, so it exists before
        // the rebuild.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one from saved state, as a rotation
        // does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup runs on the new instance; if the sheet was not restored under its tag, this
        // throws instead of asserting false.
        assertTrue(((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("storageClassOptionsFragment")).getDialog().isShowing());
    }

    /** The upload confirmation on a recent folder of a multi-AZ bucket returns a storage class that bucket takes. */
    @Test
    public void confirmationOnAMultiAzBucketReturnsAMultiAzStorageClass() throws Exception {
        // This bucket is created with true as the last argument, unlike every other bucket in
        // these tests; it is the multi-AZ bucket named in the test's comment.
        LocalObjectStore.at(new File(app.getFilesDir(), "store")).createBucket("maz-1250000000", REGION, "private", true);
        File picked = new File(app.getFilesDir(), "note.txt");
        Files.write(picked.toPath(), "n".getBytes(StandardCharsets.UTF_8));
        // Unlike the JSON "browserEndpoint" answer above, the recent folder is passed here as a
        // BrowserEndpoint object under "browserEndpoint1", pointing at inbox/ in the multi-AZ
        // bucket.
        Intent intent = new Intent(app, ConfirmDefaultUploadPathActivity.class).putExtra("fileUri", Uri.fromFile(picked).toString())
                .putExtra("fileCount", 1).putExtra("uploadFilesSize", "1 B")
                .putExtra("browserEndpoint1", new BrowserEndpoint(REGION, "maz-1250000000", "inbox/"));
        ConfirmDefaultUploadPathActivity options = Robolectric.buildActivity(ConfirmDefaultUploadPathActivity.class, intent).setup().get();
        // Waits until the "loadingDialog" fragment has been removed before confirming.
        waitUntil(() -> options.getSupportFragmentManager().findFragmentByTag("loadingDialog") == null);
        Press.click(options.findViewById(R.id.confirm));
        // Confirming returns the chosen upload settings as a serialized COSObjectDetail under
        // "object_detail"; its storage class must be one that a multi-AZ bucket accepts.
        COSObjectDetail detail = (COSObjectDetail) shadowOf(options).getResultIntent().getSerializableExtra("object_detail");
        assertEquals("MAZ_STANDARD", detail.storageClass);
    }

    @Test
    public void backBeforeTheShareOpensClosesTheScreen() throws Exception {
        // openLink stops with the first share dialog still showing, before any access code is
        // entered.
        BrowserShareActivity share = openLink().get();
        share.onBackPressed();
        assertTrue(share.isFinishing());
    }

    /** Shares docs/shared/ from its share sheet and opens the copied link with its access code, as a user who received it does. */
    private ActivityController<BrowserShareActivity> openShare() throws Exception {
        ActivityController<BrowserShareActivity> controller = openLink();
        BrowserShareActivity share = controller.get();
        // Confirms the first dialog, tagged browserShareDialogTag; the screen then asks for the
        // access code in a dialog tagged extractDialog.
        Press.click(((DialogFragment) share.getSupportFragmentManager().findFragmentByTag("browserShareDialogTag"))
                .getDialog().findViewById(R.id.confirm));
        // The code dialog is added asynchronously, so the test waits for its tag before reading
        // it.
        waitUntil(() -> share.getSupportFragmentManager().findFragmentByTag("extractDialog") != null);
        Dialog codeDialog = ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag("extractDialog")).getDialog();
        ((SimpleInputText) codeDialog.findViewById(R.id.input)).setText(accessCode);
        // openShare returns right after this click; callers wait for the listing themselves.
        Press.click(codeDialog.findViewById(R.id.confirm));
        return controller;
    }

    /** Shares docs/shared/ from its share sheet and opens the copied link, up to the screen's first dialog. */
    private ActivityController<BrowserShareActivity> openLink() throws Exception {
        LocalObjectStore store = LocalObjectStore.at(new File(app.getFilesDir(), "store"));
        File data = store.newStagingFile();
        data.getParentFile().mkdirs();
        // Sixteen bytes of content; later steps check only the object's name.
        Files.write(data.toPath(), new byte[16]);
        store.put(BUCKET, "docs/shared/report.pdf", data, Collections.emptyMap());
        // Opens the docs/ folder page, where the shared folder shows as a row named "shared", and
        // picks Share from that row's menu.
        ResourceActionsFragment list = FolderPages.open(REGION, BUCKET, "docs/");
        FolderPages.menu(list, "shared", R.id.item_share);
        // The share sheet lives in the folder page's fragment manager under "ShareObjectsMain".
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("ShareObjectsMain");
        Press.click(dialog.getView().findViewById(R.id.share_link_icon));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied asynchronously, so the test polls the clipboard until a clip is
        // present.
        waitUntil(clipboard::hasPrimaryClip);
        Matcher copied = Pattern.compile("(\\S+://\\S+) .*: (\\S+)$")
                .matcher(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(copied.find());
        accessCode = copied.group(2);

        // As a scanned code or the link's receiver opens it.
        QRouter.getInstance().build("/browser/share").withString("url", copied.group(1)).navigation();
        // The route starts the share screen from the application context, so its intent is read
        // from the application's shadow.
        ActivityController<BrowserShareActivity> controller = Robolectric.buildActivity(BrowserShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The screen is ready for openShare, or for the back test, once its first dialog has been
        // added.
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("browserShareDialogTag") != null);
        return controller;
    }

    /**
     * onActivityResult is protected, so it is invoked by reflection. The main looper is then
     * idled, so anything the handler posts has run when deliver returns.
     */
    private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(caller, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string.
     * contentEquals compares the characters, so styled CharSequence text also matches.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
