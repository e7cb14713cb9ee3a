/*
 * Implements PathAndBucketDao on a RoomDatabase, storing PathResource rows in the PathEntity table
 * and CosResource rows in the BucketEntity table. Each write runs an insertion adapter, a deletion
 * adapter or a compiled DELETE in its own transaction. replacePaths and replaceBuckets put an
 * outer transaction around the inherited delete-then-insert so that both steps commit together.
 * getOldClientPaths reads once on the calling thread, while observeBuckets and observePaths return
 * LiveData that is recomputed on the query executor after each change reported for their table. On
 * insert, appId, endpoint, ownerId and path are written to createTime, type, userId and prefix,
 * and the readers pass those columns back through the constructors.
 */
package com.qcloud.cos.base.coslib.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PathAndBucketDaoImpl extends PathAndBucketDao {
    /**
     * Database shared by every adapter and statement here; its transactions, query executor and
     * invalidation tracker are used below.
     */
    private final RoomDatabase __db;

    /**
     * Reused by insertPath and insertPaths, and reached from replacePaths through insertPaths.
     */
    private final EntityInsertionAdapter<PathResource> __insertionAdapterOfPathEntity;

    /**
     * Reused by insertBucket and insertBuckets, and reached from replaceBuckets through
     * insertBuckets.
     */
    private final EntityInsertionAdapter<CosResource> __insertionAdapterOfBucketEntity;

    /**
     * Used only by deletePath, which matches rows on the bucket and prefix bound in its bind().
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPathEntity;

    /**
     * Compiled once and shared across calls of deleteBucketsByUserId; acquire() hands out the
     * statement and release() returns it for the next call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBucketsByUserId;

    private final SharedSQLiteStatement __preparedStmtOfDeletePathsByUserId;

    public PathAndBucketDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The bind order in bind() must match the six columns listed in the INSERT, with prefix last.
        this.__insertionAdapterOfPathEntity = new EntityInsertionAdapter<PathResource>(__db) {
            @Override
            public String createQuery() {
                // Columns map to fields as follows: 1 region, 2 bucket, 3 createTime from appId, 4
                // type from endpoint, 5 userId from ownerId and 6 prefix from path; OR REPLACE
                // overwrites a stored row that collides on a unique or primary key instead of
                // failing.
                return "INSERT OR REPLACE INTO `PathEntity`(`region`,`bucket`,`createTime`,`type`,`userId`,`prefix`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                    PathResource value) {
                if (value.region == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.region);
                }
                if (value.bucket == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.bucket);
                }
                if (value.appId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.appId);
                }
                if (value.endpoint == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.endpoint);
                }
                if (value.ownerId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.ownerId);
                }
                if (value.path == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.path);
                }
            }
        };
        this.__insertionAdapterOfBucketEntity = new EntityInsertionAdapter<CosResource>(__db) {
            @Override
            public String createQuery() {
                // Uses the same mapping as the path insert, without prefix: appId goes to
                // createTime, endpoint to type, and ownerId to userId, which is the column that
                // observeBuckets and deleteBucketsByUserId filter on.
                return "INSERT OR REPLACE INTO `BucketEntity`(`region`,`bucket`,`createTime`,`type`,`userId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                    CosResource value) {
                if (value.region == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.region);
                }
                if (value.bucket == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.bucket);
                }
                if (value.appId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.appId);
                }
                if (value.endpoint == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.endpoint);
                }
                if (value.ownerId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.ownerId);
                }
            }
        };
        this.__deletionAdapterOfPathEntity = new EntityDeletionOrUpdateAdapter<PathResource>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on bucket and prefix alone; the PathResource's region and
                // ownerId are not bound, so every stored row with that bucket and path is removed.
                return "DELETE FROM `PathEntity` WHERE `bucket` = ? AND `prefix` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                    PathResource value) {
                if (value.bucket == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.bucket);
                }
                if (value.path == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.path);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM pathentity WHERE bucket = ? AND prefix = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM bucketentity WHERE bucket = ?";
                return _query;
            }
        };
        // Only these two user-wide deletes keep a reference; their statement is taken with acquire() and
        // handed back with release().
        this.__preparedStmtOfDeleteBucketsByUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM bucketentity WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePathsByUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM pathentity WHERE userId = ?";
                return _query;
            }
        };
    }

    @Override
    public void replacePaths(final List<PathResource> pathEntityList, final String uin,
            final boolean pocMode) {
        // The optional delete and the insert in super.replacePaths both sit between this beginTransaction() and
        // setTransactionSuccessful(), so an exception in either skips setTransactionSuccessful() while endTransaction() still runs. insertPaths nests its own
        // beginTransaction()/setTransactionSuccessful()/endTransaction() inside.
        __db.beginTransaction();
        try {
            // Nested transactions commit only at the outermost endTransaction, so with pocMode
            // true the delete of the uin's paths and the insert of the new list take effect
            // together or not at all.
            super.replacePaths(pathEntityList, uin, pocMode);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Follows the same pattern as replacePaths: the optional deleteBucketsByUserId and
     * insertBuckets each open nested transactions inside this one, and nothing commits until the
     * final endTransaction.
     */
    @Override
    public void replaceBuckets(final List<CosResource> bucketEntityList, final String uin,
            final boolean pocMode) {
        __db.beginTransaction();
        try {
            super.replaceBuckets(bucketEntityList, uin, pocMode);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes one path row; a row colliding on the table's key is replaced through OR REPLACE.
     */
    @Override
    public void insertPath(final PathResource pathResource) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPathEntity.insert(pathResource);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * An empty list still opens and commits a transaction, but no rows are written.
     */
    @Override
    public void insertPaths(final List<PathResource> pathResourceList) {
        __db.beginTransaction();
        try {
            // insert() receives the whole list in one call inside a single beginTransaction()/setTransactionSuccessful() pair, not one pair
            // per item.
            __insertionAdapterOfPathEntity.insert(pathResourceList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertBucket(final CosResource cosResource) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBucketEntity.insert(cosResource);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertBuckets(final List<CosResource> bucketList) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBucketEntity.insert(bucketList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deletePath(final PathResource pathResource) {
        __db.beginTransaction();
        try {
            // handle() binds bucket and path and then executes the DELETE; the row count it
            // reports is discarded here.
            __deletionAdapterOfPathEntity.handle(pathResource);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the paths of one region and bucket whose prefix is in the list, using one statement
     * built for the list's size; for example, region r, bucket b and prefixes ["a/", "b/"] give IN
     * (?,?) with r bound at 1, b at 2, "a/" at 3 and "b/" at 4.
     */
    @Override
    public void deletePathsByPrefixes(final String region, final String bucket,
            final List<String> prefixes) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM pathentity WHERE region = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND bucket = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND `prefix` IN (");
        // A null prefixes list throws NullPointerException here, before any SQL is compiled or
        // run.
        final int _inputSize = prefixes.size();
        // appendPlaceholders() receives the prefix count, and the loop below must bind exactly that many values.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The SQL text varies with the prefix count, so it is compiled on each call instead of
        // being kept in a SharedSQLiteStatement field like the user-wide deletes.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // A null region or bucket binds NULL, and = NULL is never true in SQL, so in that case no
        // rows are deleted.
        if (region == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, region);
        }
        _argIndex = 2;
        if (bucket == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, bucket);
        }
        _argIndex = 3;
        for (String _item : prefixes) {
            // A null prefix binds NULL, which IN never matches, so it deletes nothing by itself
            // but still fills its slot.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            // Moves to the next slot, so the list element at position i (counting from 0) is bound
            // at index 3 + i.
            _argIndex++;
        }
        // Building and binding happen before beginTransaction(); only the executeUpdateDelete() call sits inside the beginTransaction()/setTransactionSuccessful()/endTransaction()
        // block.
        __db.beginTransaction();
        try {
            // With an empty prefixes list the SQL ends in IN (), which SQLite evaluates as false,
            // so the statement runs but deletes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every bucketentity row whose userId, filled from CosResource.ownerId on insert,
     * equals uin; a null uin matches nothing because userId = NULL is never true.
     */
    @Override
    public void deleteBucketsByUserId(final String uin) {
        // The statement is taken before beginTransaction() and returned with release(_stmt) after __db.endTransaction(), even when
        // executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBucketsByUserId.acquire();
        __db.beginTransaction();
        try {
            // The value bound here on the shared statement replaces whatever an earlier call bound
            // at index 1.
            int _argIndex = 1;
            if (uin == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uin);
            }
            // The count of deleted rows is not returned, and zero deletions is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBucketsByUserId.release(_stmt);
        }
    }

    /**
     * Removes every pathentity row for uin, as deleteBucketsByUserId does for buckets;
     * replacePaths calls it first when pocMode is true.
     */
    @Override
    public void deletePathsByUserId(final String uin) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePathsByUserId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (uin == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uin);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeletePathsByUserId.release(_stmt);
        }
    }

    @Override
    public LiveData<List<CosResource>> observeBuckets(final String uin) {
        // Lower-case bucketentity names the same table as `BucketEntity` in the insert, because
        // SQLite table names are case-insensitive.
        final String _sql = "SELECT * FROM bucketentity WHERE userId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uin);
        }
        return new ComputableLiveData<List<CosResource>>(__db.getQueryExecutor())
        {
            // Held here as a strong reference because addWeakObserver keeps only a weak one, so
            // the observer lives as long as this ComputableLiveData.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<CosResource> compute() {
                // The observer is registered only on the first compute() call; later runs reuse it.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("bucketentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Writes to bucketentity, such as deleteBucketsByUserId and both
                            // bucket inserts, arrive here after their transaction ends and rerun
                            // compute() on the query executor.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
                    final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final List<CosResource> _result = new ArrayList<CosResource>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CosResource _item;
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpBucket;
                        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                        final String _tmpCreateTime;
                        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        // Constructor order matches column order here: region, bucket, createTime,
                        // type, userId.
                        _item = new CosResource(_tmpRegion,_tmpBucket,_tmpCreateTime,_tmpType,_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // release() is deferred to finalize because every run of compute() reuses _statement.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs on the calling thread and returns the uin's paths whose type column, filled from
     * endpoint on insert, equals the literal 'oldclient'; a null uin or no match gives an empty
     * list.
     */
    @Override
    public List<PathResource> getOldClientPaths(final String uin) {
        final String _sql = "SELECT * FROM pathentity WHERE userId =? AND type = 'oldclient'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uin);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfPrefix = _cursor.getColumnIndexOrThrow("prefix");
            final List<PathResource> _result = new ArrayList<PathResource>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PathResource _item;
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpCreateTime;
                _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpPrefix;
                _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
                // PathResource takes prefix third, before createTime and type, so this argument
                // order differs from the column order of the insert.
                _item = new PathResource(_tmpRegion,_tmpBucket,_tmpPrefix,_tmpCreateTime,_tmpType,_tmpUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the observe queries, this one-shot read calls release() right after closing the
            // cursor.
            _statement.release();
        }
    }

    /**
     * Returns LiveData of all the uin's paths of any type, recomputed on the query executor after
     * pathentity changes.
     */
    @Override
    public LiveData<List<PathResource>> observePaths(final String uin) {
        final String _sql = "SELECT * FROM pathentity WHERE userId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uin);
        }
        return new ComputableLiveData<List<PathResource>>(__db.getQueryExecutor())
        {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<PathResource> compute() {
                if (observer == null) {
                    // Path inserts, deletePath, deletePathsByPrefixes and deletePathsByUserId all
                    // write this table, so each of them leads to a recompute after its transaction
                    // ends.
                    observer = new InvalidationTracker.Observer("pathentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
                    final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfPrefix = _cursor.getColumnIndexOrThrow("prefix");
                    final List<PathResource> _result = new ArrayList<PathResource>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PathResource _item;
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpBucket;
                        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                        final String _tmpCreateTime;
                        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpPrefix;
                        _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
                        // Uses the same constructor order as getOldClientPaths, with prefix third.
                        _item = new PathResource(_tmpRegion,_tmpBucket,_tmpPrefix,_tmpCreateTime,_tmpType,_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
