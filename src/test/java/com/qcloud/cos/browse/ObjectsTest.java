package com.qcloud.cos.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.browse.resource.explorer.listing.FolderPickerViewModel;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.LocalObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.login.di.LoginComponentHolder;

/** The folder picker's model lists only sub-folders, on data put into the stand-in store (folder listing: FolderPageTest). */
@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";
    private LocalObjectStore store;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        System.setProperty(CosXmlBaseService.KEYS_PROPERTY, "AKIDgood:good-secret");
        store = LocalObjectStore.at(root);
        store.createBucket(BUCKET, REGION, "private", false);
        LoginComponentHolder.get().getLoginManager().loginWithKey("AKIDgood", "good-secret");
    }

    @Test
    public void pickerListsSubFoldersAndReturnsItsFolder() throws Exception {
        put("pick/x.txt");
        put("pick/inner/y.txt");
        FolderPickerViewModel model = new FolderPickerViewModel();
        model.initBucketPath(REGION, BUCKET, "pick/", "", "", "", false);
        model.initRepository();
        List<String> labels = labels(await(model.getItems(), r -> r.status == ListResult.ListStatus.SUCCESS && r.items != null && !r.items.isEmpty()));
        assertEquals("[inner]", labels.toString());
        assertEquals(REGION, model.getSelectedObject().region);
        assertEquals(BUCKET, model.getSelectedObject().bucket);
        assertEquals("pick/", model.getSelectedObject().prefix);
    }

    private static List<String> labels(ListResult<PathItem> result) {
        List<String> labels = new ArrayList<>();
        for (PathItem item : result.items) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    private void put(String key) throws Exception {
        File file = store.newStagingFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(key.getBytes(StandardCharsets.UTF_8));
        }
        store.put(BUCKET, key, file, Collections.emptyMap());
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
