/*
 * Implements the account DAO over a RoomDatabase. The constructor prepares an insertion adapter
 * whose statement replaces any row with the same key, and insert runs it inside a transaction.
 * findByLoginId binds the login id into a one-parameter query and returns LiveData backed by a
 * ComputableLiveData that runs the query on the database's query executor. An observer on the
 * accountinfoentity table invalidates that LiveData, so the query runs again after the table
 * changes. The query object is released only when the ComputableLiveData is finalized.
 */
package com.qcloud.cos.setting.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

public final class AccountInfoDaoImpl extends AccountInfoDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<AccountInfoEntity> insertionAdapter;

    public AccountInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AccountInfoEntity>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means inserting an entity whose loginId already exists
                // overwrites that row rather than failing, since loginId is the table's primary
                // key.
                return "INSERT OR REPLACE INTO `AccountInfoEntity`(`loginId`,`appid`,`uin`,`uinName`,`ownerUinName`,`accountType`,`ownerUin`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AccountInfoEntity value) {
                // Placeholders are numbered from 1 in the column order of createQuery above. Each
                // nullable String binds SQL NULL when null, but loginId is declared NOT NULL in
                // the table, so a null loginId makes the insert fail.
                if (value.loginId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.loginId);
                }
                if (value.appid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.appid);
                }
                if (value.uin == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.uin);
                }
                if (value.uinName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.uinName);
                }
                if (value.ownerUinName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.ownerUinName);
                }
                // accountType is a primitive int, so it is always bound as a number and has no
                // null branch.
                statement.bindLong(6, value.accountType);
                if (value.ownerUin == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.ownerUin);
                }
            }
        };
    }

    @Override
    public void insert(final AccountInfoEntity entity) {
        database.beginTransaction();
        try {
            // database.endTransaction() sits in finally and runs whether or not the insert throws. database.setTransactionSuccessful()
            // is reached only when the insert returns normally.
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            // Without the successful mark, ending the transaction rolls the insert back.
            database.endTransaction();
        }
    }

    @Override
    public LiveData<AccountInfoEntity> findByLoginId(final String loginId) {
        // The statement is acquired and bound once, outside compute, so every recomputation reuses
        // the same bound login id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM accountinfoentity WHERE loginId = ?", 1);
        if (loginId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, loginId);
        }
        // compute runs on the database's query executor rather than the caller's thread;
        // getLiveData at the end hands out the observable view.
        return new ComputableLiveData<AccountInfoEntity>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected AccountInfoEntity compute() {
                // The observer is created and registered on the first compute and only once,
                // because the field is checked for null. It is added as a weak observer, so the
                // tracker alone does not keep this object alive.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("accountinfoentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate marks the value stale, so compute runs again and
                            // observers get the fresh row after any write to the table.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column indexes are looked up by name, so they do not depend on the column
                    // order of SELECT *. A missing column throws IllegalArgumentException.
                    final int _cursorIndexOfLoginId = _cursor.getColumnIndexOrThrow("loginId");
                    final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
                    final int _cursorIndexOfUin = _cursor.getColumnIndexOrThrow("uin");
                    final int _cursorIndexOfUinName = _cursor.getColumnIndexOrThrow("uinName");
                    final int _cursorIndexOfOwnerUinName = _cursor.getColumnIndexOrThrow("ownerUinName");
                    final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("accountType");
                    final int _cursorIndexOfOwnerUin = _cursor.getColumnIndexOrThrow("ownerUin");
                    final AccountInfoEntity _result;
                    // loginId is the primary key, so at most one row matches and only the first is
                    // read. When nothing matches, the LiveData value is null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpLoginId;
                        _tmpLoginId = _cursor.getString(_cursorIndexOfLoginId);
                        final String _tmpAppid;
                        _tmpAppid = _cursor.getString(_cursorIndexOfAppid);
                        final String _tmpUin;
                        _tmpUin = _cursor.getString(_cursorIndexOfUin);
                        final String _tmpUinName;
                        _tmpUinName = _cursor.getString(_cursorIndexOfUinName);
                        final String _tmpOwnerUinName;
                        _tmpOwnerUinName = _cursor.getString(_cursorIndexOfOwnerUinName);
                        final int _tmpAccountType;
                        _tmpAccountType = _cursor.getInt(_cursorIndexOfAccountType);
                        final String _tmpOwnerUin;
                        _tmpOwnerUin = _cursor.getString(_cursorIndexOfOwnerUin);
                        // The constructor takes ownerUin fourth, before uinName and ownerUinName,
                        // so the arguments follow that signature rather than the column order.
                        _result = new AccountInfoEntity(_tmpLoginId,_tmpAppid,_tmpUin,_tmpOwnerUin,_tmpUinName,_tmpOwnerUinName,_tmpAccountType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The acquired query goes back to Room's pool only here, when this
                // ComputableLiveData is garbage collected.
                _statement.release();
            }
        }.getLiveData();
    }
}
