/*
 * Stores upload task records in the `UploadTaskEntity` table through Room and maps each row to and
 * from an UploadItem. Writes go through prepared adapters built once in the constructor. Each
 * write runs inside its own transaction that commits only if the statement completes. Reads bind
 * parameters into a pooled RoomSQLiteQuery, copy every cursor row into a new UploadItem, and then
 * close the cursor and return the query to the pool. loadObjectsLive instead keeps its query for
 * the life of the returned LiveData and reruns it whenever Room reports a change to the table.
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

import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.db.converter.ObjectDetailConverter;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class UploadTaskDaoImpl extends ObjectDao {
    /**
     * Database every adapter, statement and query in this class runs against; it is also the
     * source of the query executor and the invalidation tracker used by loadObjectsLive.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE statement used by insertObject. It is created once
     * per DAO so the compiled statement can be reused across calls.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUploadItem;

    /**
     * Deletes one row matched on startTime and localUri; updateObjectRow is its only caller.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadItem;

    /**
     * Rewrites every column of the row matched on startTime and localUri; updateObject is its only
     * caller.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUploadItem;

    /**
     * Holds the statement that deletes a user's rows in state 4. Despite the field name,
     * deleteByKey is what acquires it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateObject;

    /**
     * Holds the parameterless statement that clears the table for deleteAll.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Converts objectDetail to a JSON string when binding and back when reading. The insert,
     * update and all read paths share this single instance.
     */
    private final ObjectDetailConverter __objectDetailConverter =
            new ObjectDetailConverter();

    public UploadTaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Column order in the SQL must match the bind indexes below: fullPath goes to userId, name
        // to region, parentPath to bucket, path to cosPath, uri to localUri, fileId to versionId,
        // lastUpdate to finish_time, extra to etag, summary to speed, mimeType to errorMessage and
        // encrypted to recoverable.
        this.__insertionAdapterOfUploadItem = new EntityInsertionAdapter<UploadItem>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an insert that hits a uniqueness conflict removes the existing
                // row and writes this one, instead of failing.
                return "INSERT OR REPLACE INTO `UploadTaskEntity`(`userId`,`region`,`bucket`,`cosPath`,`localPath`,`localUri`,`versionId`,`size`,`startTime`,`progress`,`finish_time`,`state`,`etag`,`speed`,`errorMessage`,`recoverable`,`uploadId`,`cosObjectDetail`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UploadItem value) {
                // Each nullable String binds SQL NULL explicitly, because the statement is reused
                // and an index left unbound could keep a value from an earlier call.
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
                // Primitive long and int fields can't be null, so they bind directly; size,
                // startTime, progress, finish_time and state are always stored as numbers.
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
                // SQLite has no boolean type, so encrypted is stored in recoverable as 1 for true
                // and 0 for false; the read paths treat any nonzero value as true.
                final int _tmp;
                _tmp = value.encrypted ? 1 : 0;
                stmt.bindLong(16, _tmp);
                if (value.uploadId == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.uploadId);
                }
                // The converter may return null, for example when there is no object detail, and
                // cosObjectDetail is then stored as NULL.
                final String _tmp_1;
                _tmp_1 = __objectDetailConverter.toJsonString(value.objectDetail);
                if (_tmp_1 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_1);
                }
            }
        };
        // The row is identified only by startTime plus localUri, so these two values must match
        // the stored row exactly for a delete to take effect.
        this.__deletionAdapterOfUploadItem = new EntityDeletionOrUpdateAdapter<UploadItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UploadTaskEntity` WHERE `startTime` = ? AND `localUri` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UploadItem value) {
                // When uri is null the clause becomes localUri = NULL, which is never true in SQL,
                // so no row is deleted.
                stmt.bindLong(1, value.startTime);
                if (value.uri == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.uri);
                }
            }
        };
        // Rewrites all 18 columns of the matching row, using the same field-to-column mapping as
        // the insert adapter. Indexes 19 and 20 carry the WHERE key.
        this.__updateAdapterOfUploadItem = new EntityDeletionOrUpdateAdapter<UploadItem>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw and undo this statement;
                // updateObject's transaction then ends without commit.
                return "UPDATE OR ABORT `UploadTaskEntity` SET `userId` = ?,`region` = ?,`bucket` = ?,`cosPath` = ?,`localPath` = ?,`localUri` = ?,`versionId` = ?,`size` = ?,`startTime` = ?,`progress` = ?,`finish_time` = ?,`state` = ?,`etag` = ?,`speed` = ?,`errorMessage` = ?,`recoverable` = ?,`uploadId` = ?,`cosObjectDetail` = ? WHERE `startTime` = ? AND `localUri` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UploadItem value) {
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
                final int _tmp;
                _tmp = value.encrypted ? 1 : 0;
                stmt.bindLong(16, _tmp);
                if (value.uploadId == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.uploadId);
                }
                final String _tmp_1;
                _tmp_1 = __objectDetailConverter.toJsonString(value.objectDetail);
                if (_tmp_1 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_1);
                }
                // The key is bound from the same startTime and uri that were just written. An
                // update therefore can't move a row to a new key: it only finds the row if the
                // stored key already equals the new values.
                stmt.bindLong(19, value.startTime);
                if (value.uri == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.uri);
                }
            }
        };
        // Removes only rows whose userId equals the bound value and whose state is 4. A null
        // userId matches nothing, because NULL = NULL is not true in SQL.
        this.__preparedStmtOfUpdateObject = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM uploadtaskentity WHERE userId = ? AND state = 4";
                return _query;
            }
        };
        // Takes no parameters, so acquire and release are the only setup deleteAll needs.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM uploadtaskentity";
                return _query;
            }
        };
    }

    /**
     * Returns every row for a user in the given state, in the order SQLite yields them. The list
     * is empty when nothing matches, including when userId is null.
     */
    @Override
    List<UploadItem> queryObjects(String userId, int state) {
        final String _sql = "SELECT * FROM uploadtaskentity WHERE userId = ? AND state = ?";
        // The second argument tells the pooled query how many parameters it holds; it must equal
        // the number of ? marks in the SQL, which is 2 here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, state);
        // This query runs on the calling thread; nothing here moves it to a background thread or
        // waits on a transaction.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. A schema without any of
            // these columns throws IllegalArgumentException here, before any row is read.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfCosPath = _cursor.getColumnIndexOrThrow("cosPath");
            final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("localUri");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("versionId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("etag");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("errorMessage");
            final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("recoverable");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
            final int _cursorIndexOfObjectDetail = _cursor.getColumnIndexOrThrow("cosObjectDetail");
            // Sizing the list from getCount avoids regrowth; a query with no rows yields an empty
            // list, not null.
            final List<UploadItem> _result = new ArrayList<UploadItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpCosPath;
                _tmpCosPath = _cursor.getString(_cursorIndexOfCosPath);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpFileId;
                _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpProgress;
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final boolean _tmpEncrypted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
                // Reverses the 1/0 encoding from the insert binding; for example, a stored 0 reads
                // as false and a stored 1 or 2 reads as true.
                _tmpEncrypted = _tmp != 0;
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final COSObjectDetail _tmpObjectDetail;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfObjectDetail);
                // The converter decides what a NULL or unparseable cosObjectDetail string becomes;
                // this code passes the raw string through unchanged.
                _tmpObjectDetail = __objectDetailConverter.toObjectDetail(_tmp_1);
                // The constructor's argument order differs from the column order. The etag value
                // (extra) comes before versionId (fileId), and errorMessage (mimeType) comes after
                // uploadId, so reordering arguments silently swaps fields.
                final UploadItem _item = new UploadItem(_tmpUserId,_tmpRegion,_tmpBucket,_tmpCosPath,_tmpLocalPath,_tmpUri,_tmpSize,_tmpStartTime,_tmpProgress,_tmpLastUpdate,_tmpState,_tmpExtra,_tmpFileId,_tmpUploadId,_tmpMimeType,_tmpEncrypted,_tmpObjectDetail);
                // The speed column is not among the constructor arguments, so it is copied into
                // summary separately after the item is built.
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empties the whole uploadtaskentity table. If the delete throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back, so the table is left unchanged.
     */
    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Deletes the state-4 rows for this user inside a transaction. Whether any rows matched is not
     * reported, because the affected-row count is discarded.
     */
    @Override
    public void deleteByKey(String userId) {
        // The shared statement is acquired before the transaction begins and released in the
        // finally block, so a later call can reuse the compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateObject.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            // executeUpdateDelete returns the number of rows removed, but that count is not passed
            // back to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateObject.release(_stmt);
        }
    }

    /**
     * Returns the rowid that SQLite assigned to the inserted or replacing row. If the insert
     * throws, the transaction ends without commit and nothing is stored.
     */
    @Override
    long insertObject(UploadItem task) {
        __db.beginTransaction();
        try {
            // Under OR REPLACE, a conflicting row is deleted first, so the returned id belongs to
            // the new row, not the old one.
            long _result = __insertionAdapterOfUploadItem.insertAndReturnId(task);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Despite the name, this runs the deletion adapter and removes the row keyed by item.startTime
     * and item.uri. It returns the number of rows deleted, for example 1 when one row matched and
     * 0 when none did.
     */
    @Override
    public int updateObjectRow(UploadItem item) {
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle binds the item into the delete statement and returns the rows it affected;
            // the running total stays at 0 when the key matches no row.
            _total += __deletionAdapterOfUploadItem.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites the stored row that has the same startTime and localUri as the task. A task with
     * no matching row changes nothing and raises no error.
     */
    @Override
    public void updateObject(UploadItem task) {
        __db.beginTransaction();
        try {
            // The affected-row count from handle is dropped, so callers can't tell an update from
            // a no-op.
            __updateAdapterOfUploadItem.handle(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns LiveData holding all rows for the user. The query is built and bound once here, and
     * then reused on every recompute of the list.
     */
    @Override
    LiveData<List<UploadItem>> loadObjectsLive(String userId) {
        final String _sql = "SELECT * FROM uploadtaskentity WHERE userId = ?";
        // This query is not released in a finally block, because each recompute reuses it; it is
        // released only when the LiveData's backing object is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // ComputableLiveData runs compute on Room's query executor, so the query runs off the
        // calling thread and the result reaches observers through the LiveData.
        return new ComputableLiveData<List<UploadItem>>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<UploadItem> compute() {
                // The observer is created and registered on the first compute only. Registering
                // again on each recompute would add another observer every time and trigger extra
                // invalidations.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("uploadtaskentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate marks the data stale so compute runs again, for example
                            // after any insert, update or delete on the table through this
                            // database.
                            invalidate();
                        }
                    };
                    // The tracker reports changes to uploadtaskentity by table, not by row, so a
                    // write for any user causes this user's list to be re-read.
                    __db.getInvalidationTracker().addObserver(_observer);
                }
                // Every recompute reads the full result again from the shared, already bound
                // query.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
                    final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
                    final int _cursorIndexOfCosPath = _cursor.getColumnIndexOrThrow("cosPath");
                    final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
                    final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("localUri");
                    final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("versionId");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
                    final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
                    final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("finish_time");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("etag");
                    final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("speed");
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("errorMessage");
                    final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("recoverable");
                    final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
                    final int _cursorIndexOfObjectDetail = _cursor.getColumnIndexOrThrow("cosObjectDetail");
                    final List<UploadItem> _result = new ArrayList<UploadItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpBucket;
                        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                        final String _tmpCosPath;
                        _tmpCosPath = _cursor.getString(_cursorIndexOfCosPath);
                        final String _tmpLocalPath;
                        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                        final String _tmpUri;
                        _tmpUri = _cursor.getString(_cursorIndexOfUri);
                        final String _tmpFileId;
                        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        final long _tmpProgress;
                        _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                        final long _tmpLastUpdate;
                        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final String _tmpExtra;
                        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                        final String _tmpMimeType;
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        final boolean _tmpEncrypted;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
                        _tmpEncrypted = _tmp != 0;
                        final String _tmpUploadId;
                        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                        final COSObjectDetail _tmpObjectDetail;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfObjectDetail);
                        _tmpObjectDetail = __objectDetailConverter.toObjectDetail(_tmp_1);
                        final UploadItem _item = new UploadItem(_tmpUserId,_tmpRegion,_tmpBucket,_tmpCosPath,_tmpLocalPath,_tmpUri,_tmpSize,_tmpStartTime,_tmpProgress,_tmpLastUpdate,_tmpState,_tmpExtra,_tmpFileId, _tmpUploadId,_tmpMimeType,_tmpEncrypted,_tmpObjectDetail);
                        _item.summary = _cursor.getString(_cursorIndexOfSummary);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement must stay usable for the next
                    // recompute.
                    _cursor.close();
                }
            }

            // Releasing the statement in finalize ties its return to the pool to garbage
            // collection of this object, not to any observer detaching.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * The parameter named state is matched against the etag column, which holds UploadItem.extra,
     * not the state column. A null argument matches no rows.
     */
    @Override
    public List<UploadItem> listByParent(String state) {
        // etag is compared with =, so only exact string matches are returned; no prefix or pattern
        // matching is done.
        final String _sql = "SELECT * FROM uploadtaskentity WHERE etag = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (state == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, state);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfCosPath = _cursor.getColumnIndexOrThrow("cosPath");
            final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("localUri");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("versionId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("etag");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("errorMessage");
            final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("recoverable");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
            final int _cursorIndexOfObjectDetail = _cursor.getColumnIndexOrThrow("cosObjectDetail");
            final List<UploadItem> _result = new ArrayList<UploadItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpCosPath;
                _tmpCosPath = _cursor.getString(_cursorIndexOfCosPath);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpFileId;
                _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpProgress;
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final boolean _tmpEncrypted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
                _tmpEncrypted = _tmp != 0;
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final COSObjectDetail _tmpObjectDetail;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfObjectDetail);
                _tmpObjectDetail = __objectDetailConverter.toObjectDetail(_tmp_1);
                final UploadItem _item = new UploadItem(_tmpUserId,_tmpRegion,_tmpBucket,_tmpCosPath,_tmpLocalPath,_tmpUri,_tmpSize,_tmpStartTime,_tmpProgress,_tmpLastUpdate,_tmpState,_tmpExtra,_tmpFileId,_tmpUploadId,_tmpMimeType,_tmpEncrypted,_tmpObjectDetail);
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The parameter named state is compared for equality with uploadId, so this returns all rows
     * that share one uploadId. Null returns an empty list.
     */
    @Override
    public List<UploadItem> listByPrefix(String state) {
        // Uses plain equality on uploadId; no LIKE or prefix test is applied despite the method
        // name.
        final String _sql = "SELECT * FROM uploadtaskentity WHERE uploadId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (state == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, state);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfCosPath = _cursor.getColumnIndexOrThrow("cosPath");
            final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("localUri");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("versionId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("etag");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("errorMessage");
            final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("recoverable");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
            final int _cursorIndexOfObjectDetail = _cursor.getColumnIndexOrThrow("cosObjectDetail");
            final List<UploadItem> _result = new ArrayList<UploadItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpCosPath;
                _tmpCosPath = _cursor.getString(_cursorIndexOfCosPath);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpFileId;
                _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpProgress;
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final boolean _tmpEncrypted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
                _tmpEncrypted = _tmp != 0;
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final COSObjectDetail _tmpObjectDetail;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfObjectDetail);
                _tmpObjectDetail = __objectDetailConverter.toObjectDetail(_tmp_1);
                final UploadItem _item = new UploadItem(_tmpUserId,_tmpRegion,_tmpBucket,_tmpCosPath,_tmpLocalPath,_tmpUri,_tmpSize,_tmpStartTime,_tmpProgress,_tmpLastUpdate,_tmpState,_tmpExtra,_tmpFileId,_tmpUploadId,_tmpMimeType,_tmpEncrypted,_tmpObjectDetail);
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a single task by the localPath column and startTime, not by localUri, which is the
     * key the delete and update adapters use.
     */
    @Override
    UploadItem findObject(String localPath, long startTime) {
        // Parameters are bound in SQL order: startTime goes to index 1 and localPath to index 2,
        // which is the reverse of the method's argument order.
        final String _sql = "SELECT * FROM uploadtaskentity WHERE startTime = ? AND localPath = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 2;
        if (localPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, localPath);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfCosPath = _cursor.getColumnIndexOrThrow("cosPath");
            final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("localUri");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("versionId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("etag");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("errorMessage");
            final int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("recoverable");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
            final int _cursorIndexOfObjectDetail = _cursor.getColumnIndexOrThrow("cosObjectDetail");
            final UploadItem _result;
            // Only the first matching row is read. If several rows share this startTime and
            // localPath, the rest are ignored and which one comes first depends on SQLite.
            if(_cursor.moveToFirst()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpCosPath;
                _tmpCosPath = _cursor.getString(_cursorIndexOfCosPath);
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpFileId;
                _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpProgress;
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final boolean _tmpEncrypted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEncrypted);
                _tmpEncrypted = _tmp != 0;
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final COSObjectDetail _tmpObjectDetail;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfObjectDetail);
                _tmpObjectDetail = __objectDetailConverter.toObjectDetail(_tmp_1);
                _result = new UploadItem(_tmpUserId,_tmpRegion,_tmpBucket,_tmpCosPath,_tmpLocalPath,_tmpUri,_tmpSize,_tmpStartTime,_tmpProgress,_tmpLastUpdate,_tmpState,_tmpExtra,_tmpFileId,_tmpUploadId,_tmpMimeType,_tmpEncrypted,_tmpObjectDetail);
                _result.summary = _cursor.getString(_cursorIndexOfSummary);
            } else {
                // Null is the not-found result; callers must check for it before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
