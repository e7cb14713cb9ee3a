/*
 * Walks the full chain of screens that adds a read grant for a sub-account on one object: the
 * folder list, the object detail page, the ACL editor, the user page and the user picker.
 * Robolectric does not launch screens started for result, so each screen is built from the intent
 * the previous screen recorded. Finished results are handed back with deliver, in reverse order:
 * picker to user page, then user page to editor. The final wait polls the object's head in the
 * store until the new grant appears. Setup starts the server on a store directory, registers the
 * sub-account and seeds one object.
 */
package com.qcloud.cos.browse.resource;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.actions.FolderPages;
import com.qcloud.cos.browse.resource.actions.ResourceActionsFragment;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The object's ACL page adds a sub-account grant through the permission editor, user page and user picker; the store holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class AclEditorTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";
    private static final String SUB_UIN = "100000000011";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        // The store root is published through ROOT_PROPERTY before the server starts, and the same
        // directory is passed to the server and to LocalObjectStore.at.
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap("AKIDacl", "acl-secret"));
        // The sub-account is registered with the server under SUB_UIN with the name "editor", and
        // the picker later waits for this uin.
        LocalCloudServer.current().addUser(SUB_UIN, "editor");
        store = LocalObjectStore.at(root);
        store.createBucket(BUCKET, REGION, "private", false);
        File data = store.newStagingFile();
        data.getParentFile().mkdirs();
        // The object's content is eight zero bytes; only the object's ACL matters to this test.
        Files.write(data.toPath(), new byte[8]);
        store.put(BUCKET, "docs/report.pdf", data, Collections.emptyMap());
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDacl", "acl-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void grantAddedForASubAccountIsStored() throws Exception {
        // Opens the "docs/" folder page and chooses the info action from the menu of the
        // report.pdf row, which starts the detail screen.
        ResourceActionsFragment folder = FolderPages.open(REGION, BUCKET, "docs/");
        FolderPages.menu(folder, "report.pdf", R.id.item_info);
        ObjectDetailActivity detail = Robolectric.buildActivity(ObjectDetailActivity.class,
                shadowOf(folder.getActivity()).getNextStartedActivity()).setup().get();
        Press.click(detail.findViewById(R.id.objectFileTab));
        TextView grantCount = detail.findViewById(R.id.userPermissionCount);
        // Waits until the permission count has text, which shows the object's ACL has loaded
        // before editing starts.
        waitUntil(() -> grantCount.getText().length() > 0);

        Press.click(detail.findViewById(R.id.customAuthority));
        // Each recorded start for result also keeps its request code, and deliver passes that code
        // back to the screen that started it.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, edit.intent).setup().get();
        Press.click(editor.findViewById(R.id.addUser));
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        FragmentContainerActivity user = Robolectric.buildActivity(FragmentContainerActivity.class, add.intent).setup().get();

        Press.click(user.findViewById(ViewIds.resIdLowerT));
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        FragmentContainerActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, pick.intent).setup().get();
        Press.click(picker.findViewById(ViewIds.resIdG2));
        TextView account = picker.findViewById(ViewIds.resIdLowerI0);
        // Waits until the account field shows SUB_UIN before confirming, so the picker's result
        // carries the registered sub-account.
        waitUntil(() -> SUB_UIN.equals(account.getText().toString()));
        Press.click(picker.findViewById(ViewIds.resIdI2));
        // The picker's result must reach the user page before the permission is chosen there.
        deliver(user, pick, picker);

        Press.click(user.findViewById(ViewIds.resIdLowerU));
        shadowOf(Looper.getMainLooper()).idle();
        // The permission chooser is a dialog fragment tagged "choosePermission"; read is selected
        // and confirmed.
        DialogFragment permissions = (DialogFragment) user.getSupportFragmentManager().findFragmentByTag("choosePermission");
        Press.click(permissions.getView().findViewById(R.id.permissionRead));
        Press.click(permissions.getView().findViewById(R.id.confirm));
        Press.click(user.findViewById(ViewIds.resIdI2));
        // Handing the user page's result to the editor is the last step, after which the test only
        // waits for the store to hold the grant.
        deliver(editor, add, user);

        waitUntil(() -> {
            for (LocalObjectStore.Grant grant : store.head(BUCKET, "docs/report.pdf", null).grants) {
                // A matching grant has an id ending in "uin/" followed by SUB_UIN and the
                // permission READ; a grant without an id is skipped.
                if (grant.id != null && grant.id.endsWith("uin/" + SUB_UIN) && "READ".equals(grant.permission)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Hands a finished screen's result to the screen that started it, under the request code it was started with. */
    private static void deliver(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // onActivityResult is protected on Activity, so it is called by reflection with the
        // request code from the start record and the finished screen's result code and intent.
        ReflectionHelpers.callInstanceMethod(caller, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, started.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
    }
}
