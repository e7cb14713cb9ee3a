/*
 * Drives the bucket functions list inside FragmentContainerActivity against a local stub server
 * and checks that its toggles reach the object store. setUp starts the stub cloud with a key pair,
 * creates one private bucket and signs in with that same pair, so the page's requests are
 * accepted; stopServer shuts the server down after each test. The test opens RequestListFragment
 * through the container's extras and waits until two rows are bound. It then turns each function
 * on, which needs a confirmation dialog, and off, which does not, polling the store's bucket
 * record after each click. The helpers read row views through the shared list field, so they only
 * work after the test has assigned it.
 */
package com.qcloud.cos.browse.resource.browser;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;


import app.login.di.LoginComponentHolder;
import cos.stub.server.LocalCloudServer;

/** The bucket functions page switches versioning and document preview on and off in the store. */
@RunWith(RobolectricTestRunner.class)
public class BucketFunctionsTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "media-1250000000";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalObjectStore store;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The store starts with no buckets, so the bucket must be created before the page loads
        // its list, and loginWithKey below must use the same key pair the server was started with.
        store = Cloud.start(app, "AKIDfn", "fn-secret");
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDfn", "fn-secret");
    }

    @After
    public void stopServer() {
        LocalCloudServer.stop();
    }

    @Test
    public void switchesVersioningAndDocumentPreview() throws Exception {
        Bundle args = new Bundle();
        args.putString("region", REGION);
        args.putString("bucket", BUCKET);
        // request_function is passed as an explicit null; row 0 drives versioning and row 1 drives
        // document preview, as the store checks after each click show.
        args.putString("request_function", null);
        Intent intent = new Intent(app, FragmentContainerActivity.class)
                .putExtra("initData", "")
                .putExtra("fragmentClass", RequestListFragment.class.getName())
                .putExtra("arguments", args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // Both rows must be bound before any click, because click and status read the view holder
        // and would get null for a row that is not bound yet.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);

        // Turning a function on goes through a confirmation dialog, while turning it off in the
        // following click does not. Versioning moves from Enabled to Suspended rather than back to
        // an unset state.
        clickAndConfirm(0);
        waitUntil(() -> "Enabled".equals(store.bucket(BUCKET).versioning));
        click(0);
        waitUntil(() -> "Suspended".equals(store.bucket(BUCKET).versioning));

        clickAndConfirm(1);
        waitUntil(() -> store.bucket(BUCKET).docPreview);
        click(1);
        waitUntil(() -> !store.bucket(BUCKET).docPreview);
        // The status text is read from row 1 after the last change, so it shows the closed label
        // once preview is off.
        assertEquals(activity.getString(R.string.status_closed), status(1));
    }

    private String status(int row) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_status)).getText().toString();
    }

    private void click(int row) {
        Press.click(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the row's action button, then the positive button of the newest dialog; each press
     * is followed by draining the main looper so the dialog and the request it starts are handled
     * before the next step.
     */
    private void clickAndConfirm(int row) {
        click(row);
        Press.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
