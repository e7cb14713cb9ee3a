/*
 * Room data access for the RedPointInfo table. Inserts replace rows with the same path, deletes
 * match by path, and reads map each row back into a RedPointInfo, converting the stored integer
 * type through RedPointTypeConverter. Each write runs in a database transaction, and updateAll
 * wraps the base class's insert, update and delete calls in one outer transaction. queryAll
 * returns LiveData that is recomputed on the query executor whenever the invalidation tracker
 * reports a change to the table.
 */
package com.qcloud.cos.base.ui.model.redpoint;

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

import com.qcloud.cos.base.ui.model.RedDotType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RedPointDaoImpl extends RedPointDao {
    private final RoomDatabase __db;

    /**
     * Used for both binding and reading, so a type is written and read back through the same code
     * mapping.
     */
    private final RedPointTypeConverter typeConverter = new RedPointTypeConverter();

    private final EntityInsertionAdapter __insertionAdapterOfRedPointInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRedPointInfo;

    public RedPointDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRedPointInfo = new EntityInsertionAdapter<RedPointInfo>(__db) {
            @Override
            public String createQuery() {
                // The VALUES order matches bind indices 1 to 4 below. OR REPLACE makes an insert
                // whose key already exists overwrite that row.
                return "INSERT OR REPLACE INTO `RedPointInfo`(`path`,`type`,`number`,`modifyTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RedPointInfo value) {
                // A null path is bound as SQL NULL instead of being passed to bindString.
                if (value.path == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.path);
                }
                // The type is stored as its integer code.
                stmt.bindLong(2, RedPointDaoImpl.this.typeConverter.toCode(value.type));
                stmt.bindLong(3, value.number);
                stmt.bindLong(4, value.modifyTime);
            }
        };
        this.__deletionAdapterOfRedPointInfo = new EntityDeletionOrUpdateAdapter<RedPointInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `RedPointInfo` WHERE `path` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RedPointInfo value) {
                if (value.path == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.path);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM redpointinfo WHERE path = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM redpointinfo";
                return _query;
            }
        };
    }

    @Override
    void delete(List<RedPointInfo> list) {
        // handleMultiple runs the delete once per item, and the transaction makes the whole list
        // succeed or fail together.
        __db.beginTransaction();
        try {
            __deletionAdapterOfRedPointInfo.handleMultiple(list);
            // Without this flag endTransaction rolls back, so an exception from the adapter
            // discards every delete in the list.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void insert(List<RedPointInfo> list) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfRedPointInfo.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    RedPointInfo queryByPath(String path) {
        final String _sql = "SELECT * FROM redpointinfo WHERE path = ?";
        // The statement is taken from a shared pool and must be released after use, which the
        // finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are looked up by name, so the mapping does not depend on the column order of
            // SELECT *; a missing column throws.
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final RedPointInfo _result;
            // Only the first row is mapped, and no matching row gives null.
            if(_cursor.moveToFirst()) {
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                final RedDotType _tmpType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfType);
                _tmpType = typeConverter.toType(_tmp);
                final int _tmpNumber;
                _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _result = new RedPointInfo(_tmpPath,_tmpType,_tmpNumber,_tmpModifyTime);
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
    LiveData<List<RedPointInfo>> queryAll() {
        final String _sql = "SELECT * FROM redpointinfo";
        // Acquired once for the life of the LiveData and released only in finalize, because
        // compute may run many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<RedPointInfo>>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<RedPointInfo> compute() {
                // The observer is registered on the first compute and then reused. Any change to
                // redpointinfo invalidates the LiveData, which schedules another compute.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("redpointinfo") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
                    final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
                    // Sized to the row count in advance; an empty table gives an empty list, not
                    // null.
                    final List<RedPointInfo> _result = new ArrayList<RedPointInfo>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final RedPointInfo _item;
                        final String _tmpPath;
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        final RedDotType _tmpType;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfType);
                        _tmpType = typeConverter.toType(_tmp);
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final long _tmpModifyTime;
                        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                        _item = new RedPointInfo(_tmpPath,_tmpType,_tmpNumber,_tmpModifyTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each compute, but the statement is kept for the
                    // next one.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public void updateAll(List<RedPointInfo> insert, List<RedPointInfo> update, List<RedPointInfo> delete) {
        // The transactions opened by insert and delete nest inside this one, so the whole update
        // commits only when this outer transaction ends successfully.
        __db.beginTransaction();
        try {
            super.updateAll(insert, update, delete);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
