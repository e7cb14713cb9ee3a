/*
 * Room-style data access for download tasks. Three entity adapters (insert-or-replace, delete,
 * update) and two shared delete statements are built once in the constructor and reused. Every
 * write runs inside a transaction that commits only if setTransactionSuccessful ran before
 * endTransaction, so an exception rolls it back. Reads bind parameters into pooled RoomSQLiteQuery
 * objects, turn each row through __entityCursorConverter and release the query in finally.
 * observeRecordsByKey returns LiveData that is recomputed whenever the downloadtaskentity table is
 * invalidated. DownloadItem fields live in columns with different names, so the bind methods, the
 * queries and the converter must change together.
 */
package com.qcloud.cos.base.coslib.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes download tasks in the downloadtaskentity table, with the same positional
 * field-to-column mapping as UploadTaskDaoImpl.
 */
public final class DownloadTaskDao extends RecordDao {
    /**
     * Every adapter, statement and query runs against this database and its transactions.
     */
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE: a row that clashes with an existing one on a key or unique constraint
     * replaces it instead of failing.
     */
    private final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;

    private final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;

    private final EntityDeletionOrUpdateAdapter<DownloadItem> __updateAdapterOfDownloadItem;

    /**
     * Shared statements are acquired and released around each use, so the compiled SQL is reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteRecords;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public DownloadTaskDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {
            @Override
            public String createQuery() {
                // Sixteen placeholders plus a literal 0, so every insert, including one that
                // replaces a row, writes isInsertMediaStore as 0.
                return "INSERT OR REPLACE INTO `DownloadTaskEntity`(`userId`,`region`,`bucket`,`cosPath`,`localPath`,`localUri`,`versionId`,`size`,`startTime`,`progress`,`finish_time`,`state`,`etag`,`speed`,`errorMessage`,`recoverable`,`isInsertMediaStore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // Field-to-column mapping: fullPath goes to userId, name to region, parentPath to
                // bucket, path to cosPath, localPath to localPath, uri to localUri and fileId to
                // versionId; a null string is bound as SQL NULL.
                if (value.fullPath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.fullPath);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.parentPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.parentPath);
                }
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                if (value.localPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.localPath);
                }
                if (value.uri == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.uri);
                }
                if (value.fileId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fileId);
                }
                // size, startTime and progress keep their names; lastUpdate is stored in
                // finish_time and state as its int.
                stmt.bindLong(8, value.size);
                stmt.bindLong(9, value.startTime);
                stmt.bindLong(10, value.progress);
                stmt.bindLong(11, value.lastUpdate);
                stmt.bindLong(12, value.state);
                // extra is stored in etag, summary in speed and mimeType in errorMessage.
                if (value.extra == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.extra);
                }
                if (value.summary == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.summary);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.mimeType);
                }
                // encrypted is stored in recoverable as 1 or 0.
                stmt.bindLong(16, value.encrypted ? 1 : 0);
            }
        };
        this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
            @Override
            public String createQuery() {
                // A row is identified by startTime together with cosPath, so two tasks for the
                // same path differ by start time.
                return "DELETE FROM `DownloadTaskEntity` WHERE `startTime` = ? AND `cosPath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                stmt.bindLong(1, value.startTime);
                // A null path binds NULL, and "cosPath = NULL" is never true in SQL, so such an
                // item deletes nothing.
                if (value.path == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.path);
                }
            }
        };
        this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
            @Override
            public String createQuery() {
                // Unlike the insert, this leaves isInsertMediaStore untouched; OR ABORT stops the
                // statement and keeps the row if a constraint fails.
                return "UPDATE OR ABORT `DownloadTaskEntity` SET `userId` = ?,`region` = ?,`bucket` = ?,`cosPath` = ?,`localPath` = ?,`localUri` = ?,`versionId` = ?,`size` = ?,`startTime` = ?,`progress` = ?,`finish_time` = ?,`state` = ?,`etag` = ?,`speed` = ?,`errorMessage` = ?,`recoverable` = ? WHERE `startTime` = ? AND `cosPath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                if (value.fullPath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.fullPath);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.parentPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.parentPath);
                }
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                if (value.localPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.localPath);
                }
                if (value.uri == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.uri);
                }
                if (value.fileId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fileId);
                }
                stmt.bindLong(8, value.size);
                stmt.bindLong(9, value.startTime);
                stmt.bindLong(10, value.progress);
                stmt.bindLong(11, value.lastUpdate);
                stmt.bindLong(12, value.state);
                if (value.extra == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.extra);
                }
                if (value.summary == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.summary);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.mimeType);
                }
                stmt.bindLong(16, value.encrypted ? 1 : 0);
                // The WHERE values come from the same item, so the row is found only if startTime
                // and path still match what was stored; otherwise nothing is updated.
                stmt.bindLong(17, value.startTime);
                if (value.path == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.path);
                }
            }
        };
        this.__preparedStmtOfDeleteRecords = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes only this user's rows whose state is 4; rows in any other state stay.
                return "DELETE FROM downloadtaskentity WHERE userId = ? AND state = 4";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM downloadtaskentity";
            }
        };
    }

    @Override
    long insertRecord(DownloadItem item) {
        __db.beginTransaction();
        try {
            // Returns the row id Room reports for the inserted or replacing row.
            long _result = __insertionAdapterOfDownloadItem.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void updateRecordRow(DownloadItem item) {
        __db.beginTransaction();
        try {
            // The count of updated rows is ignored, so an update that matches nothing passes
            // silently.
            __updateAdapterOfDownloadItem.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteRecord(DownloadItem item) {
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __deletionAdapterOfDownloadItem.handle(item);
            __db.setTransactionSuccessful();
            // 1 when the row was found, 0 when nothing matched.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteRecords(String userId) {
        // The statement is acquired before the transaction and released after it ends, inside
        // finally, so it goes back to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecords.acquire();
        __db.beginTransaction();
        try {
            // A null userId binds NULL, which no "userId = ?" comparison matches, so nothing is
            // deleted.
            if (userId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteRecords.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Same acquire and release order as deleteRecords, with no parameters to bind.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    List<DownloadItem> queryRecords(String userId, int state) {
        // No ORDER BY, so the rows come back in whatever order SQLite returns them; an empty list
        // when none match.
        final String _sql = "SELECT * FROM downloadtaskentity WHERE userId = ? AND state = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        _statement.bindLong(2, state);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The list is sized from the cursor count to avoid regrowing.
            final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter(_cursor));
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to RoomSQLiteQuery's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DownloadItem> findRecordList(String etag) {
        // The etag column holds DownloadItem.extra, per the insert mapping.
        final String _sql = "SELECT * FROM downloadtaskentity WHERE etag = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (etag == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, etag);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    DownloadItem findRecord(String fullPath, String parentPath, String path, String url, long startTime) {
        // The four strings filter, in order, userId, bucket, cosPath and etag, matching how insert
        // stores fullPath, parentPath, path and extra; the region column is not part of the
        // filter.
        final String _sql = "SELECT * FROM downloadtaskentity WHERE userId = ? AND bucket = ? AND cosPath = ? AND etag = ? AND startTime = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        if (fullPath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, fullPath);
        }
        if (parentPath == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, parentPath);
        }
        if (path == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, path);
        }
        if (url == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, url);
        }
        _statement.bindLong(5, startTime);
        final Cursor _cursor = __db.query(_statement);
        try {
            final DownloadItem _result;
            // Only the first matching row is converted; null when none match.
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    LiveData<List<DownloadItem>> observeRecordsByKey(String userId) {
        final String _sql = "SELECT * FROM downloadtaskentity WHERE userId = ?";
        // The query is acquired once and reused by every recompute, so it is released in finalize,
        // not after each read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        return new ComputableLiveData<List<DownloadItem>>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<DownloadItem> compute() {
                // The observer is added on the first compute only, and it watches the whole table,
                // so a change to any user's rows triggers a recompute.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("downloadtaskentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the data stale so ComputableLiveData runs compute again on the
                            // query executor.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter(_cursor));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays bound for the next
                    // recompute.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query when this LiveData source is garbage-collected.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Columns are found by name through getColumnIndexOrThrow, so a missing column throws instead
     * of reading a wrong index. Values go to the constructor in the order shown, with etag read
     * before versionId and recoverable turned into a boolean by testing for nonzero.
     */
    private DownloadItem __entityCursorConverter(Cursor _cursor) {
        final DownloadItem _item = new DownloadItem(_cursor.getString(_cursor.getColumnIndexOrThrow("userId")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("region")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("bucket")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("cosPath")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("localPath")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("localUri")),
                _cursor.getLong(_cursor.getColumnIndexOrThrow("size")),
                _cursor.getLong(_cursor.getColumnIndexOrThrow("startTime")),
                _cursor.getLong(_cursor.getColumnIndexOrThrow("progress")),
                _cursor.getLong(_cursor.getColumnIndexOrThrow("finish_time")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("state")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("etag")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("versionId")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("errorMessage")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("recoverable")) != 0);
        // speed is assigned after construction, into summary, mirroring how insert stores summary
        // in that column.
        _item.summary = _cursor.getString(_cursor.getColumnIndexOrThrow("speed"));
        return _item;
    }
}
