package com.qcloud.cos.base.coslib.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import c.r.b;
import c.r.c_2;
import c.r.d_2;
import c.r.f_2;
import c.r.i_2;
import c.r.j_2;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stores PathResource rows in PathEntity and CosResource rows in BucketEntity; most queries are
 * keyed by userId.
 */
@SuppressWarnings("unchecked")
public final class PathAndBucketDaoImpl extends PathAndBucketDao {
    private final f_2 __db;

    private final c_2<PathResource> __insertionAdapterOfPathEntity;

    private final c_2<CosResource> __insertionAdapterOfBucketEntity;

    private final b __deletionAdapterOfPathEntity;

    private final j_2 __preparedStmtOfDeleteBucketsByUserId;

    private final j_2 __preparedStmtOfDeletePathsByUserId;

    public PathAndBucketDaoImpl(f_2 __db) {
        this.__db = __db;
        // The bind order in g() must match the six columns listed in the INSERT, with prefix last.
        this.__insertionAdapterOfPathEntity = new c_2<PathResource>(__db) {
            @Override
            public String d() {
                // OR REPLACE lets a refreshed path overwrite the stored row with the same key
                // instead of failing.
                return "INSERT OR REPLACE INTO `PathEntity`(`region`,`bucket`,`createTime`,`type`,`userId`,`prefix`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(c.s.a.f_2 statement,
                                    PathResource value) {
                if (value.region == null) {
                    statement.f(1);
                } else {
                    statement.b(1, value.region);
                }
                if (value.bucket == null) {
                    statement.f(2);
                } else {
                    statement.b(2, value.bucket);
                }
                if (value.createTime == null) {
                    statement.f(3);
                } else {
                    statement.b(3, value.createTime);
                }
                if (value.type == null) {
                    statement.f(4);
                } else {
                    statement.b(4, value.type);
                }
                if (value.userId == null) {
                    statement.f(5);
                } else {
                    statement.b(5, value.userId);
                }
                if (value.prefix == null) {
                    statement.f(6);
                } else {
                    statement.b(6, value.prefix);
                }
            }
        };
        this.__insertionAdapterOfBucketEntity = new c_2<CosResource>(__db) {
            @Override
            public String d() {
                // The same OR REPLACE rule applies to buckets; this table has no prefix column.
                return "INSERT OR REPLACE INTO `BucketEntity`(`region`,`bucket`,`createTime`,`type`,`userId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(c.s.a.f_2 statement,
                                    CosResource value) {
                if (value.region == null) {
                    statement.f(1);
                } else {
                    statement.b(1, value.region);
                }
                if (value.bucket == null) {
                    statement.f(2);
                } else {
                    statement.b(2, value.bucket);
                }
                if (value.createTime == null) {
                    statement.f(3);
                } else {
                    statement.b(3, value.createTime);
                }
                if (value.type == null) {
                    statement.f(4);
                } else {
                    statement.b(4, value.type);
                }
                if (value.userId == null) {
                    statement.f(5);
                } else {
                    statement.b(5, value.userId);
                }
            }
        };
        // Rows are matched on bucket and prefix only, so every row sharing both is removed,
        // whatever its region or userId.
        this.__deletionAdapterOfPathEntity = new b<PathResource>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `PathEntity` WHERE `bucket` = ? AND `prefix` = ?";
            }

