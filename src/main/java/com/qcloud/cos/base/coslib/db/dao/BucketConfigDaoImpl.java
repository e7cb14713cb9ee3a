/*
 * Implements BucketConfigDao on a RoomDatabase by reading and writing the BucketConfigEntity table
 * with SQL. insert writes one entity through an INSERT OR REPLACE adapter inside a transaction.
 * findByUserId runs the user query once on the calling thread and maps each cursor row to an
 * entity. observeByUserId runs the same query on the database's query executor and reruns it after
 * every reported change to that table. The two domain type fields are stored as integers and
 * converted in both directions by the one DomainTypeConverter instance; the other five fields are
 * stored as text.
 */
package com.qcloud.cos.base.coslib.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BucketConfigDaoImpl extends BucketConfigDao {
    /**
     * Database that every method here goes through; its transactions, query executor and
     * invalidation tracker are all used below.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<BucketConfigEntity> __insertionAdapterOfBucketConfigEntity;

    private final DomainTypeConverter domainTypeConverter = new DomainTypeConverter();

    public BucketConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The parameter numbers 1 to 7 used in bind() must follow the column order of the INSERT
        // string in createQuery().
        this.__insertionAdapterOfBucketConfigEntity = new EntityInsertionAdapter<BucketConfigEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that collides with a stored row on a unique or
                // primary key deletes that row and writes the new one instead of failing.
                return "INSERT OR REPLACE INTO `BucketConfigEntity`(`userId`,`region`,`bucket`,`preferDownloadDomainType`,`preferDownloadDomain`,`preferUploadDomainType`,`preferUploadDomain`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                    BucketConfigEntity value) {
                // Each nullable text field takes the bindNull() branch when null rather than being passed
                // to bindString().
                if (value.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.userId);
                }
                if (value.region == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.region);
                }
                if (value.bucket == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.bucket);
                }
                statement.bindLong(4, domainTypeConverter.toCode(value.preferDownloadDomainType));
                if (value.preferDownloadDomain == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.preferDownloadDomain);
                }
                statement.bindLong(6, domainTypeConverter.toCode(value.preferUploadDomainType));
                if (value.preferUploadDomain == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.preferUploadDomain);
                }
            }
        };
    }

    /**
     * Writes a single entity; because the adapter uses INSERT OR REPLACE, inserting twice with the
     * same key leaves one row holding the second entity's values.
     */
    @Override
    public void insert(final BucketConfigEntity configEntity) {
        // setTransactionSuccessful() is reached only if the write did not throw; endTransaction() in finally runs either way.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBucketConfigEntity.insert(configEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs on the calling thread and returns the matching rows as a new list; with no matches the
     * list is empty, not null.
     */
    @Override
    public List<BucketConfigEntity> findByUserId(final String uin) {
        // SQLite table names are case-insensitive, so bucketconfigentity here names the same table
        // that insert writes as `BucketConfigEntity`.
        final String _sql = "SELECT * FROM bucketconfigentity WHERE userId = ?";
        // Takes a pooled query object with one argument slot; release() in the finally block hands
        // it back, and it must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uin is bound as SQL NULL, and userId = NULL is never true in SQL, so a null uin
        // yields an empty list rather than rows with a null userId.
        if (uin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uin);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are looked up by name once before the loop, so the mapping does not depend
            // on the column order of SELECT *; a missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfPreferdownloadDomainType = _cursor.getColumnIndexOrThrow("preferDownloadDomainType");
            final int _cursorIndexOfPreferdownloadDomain = _cursor.getColumnIndexOrThrow("preferDownloadDomain");
            final int _cursorIndexOfPreferuploadDomainType = _cursor.getColumnIndexOrThrow("preferUploadDomainType");
            final int _cursorIndexOfPreferuploadDomain = _cursor.getColumnIndexOrThrow("preferUploadDomain");
            // getCount() sizes the list to the row count; for example, 3 matching rows give a list
            // of capacity 3 that the loop fills in cursor order.
            final List<BucketConfigEntity> _result = new ArrayList<BucketConfigEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BucketConfigEntity _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                // The stored integer code becomes a DomainType again through the same converter
                // instance that produced it in bind().
                final DomainType _tmpPreferDownloadDomainType = domainTypeConverter.toDomainType(_cursor.getInt(_cursorIndexOfPreferdownloadDomainType));
                final String _tmpPreferDownloadDomain;
                _tmpPreferDownloadDomain = _cursor.getString(_cursorIndexOfPreferdownloadDomain);
                final DomainType _tmpPreferUploadDomainType = domainTypeConverter.toDomainType(_cursor.getInt(_cursorIndexOfPreferuploadDomainType));
                final String _tmpPreferUploadDomain;
                _tmpPreferUploadDomain = _cursor.getString(_cursorIndexOfPreferuploadDomain);
                // Arguments follow the constructor order: userId, region, bucket, download type,
                // download domain, upload type, upload domain.
                _item = new BucketConfigEntity(_tmpUserId,_tmpRegion,_tmpBucket,_tmpPreferDownloadDomainType,_tmpPreferDownloadDomain,_tmpPreferUploadDomainType,_tmpPreferUploadDomain);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before release() is called on the statement, on normal and
            // exceptional exit alike.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No query runs here; the returned LiveData computes its list on the query executor once it
     * becomes active, and computes it again after table changes.
     */
    @Override
    public LiveData<List<BucketConfigEntity>> observeByUserId(final String uin) {
        final String _sql = "SELECT * FROM bucketconfigentity WHERE userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in findByUserId, a null uin binds NULL, so every computed list is empty.
        if (uin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uin);
        }
        // Unlike findByUserId, _statement outlives this method, because every later run of compute()
        // reuses it.
        return new ComputableLiveData<List<BucketConfigEntity>>(__db.getQueryExecutor())
        {
            // Kept as a strong reference in this object because addWeakObserver holds the observer
            // only weakly; without this field the observer could be collected and table changes
            // would stop triggering invalidate().
            private InvalidationTracker.Observer observer;

            @Override
            protected List<BucketConfigEntity> compute() {
                // The observer is created and registered only on the first compute() call; later calls
                // reuse it.
                if (observer == null) {
                    // Any change reported for the bucketconfigentity table triggers invalidate(), whichever
                    // rows changed.
                    observer = new InvalidationTracker.Observer("bucketconfigentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate() marks the data stale and has ComputableLiveData rerun
                            // compute() on the query executor, which posts the new list to the
                            // LiveData.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(observer);
                }
                // Each run re-executes the same bound statement, so the list reflects the table at
                // the time of that run.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
                    final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
                    final int _cursorIndexOfPreferdownloadDomainType = _cursor.getColumnIndexOrThrow("preferDownloadDomainType");
                    final int _cursorIndexOfPreferdownloadDomain = _cursor.getColumnIndexOrThrow("preferDownloadDomain");
                    final int _cursorIndexOfPreferuploadDomainType = _cursor.getColumnIndexOrThrow("preferUploadDomainType");
                    final int _cursorIndexOfPreferuploadDomain = _cursor.getColumnIndexOrThrow("preferUploadDomain");
                    final List<BucketConfigEntity> _result = new ArrayList<BucketConfigEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BucketConfigEntity _item;
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpBucket;
                        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                        final DomainType _tmpPreferDownloadDomainType = domainTypeConverter.toDomainType(_cursor.getInt(_cursorIndexOfPreferdownloadDomainType));
                        final String _tmpPreferDownloadDomain;
                        _tmpPreferDownloadDomain = _cursor.getString(_cursorIndexOfPreferdownloadDomain);
                        final DomainType _tmpPreferUploadDomainType = domainTypeConverter.toDomainType(_cursor.getInt(_cursorIndexOfPreferuploadDomainType));
                        final String _tmpPreferUploadDomain;
                        _tmpPreferUploadDomain = _cursor.getString(_cursorIndexOfPreferuploadDomain);
                        _item = new BucketConfigEntity(_tmpUserId,_tmpRegion,_tmpBucket,_tmpPreferDownloadDomainType,_tmpPreferDownloadDomain,_tmpPreferUploadDomainType,_tmpPreferUploadDomain);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; _statement stays open for the next
                    // compute().
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // release() waits until this object is finalized because _statement is shared by all
                // runs of compute().
                _statement.release();
            }
        }.getLiveData();
    }
}
