/*
 * Opens cos-client.db through the app's DatabaseModule before each test and round-trips three
 * kinds of rows. These are an upload record listed by user and a number, a download record saved
 * twice and then found and deleted, and a cached listing page read back through
 * AsyncTaskRepository. Database work runs inside DbTestSupport.onDisk, and the repository's result
 * is collected with DbTestSupport.await.
 */
package com.qcloud.cos.base.coslib.db;

import static com.qcloud.cos.testing.DbTestSupport.await;
import static com.qcloud.cos.testing.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import app.di.DatabaseModule;

/** cos-client.db opened by the app's DatabaseModule: transfer records and the listing cache. */
@RunWith(RobolectricTestRunner.class)
public class COSBrowserDatabaseTest {

    private COSBrowserDatabase db;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        db = new DatabaseModule().provideDatabase(context);
    }

    @Test
    public void uploadRecordIsStoredAndListedByUserAndState() throws Exception {
        // The int 1 matches the second argument of listByKind below. Path, upload-id and progress
        // 5 are the values checked after the read.
        UploadItem item = new UploadItem("user", "ap-guangzhou", "bucket-1250000000", "dir/a.jpg", "/sdcard/a.jpg",
                "content://media/1", 10L, 100L, 5L, 0L, 1, "etag", null, "upload-id", null, false, null);
        List<UploadItem> stored = onDisk(() -> {
            db.getBucketDao().upsertObject(item);
            return db.getBucketDao().listByKind("user", 1);
        });
        assertEquals(1, stored.size());
        assertEquals("dir/a.jpg", stored.get(0).path);
        assertEquals("upload-id", stored.get(0).uploadId);
        assertEquals(5L, stored.get(0).progress);
    }

    @Test
    public void downloadRecordIsSavedUpdatedAndRemoved() throws Exception {
        DownloadItem item = new DownloadItem("user", "ap-guangzhou", "bucket-1250000000", "dir/b.txt", "/sdcard/b.txt",
                "", 20L, 200L, 0L, 0L, 1, "etag-b", null, null, false);
        List<DownloadItem> saved = onDisk(() -> {
            // The same object is saved again after progress becomes 20 and state becomes 4. The
            // lookup by state 4 must find exactly one row, so the second save updated the row
            // instead of adding one.
            db.getTaskDao().saveRecord(item);
            item.progress = 20L;
            item.state = 4;
            db.getTaskDao().saveRecord(item);
            return db.getTaskDao().findRecords("user", 4);
        });
        assertEquals(1, saved.size());
        assertEquals(20L, saved.get(0).progress);
        assertEquals("/sdcard/b.txt", saved.get(0).localPath);
        // The lookup by etag also sees a single row, which confirms that no duplicate was left
        // from the first save.
        assertEquals(1, (int) onDisk(() -> db.getTaskDao().findRecordList("etag-b").size()));
        assertTrue(onDisk(() -> {
            // Deleting the same object must leave nothing under user and state 4.
            db.getTaskDao().deleteRecord(item);
            return db.getTaskDao().findRecords("user", 4);
        }).isEmpty());
    }

    @Test
    public void listingCacheIsReadBackUnderTheIdItWasWritten() throws Exception {
        // The page is saved with its one item in a single call to saveTaskGroup.
        CommonPrefix page = CommonPrefix.create("ap-guangzhou", "bucket-1250000000", "dir/", "/", "next", true);
        page.items = Collections.singletonList(
                new CosObject("user", "bucket-1250000000", "dir/c.png", "etag-c", 30L, null, null, page.url));
        onDisk(() -> {
            db.transferDao().saveTaskGroup(page, true);
            return null;
        });
        // The lookup passes the bucket before the region, the reverse of CommonPrefix.create's
        // order, with the same prefix and delimiter.
        CommonPrefix cached = await(new AsyncTaskRepository(db.transferDao())
                .loadObjectListing("bucket-1250000000", "ap-guangzhou", "dir/", "/"));
        // The marker "next" and the single item show that both the page and its items were cached.
        assertEquals("next", cached.marker);
        assertEquals(1, cached.items.size());
        assertEquals("dir/c.png", cached.items.get(0).path);
    }
}