            @Override
            public void g(c.s.a.f_2 statement,
                                    PathResource value) {
                if (value.bucket == null) {
                    statement.f(1);
                } else {
                    statement.b(1, value.bucket);
                }
                if (value.prefix == null) {
                    statement.f(2);
                } else {
                    statement.b(2, value.prefix);
                }
            }
        };
        new j_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM pathentity WHERE bucket = ? AND prefix = ?";
                return _query;
            }
        };
        new j_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM bucketentity WHERE bucket = ?";
                return _query;
            }
        };
        // Only these two user-wide deletes keep a reference; their statement is taken with a() and
        // handed back with f().
        this.__preparedStmtOfDeleteBucketsByUserId = new j_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM bucketentity WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePathsByUserId = new j_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM pathentity WHERE userId = ?";
                return _query;
            }
        };
    }

    @Override
    public void replacePaths(final List<PathResource> pathEntityList, final String uin,
            final boolean pocMode) {
        // The optional delete and the insert in super.replacePaths both sit between this b() and
        // r(), so an exception in either skips r() while f() still runs. insertPaths nests its own
        // b()/r()/f() inside.
        __db.b();
        try {
            super.replacePaths(pathEntityList, uin, pocMode);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void replaceBuckets(final List<CosResource> bucketEntityList, final String uin,
            final boolean pocMode) {
        // The same wrapping as replacePaths, covering the optional delete and the bucket inserts
        // together.
        __db.b();
        try {
            super.replaceBuckets(bucketEntityList, uin, pocMode);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void insertPath(final PathResource pathResource) {
        __db.b();
        try {
            __insertionAdapterOfPathEntity.i(pathResource);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void insertPaths(final List<PathResource> pathResourceList) {
        __db.b();
        try {
            // h() receives the whole list in one call inside a single b()/r() pair, not one pair
            // per item.
            __insertionAdapterOfPathEntity.h(pathResourceList);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void insertBucket(final CosResource cosResource) {
        __db.b();
        try {
            __insertionAdapterOfBucketEntity.i(cosResource);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void insertBuckets(final List<CosResource> bucketList) {
        __db.b();
        try {
            __insertionAdapterOfBucketEntity.h(bucketList);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void deletePath(final PathResource pathResource) {
        __db.b();
        try {
            // Only bucket and prefix of pathResource are bound, so the other fields need not be
            // set.
            __deletionAdapterOfPathEntity.h(pathResource);
            __db.r();
        } finally {
            __db.f();
        }
    }

    @Override
    public void deletePathsByPrefixes(final String region, final String bucket,
            final List<String> prefixes) {
        // The SQL is built on every call because the IN list length depends on prefixes.size(); a
        // null list throws NullPointerException at size().
        final StringBuilder _stringBuilder = c.r.l.a.b();
        _stringBuilder.append("DELETE FROM pathentity WHERE region = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND bucket = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND `prefix` IN (");
        final int _inputSize = prefixes.size();
        // a() receives the prefix count, and the loop below must bind exactly that many values.
        c.r.l.a.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final c.s.a.f_2 _stmt = __db.c(_sql);
        // Parameters are numbered 1 for region, 2 for bucket, then prefixes from 3; with two
        // prefixes they take 3 and 4. An empty list binds nothing past 2.
        int _argIndex = 1;
        if (region == null) {
            _stmt.f(_argIndex);
        } else {
            _stmt.b(_argIndex, region);
        }
        _argIndex = 2;
        if (bucket == null) {
            _stmt.f(_argIndex);
        } else {
            _stmt.b(_argIndex, bucket);
        }
        _argIndex = 3;
        for (String _item : prefixes) {
            if (_item == null) {
                _stmt.f(_argIndex);
            } else {
                _stmt.b(_argIndex, _item);
            }
            _argIndex++;
        }
        // Building and binding happen before b(); only the k() call sits inside the b()/r()/f()
        // block.
        __db.b();
        try {
            _stmt.k();
            __db.r();
        } finally {
            __db.f();
        }
    }

    /**
     * Removes every bucket of uin; replaceBuckets calls it first when pocMode is set.
     */
    @Override
    public void deleteBucketsByUserId(final String uin) {
        // The statement is taken before b() and returned with f(_stmt) after __db.f(), even when
        // k() throws.
        final c.s.a.f_2 _stmt = __preparedStmtOfDeleteBucketsByUserId.a();
        __db.b();
        try {
            int _argIndex = 1;
            if (uin == null) {
                _stmt.f(_argIndex);
            } else {
                _stmt.b(_argIndex, uin);
            }
            _stmt.k();
            __db.r();
        } finally {
            __db.f();
            __preparedStmtOfDeleteBucketsByUserId.f(_stmt);
        }
    }

    /**
     * Removes every path of uin across all buckets; replacePaths calls it first when pocMode is
     * set.
     */
    @Override
    public void deletePathsByUserId(final String uin) {
        final c.s.a.f_2 _stmt = __preparedStmtOfDeletePathsByUserId.a();
        __db.b();
        try {
            int _argIndex = 1;
            if (uin == null) {
                _stmt.f(_argIndex);
            } else {
                _stmt.b(_argIndex, uin);
            }
            _stmt.k();
            __db.r();
        } finally {
            __db.f();
            __preparedStmtOfDeletePathsByUserId.f(_stmt);
        }
    }

    @Override
    public LiveData<List<CosResource>> observeBuckets(final String uin) {
        // Only changes reported for bucketentity re-run this query; the result holds every bucket
        // stored for uin.
        final String _sql = "SELECT * FROM bucketentity WHERE userId =?";
        final i_2 _statement = i_2.s(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.f(_argIndex);
        } else {
            _statement.b(_argIndex, uin);
        }
        return new androidx.lifecycle.c_2<List<CosResource>>(__db.j())
        {
            private d_2.c_2 observer;

            @Override
            protected List<CosResource> a() {
                // The observer is registered only on the first a() call; later runs reuse it.
                if (observer == null) {
                    observer = new d_2.c_2("bucketentity") {
                        @Override
                        public void a(Set<String> tables) {
                            c();
                        }
                    };
                    __db.h().b(observer);
                }
                final Cursor _cursor = __db.p(_statement);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a listed column is
                    // missing from the result.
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
                        _item = new CosResource(_tmpRegion,_tmpBucket,_tmpCreateTime,_tmpType,_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The statement is kept for later runs; only the cursor is closed.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // v() is deferred to finalize because every run of a() reuses _statement.
                _statement.v();
            }
        }.b();
    }

    @Override
    public List<PathResource> getOldClientPaths(final String uin) {
        // Only rows whose type equals the literal 'oldclient' are returned.
        final String _sql = "SELECT * FROM pathentity WHERE userId =? AND type = 'oldclient'";
        final i_2 _statement = i_2.s(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.f(_argIndex);
        } else {
            _statement.b(_argIndex, uin);
        }
        final Cursor _cursor = __db.p(_statement);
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
                // The constructor takes prefix third, ahead of createTime, unlike the column order
                // used for reads and inserts.
                _item = new PathResource(_tmpRegion,_tmpBucket,_tmpPrefix,_tmpCreateTime,_tmpType,_tmpUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the observe queries, this one-shot read calls v() right after closing the
            // cursor.
            _statement.v();
        }
    }

    @Override
    public LiveData<List<PathResource>> observePaths(final String uin) {
        final String _sql = "SELECT * FROM pathentity WHERE userId =?";
        final i_2 _statement = i_2.s(_sql, 1);
        int _argIndex = 1;
        if (uin == null) {
            _statement.f(_argIndex);
        } else {
            _statement.b(_argIndex, uin);
        }
        return new androidx.lifecycle.c_2<List<PathResource>>(__db.j())
        {
            private d_2.c_2 observer;

            @Override
            protected List<PathResource> a() {
                // The same once-only registration as observeBuckets, here watching the pathentity
                // table.
                if (observer == null) {
                    observer = new d_2.c_2("pathentity") {
                        @Override
                        public void a(Set<String> tables) {
                            c();
                        }
                    };
                    __db.h().b(observer);
                }
                final Cursor _cursor = __db.p(_statement);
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
                        // The argument order is the same as in getOldClientPaths, with prefix
                        // before createTime.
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
                _statement.v();
            }
        }.b();
    }
}
