/*
 * Sets up a local object store that accepts one key pair, logs in with that key id but a wrong
 * secret, and then lists a bucket through the CosApi the screens use. The listing's LiveData must
 * deliver a StringValue carrying a non-empty message instead of failing. The test waits for that
 * value with Wait.waitUntil.
 */
package com.qcloud.cos.base.coslib.api;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;

/**
 * The storage front end, reached through ComponentHolder as the screens reach it, answers a refused
 * key with the app's error text. (Its jobs are tested through the screens that use them.)
 */
@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    @Test
    public void wrongKeyGivesTheAppsErrorNotACrash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "store");
        // These properties point the object store at the folder and register the only accepted
        // id:secret pair, which the login below deliberately mismatches.
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        System.setProperty(CosXmlBaseService.KEYS_PROPERTY, "AKIDgood:good-secret");
        // The bucket must exist, so the listing is refused for its signature alone.
        LocalObjectStore.at(root).createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDgood", "wrong-secret");
        ComponentHolder.getInstance().getServiceFactory().clear();

        LiveData<ValueFactory<CommonPrefix>> listing = ComponentHolder.getInstance().getCosApi().listObjects(REGION, BUCKET, "", "", "/");
        AtomicReference<ValueFactory<CommonPrefix>> result = new AtomicReference<>();
        // observeForever keeps the LiveData active without a lifecycle owner, and result holds the
        // value it delivered.
        listing.observeForever(result::set);
        waitUntil(() -> result.get() != null);
        // If the value has another type, its string becomes the failure message.
        assertTrue(String.valueOf(result.get()), result.get() instanceof StringValue);
        assertFalse(((StringValue<CommonPrefix>) result.get()).getValue().isEmpty());
    }
}
