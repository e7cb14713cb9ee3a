/*
 * Opens the common database through the app's DatabaseModule before each test and checks two of
 * its DAOs. Red-dot records are stored and read back by their path, and search history comes back
 * ordered newest first. Writes and direct reads go through onDisk, while the query that returns an
 * observable-style result is resolved with await.
 */
package com.qcloud.cos.base.ui;

import static com.qcloud.cos.testing.DbTestSupport.await;
import static com.qcloud.cos.testing.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;

import com.qcloud.cos.base.ui.di.DatabaseModule;
import com.qcloud.cos.base.ui.model.RedDotType;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;
import com.qcloud.cos.base.ui.recent.RecentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** common_database.db opened by the app's DatabaseModule: red dots and search history. */
@RunWith(RobolectricTestRunner.class)
public class CommonDbTest {

    private CommonDb db;

    @Before
    public void open() {
        // A new DatabaseModule is asked for the database before every test, so each test starts
        // from whatever the provider returns at that point.
        db = new DatabaseModule().provideDatabase();
    }

    @Test
    public void redDotIsStoredByPath() throws Exception {
        RedPointInfo stored = onDisk(() -> {
            // One record is passed to updateAll with both trailing arguments null; it is read back
            // in the same onDisk block by the path "/me/setting", and its type and the number 3
            // are checked.
            db.redPointInfoDao().updateAll(Collections.singletonList(new RedPointInfo("/me/setting", RedDotType.RED_NUMBER, 3, 10L)), null, null);
            return db.redPointInfoDao().getByPath("/me/setting");
        });
        assertEquals(RedDotType.RED_NUMBER, stored.type);
        assertEquals(3, stored.number);
    }

    @Test
    public void searchHistoryIsListedNewestFirst() throws Exception {
        // The timestamps are set by hand to 1 and 2, and the older row is inserted first, so
        // "videos" can only come first if the query orders by timestamp rather than by insertion.
        RecentItem older = new RecentItem("bucket", "photos");
        older.timestamp = 1L;
        RecentItem newer = new RecentItem("bucket", "videos");
        newer.timestamp = 2L;
        onDisk(() -> {
            db.searchDao().insert(older);
            db.searchDao().insert(newer);
            return null;
        });
        // The limit of 10 is above the two rows inserted, so both must be returned.
        List<RecentItem> recent = await(db.searchDao().queryRecent("bucket", 10));
        assertEquals(2, recent.size());
        assertEquals("videos", recent.get(0).detail);
    }
}
