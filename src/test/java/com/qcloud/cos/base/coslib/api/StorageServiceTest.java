package com.qcloud.cos.base.coslib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.api.result.RenameObjectResult;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.Tagging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;

/**
 * Both storage front ends, reached through ComponentHolder as the screens reach them, against the
 * stand-in object store with data each test creates.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private Context app;
    private LocalObjectStore store;
    private ApiService apiService;
    private COSApi cosApi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        System.setProperty(CosXmlBaseService.KEYS_PROPERTY, "AKIDgood:good-secret");
        store = LocalObjectStore.at(root);
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDgood", "good-secret");
        // Services made in an earlier test of this class read that test's store.
        ComponentHolder.getInstance().getServiceFactory().clear();
        apiService = ComponentHolder.getInstance().getApiService();
        cosApi = ComponentHolder.getInstance().getCosApi();
    }

    @Test
    public void listsAFolderWithPrefixAndDelimiter() throws Exception {
        put("photos/a.jpg", "a");
        put("photos/2024/b.jpg", "b");
        put("notes.txt", "n");

        CommonPrefix listing = value(cosApi.listObjects(REGION, BUCKET, "photos/", "", "/"));
        List<String> paths = new ArrayList<>();
        for (CosObject item : listing.items) {
            paths.add(item.path);
        }
        Collections.sort(paths);
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("2024/"));
        assertTrue(paths.get(1).endsWith("a.jpg"));
    }

    @Test
    public void uploadsAndDownloads() throws Exception {
        File source = write(new File(app.getFilesDir(), "up.txt"), "uploaded text");
        UploadItem upload = await(apiService.uploadObject(REGION, BUCKET, "in/up.txt", source.getAbsolutePath(), "text/plain"),
                item -> item.state == 4 || item.state == 2);
        assertEquals(4, upload.state);
        assertTrue(store.exists(BUCKET, "in/up.txt"));

        File target = new File(app.getFilesDir(), "down/up.txt");
        DownloadItem download = await(apiService.downloadObject(REGION, BUCKET, "in/up.txt", target.getAbsolutePath(), "text/plain", null),
                item -> item.state == 4 || item.state == 2);
        assertEquals(4, download.state);
        assertEquals("uploaded text", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void copiesRenamesAndDeletes() throws Exception {
        put("src/one.txt", "one");
        assertTrue(value(cosApi.copyObject(REGION, BUCKET, "src/one.txt", null, REGION, BUCKET, "dst/one.txt", null)));
        assertTrue(store.exists(BUCKET, "dst/one.txt"));

        RenameObjectResult renamed = await(apiService.renameObject(REGION, BUCKET, "dst/", "one.txt", "two.txt", false), r -> true);
        assertTrue(renamed.error, renamed.success);
        assertTrue(store.exists(BUCKET, "dst/two.txt"));
        assertFalse(store.exists(BUCKET, "dst/one.txt"));

        BatchOperationResult deleted = await(cosApi.deleteObjects(REGION, BUCKET, new String[]{"src/one.txt", "dst/two.txt"}, null),
                r -> r.status == BatchOperationResult.COMPLETE || r.status == BatchOperationResult.FAILED);
        assertEquals(BatchOperationResult.COMPLETE, deleted.status);
        assertEquals(2, deleted.successUris.size());
        assertFalse(store.exists(BUCKET, "src/one.txt"));
    }

    @Test
    public void oldFrontEndCopiesAndDeletesFolders() throws Exception {
        put("a/x.txt", "x");
        put("a/sub/y.txt", "y");
        BatchOperationResult copied = await(apiService.copyObjects(REGION, BUCKET, "a/", new String[]{"x.txt"}, REGION, BUCKET, "b/", null, false),
                r -> r.status == BatchOperationResult.COMPLETE);
        assertEquals(1, copied.successUris.size());
        assertTrue(store.exists(BUCKET, "b/x.txt"));

        BatchOperationResult deleted = await(apiService.deleteObjects(REGION, BUCKET, "a/"),
                r -> r.status == BatchOperationResult.COMPLETE || r.status == BatchOperationResult.FAILED);
        assertEquals(BatchOperationResult.COMPLETE, deleted.status);
        assertFalse(store.exists(BUCKET, "a/sub/y.txt"));
        assertFalse(store.exists(BUCKET, "a/x.txt"));
    }

    @Test
    public void readsAndWritesAclAndTags() throws Exception {
        put("acl.txt", "acl");
        assertNull(value(cosApi.getObjectPermission(REGION, BUCKET, "acl.txt")));
        assertTrue(value(apiService.putObjectAcl(REGION, BUCKET, "acl.txt", com.tencent.cos.xml.common.COSACL.PUBLIC_READ,
                null, null, null, null, null)));
        AccessControlPolicy policy = value(cosApi.getObjectPermission(REGION, BUCKET, "acl.txt"));
        boolean publicRead = false;
        for (AccessControlPolicy.Grant grant : policy.accessControlList.grants) {
            publicRead |= grant.grantee.uri != null && grant.grantee.uri.contains("AllUsers") && "READ".equals(grant.permission);
        }
        assertTrue(publicRead);
        COSPermissions permissions = value(apiService.objectPermission(REGION, BUCKET, "acl.txt"));
        assertNotNull(permissions);

        Tagging tagging = new Tagging();
        tagging.tagSet.tag.add(new Tagging.Tag("team", "blue"));
        assertTrue(value(cosApi.putObjectTagging(REGION, BUCKET, "acl.txt", tagging)));
        Tagging read = value(cosApi.getObjectTagging(REGION, BUCKET, "acl.txt"));
        assertEquals("team", read.tagSet.tag.get(0).key);
        assertEquals("blue", read.tagSet.tag.get(0).value);
    }

    @Test
    public void listsVersions() throws Exception {
        LocalObjectStore.BucketRecord record = store.bucket(BUCKET);
        record.versioning = "Enabled";
        store.saveBucket(record);
        put("v.txt", "first");
        put("v.txt", "second");
        VersionListing listing = value(cosApi.listObjectsVersioning(REGION, BUCKET, "", null, null, "/"));
        int versions = 0;
        for (ListEntry entry : listing.entries) {
            if (entry.key.endsWith("v.txt")) {
                versions++;
            }
        }
        assertEquals(2, versions);
    }

    @Test
    public void wrongKeyGivesTheAppsErrorNotACrash() throws Exception {
        put("k.txt", "k");
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDgood", "wrong-secret");
        ComponentHolder.getInstance().getServiceFactory().clear();
        ValueFactory<CommonPrefix> result = await(cosApi.listObjects(REGION, BUCKET, "", "", "/"), v -> true);
        assertTrue(result instanceof StringValue);
        assertFalse(((StringValue) result).getValue().isEmpty());
        assertNull(result instanceof Wrapper ? ((Wrapper<CommonPrefix>) result).getValue() : null);
    }

    private void put(String key, String content) throws Exception {
        store.put(BUCKET, key, write(store.newStagingFile(), content), Collections.emptyMap());
    }

    private static File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(LiveData<? extends ValueFactory<T>> liveData) throws Exception {
        ValueFactory<T> result = await(liveData, v -> true);
        if (result instanceof StringValue) {
            throw new AssertionError("error: " + ((StringValue) result).getValue());
        }
        return ((Wrapper<T>) result).getValue();
    }

    private static <T> T await(LiveData<T> liveData, Predicate<T> done) throws Exception {
        AtomicReference<T> last = new AtomicReference<>();
        liveData.observeForever(last::set);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = last.get();
            if (value != null && done.test(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result, last: " + last.get());
    }
}
