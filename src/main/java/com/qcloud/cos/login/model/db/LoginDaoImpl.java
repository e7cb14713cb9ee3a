/*
 * Maps LoginEntity objects to and from rows of the LoginEntity table through the Room database
 * given to the constructor. The constructor builds one insert statement, one update statement and
 * two delete statements. Each write method runs its statement inside a transaction, marks it
 * successful only after the statement returns, and ends it in a finally block, so an exception
 * rolls the write back. The three query methods read rows the same way and sort them the same way:
 * newest updateTimestamp first, with the larger timestamp breaking ties. They differ only in a
 * type filter and a row limit. Delete and update find their row by the timestamp column, and the
 * type and state enums are stored as ints through the two converter fields.
 */
package com.qcloud.cos.login.model.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.login.model.LoginStatus;
import app.login.model.LoginType;

import java.util.ArrayList;
import java.util.List;

public final class LoginDaoImpl extends LoginDao {

    /**
     * Every statement below is compiled against this database, and every transaction is opened on
     * it.
     */
    private final RoomDatabase database;

    /**
     * Writes all 18 columns of an entity; insertLogin uses it.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Matches rows on timestamp alone, so every other field of the entity passed in is ignored.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all 18 columns of the row whose timestamp equals the entity's timestamp;
     * updateLogin uses it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Reusable statement for deleteBySecret; each acquire must be paired with a release so the
     * shared slot is handed back.
     */
    private final SharedSQLiteStatement deleteBySecretStatement;

    /**
     * Turns LoginType into the int held in the type column and back; the insert and update
     * bindings, the type filter and all three row readers share it.
     */
    private final TypeConverter typeConverter = new TypeConverter();

    /**
     * Turns LoginStatus into the int held in the state column and back, for both binding and
     * reading.
     */
    private final StateConverter stateConverter = new StateConverter();

    public LoginDaoImpl(final RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter<LoginEntity>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing one on a unique
                // key makes SQLite delete the old row and insert this one instead of failing.
                // insertLogin therefore also acts as an overwrite. The order of this column list
                // fixes the placeholder numbers used in bind below.
                return "INSERT OR REPLACE INTO `LoginEntity`(`timestamp`,`type`,`state`,`name`,`password`,`secretId`,`secretKey`,`secretToken`,`secretExpire`,`uin`,`sKey`,`cookie`,`clientId`,`clientCode`,`clientToken`,`userOpenId`,`shareInfo`,`updateTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LoginEntity value) {
                // Placeholder numbers follow the column list: 1 timestamp, 2 type, 3 state, 4 to 8
                // name through secretToken, 9 secretExpire, 10 to 17 uin through shareInfo, 18
                // updateTimestamp. Adding or moving a column means changing both the list and
                // these numbers.
                statement.bindLong(1, value.timestamp);
                // Type and state go into the table as the ints the converters return, not as enum
                // names.
                statement.bindLong(2, typeConverter.fromType(value.type));
                statement.bindLong(3, stateConverter.fromState(value.state));
                // Each nullable string becomes SQL NULL when absent and is bound as text
                // otherwise; the same pattern repeats for every string column.
                if (value.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.name);
                }
                if (value.password == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.password);
                }
                if (value.secretId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.secretId);
                }
                if (value.secretKey == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.secretKey);
                }
                if (value.secretToken == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.secretToken);
                }
                // secretExpire is a primitive long, so it is always written as a number and needs
                // no null check.
                statement.bindLong(9, value.secretExpire);
                if (value.uin == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.uin);
                }
                if (value.sKey == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.sKey);
                }
                if (value.cookie == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.cookie);
                }
                if (value.clientId == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.clientId);
                }
                if (value.clientCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.clientCode);
                }
                if (value.clientToken == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.clientToken);
                }
                if (value.userOpenId == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.userOpenId);
                }
                if (value.shareInfo == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.shareInfo);
                }
                // The row keeps whatever updateTimestamp the entity carries; nothing here stamps
                // the current time, so the caller sets it to decide where the row falls in the
                // query ordering.
                statement.bindLong(18, value.updateTimestamp);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LoginEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LoginEntity value) {
                // Only the timestamp is bound. The WHERE clause removes every row with that value,
                // and handle reports how many rows went.
                statement.bindLong(1, value.timestamp);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `LoginEntity` WHERE `timestamp` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LoginEntity>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint clash abort the statement and throw, rather
                // than replace rows as the insert does. The 19th placeholder is the WHERE key.
                return "UPDATE OR ABORT `LoginEntity` SET `timestamp` = ?,`type` = ?,`state` = ?,`name` = ?,`password` = ?,`secretId` = ?,`secretKey` = ?,`secretToken` = ?,`secretExpire` = ?,`uin` = ?,`sKey` = ?,`cookie` = ?,`clientId` = ?,`clientCode` = ?,`clientToken` = ?,`userOpenId` = ?,`shareInfo` = ?,`updateTimestamp` = ? WHERE `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LoginEntity value) {
                // Placeholders 1 to 18 are bound exactly as in the insert adapter; only the 19th
                // is extra.
                statement.bindLong(1, value.timestamp);
                statement.bindLong(2, typeConverter.fromType(value.type));
                statement.bindLong(3, stateConverter.fromState(value.state));
                if (value.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.name);
                }
                if (value.password == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.password);
                }
                if (value.secretId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.secretId);
                }
                if (value.secretKey == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.secretKey);
                }
                if (value.secretToken == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.secretToken);
                }
                statement.bindLong(9, value.secretExpire);
                if (value.uin == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.uin);
                }
                if (value.sKey == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.sKey);
                }
                if (value.cookie == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.cookie);
                }
                if (value.clientId == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.clientId);
                }
                if (value.clientCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.clientCode);
                }
                if (value.clientToken == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.clientToken);
                }
                if (value.userOpenId == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.userOpenId);
                }
                if (value.shareInfo == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.shareInfo);
                }
                statement.bindLong(18, value.updateTimestamp);
                // The WHERE clause uses the same timestamp that the SET writes, so an update can
                // never move a row to a new timestamp. An entity whose timestamp matches no row
                // changes nothing and raises no error.
                statement.bindLong(19, value.timestamp);
            }
        };
        this.deleteBySecretStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The = comparison means a null secretId or secretKey matches no row, because NULL
                // = NULL is not true in SQL, so such a call deletes nothing. SQLite treats table
                // names without regard to case, so loginentity is the same table the adapters
                // write as LoginEntity.
                return "DELETE FROM loginentity WHERE secretId = ? And secretKey = ?";
            }
        };
    }

    @Override
    int deleteLogin(final LoginEntity entity) {
        this.database.beginTransaction();
        // Returns the number of rows the adapter deleted: 0 when no row has the entity's
        // timestamp, and more than 1 if several share it.
        int _total = 0;
        try {
            _total += this.deleteAdapter.handle(entity);
            // This line is reached only if handle returned normally. If it throws, the transaction
            // is never marked successful and endTransaction rolls it back.
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    void deleteBySecret(final String secretId, final String secretKey) {
        // The statement is acquired before the transaction starts and released in finally after it
        // ends, so it returns to its shared slot even if binding or execution throws.
        final SupportSQLiteStatement _stmt = this.deleteBySecretStatement.acquire();
        this.database.beginTransaction();
        try {
            int _argIndex = 1;
            // Parameter 1 is secretId and parameter 2 is secretKey, matching their order in the
            // SQL.
            if (secretId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, secretId);
            }
            _argIndex = 2;
            if (secretKey == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, secretKey);
            }
            // The count of deleted rows is dropped, so callers cannot tell whether any row
            // matched.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteBySecretStatement.release(_stmt);
        }
    }

    @Override
    void insertLogin(final LoginEntity entity) {
        this.database.beginTransaction();
        try {
            // Because the adapter inserts with OR REPLACE, an existing row that clashes is
            // overwritten inside this transaction.
            this.insertAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    List<LoginEntity> queryLatestLogins(final int limit) {
        // Rows are sorted by updateTimestamp, then by timestamp. For example, rows (timestamp 1,
        // update 50), (2, 50) and (3, 40) with limit 2 return timestamp 2 and then 1: both have
        // update 50, and the larger timestamp comes first. SQLite returns no rows for LIMIT 0 and
        // applies no limit when the value is negative.
        final String _sql = "SELECT * FROM loginentity ORDER BY updateTimestamp DESC ,timestamp DESC LIMIT ?";
        // The query comes from Room's pool with room for one argument, and it must be released,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        // Reads run without the transaction the write methods open.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws IllegalArgumentException here rather than on some later row.
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfSecretId = _cursor.getColumnIndexOrThrow("secretId");
            final int _cursorIndexOfSecretKey = _cursor.getColumnIndexOrThrow("secretKey");
            final int _cursorIndexOfSecretToken = _cursor.getColumnIndexOrThrow("secretToken");
            final int _cursorIndexOfSecretExpire = _cursor.getColumnIndexOrThrow("secretExpire");
            final int _cursorIndexOfUin = _cursor.getColumnIndexOrThrow("uin");
            final int _cursorIndexOfSKey = _cursor.getColumnIndexOrThrow("sKey");
            final int _cursorIndexOfCookie = _cursor.getColumnIndexOrThrow("cookie");
            final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("clientId");
            final int _cursorIndexOfClientCode = _cursor.getColumnIndexOrThrow("clientCode");
            final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("clientToken");
            final int _cursorIndexOfUserOpenId = _cursor.getColumnIndexOrThrow("userOpenId");
            final int _cursorIndexOfShareInfo = _cursor.getColumnIndexOrThrow("shareInfo");
            final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("updateTimestamp");
            // The list is sized from the cursor's row count, and an empty result set gives an
            // empty list, not null.
            final List<LoginEntity> _result = new ArrayList<LoginEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                // The stored int goes back through the same converter that wrote it. What an
                // unknown int turns into is decided by LoginType.fromValue.
                final LoginType _tmpType_1 = typeConverter.toType(_tmpType);
                final int _tmpState = _cursor.getInt(_cursorIndexOfState);
                final LoginStatus _tmpState_1 = stateConverter.toState(_tmpState);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpSecretId;
                _tmpSecretId = _cursor.getString(_cursorIndexOfSecretId);
                final String _tmpSecretKey;
                _tmpSecretKey = _cursor.getString(_cursorIndexOfSecretKey);
                final String _tmpSecretToken;
                _tmpSecretToken = _cursor.getString(_cursorIndexOfSecretToken);
                final long _tmpSecretExpire = _cursor.getLong(_cursorIndexOfSecretExpire);
                final String _tmpUin;
                _tmpUin = _cursor.getString(_cursorIndexOfUin);
                final String _tmpSKey;
                _tmpSKey = _cursor.getString(_cursorIndexOfSKey);
                final String _tmpCookie;
                _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
                final String _tmpClientId;
                _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                final String _tmpClientCode;
                _tmpClientCode = _cursor.getString(_cursorIndexOfClientCode);
                final String _tmpClientToken;
                _tmpClientToken = _cursor.getString(_cursorIndexOfClientToken);
                final String _tmpUserOpenId;
                _tmpUserOpenId = _cursor.getString(_cursorIndexOfUserOpenId);
                final String _tmpShareInfo;
                _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
                // The constructor takes 17 values and no updateTimestamp, so that column is read
                // separately and assigned to the field. Without that step the value stored in the
                // row would be lost.
                final LoginEntity _item = new LoginEntity(_tmpTimestamp,_tmpType_1,_tmpState_1,_tmpName,_tmpPassword,_tmpSecretId,_tmpSecretKey,_tmpSecretToken,_tmpSecretExpire,_tmpUin,_tmpSKey,_tmpCookie,_tmpClientId,_tmpClientCode,_tmpClientToken,_tmpUserOpenId,_tmpShareInfo);
                final long _tmpUpdateTimestamp;
                _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
                _item.updateTimestamp = _tmpUpdateTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    List<LoginEntity> queryLoginsByType(final LoginType type, final int limit) {
        // Only rows whose type column equals the converted type are returned, sorted and limited
        // as in queryLatestLogins.
        final String _sql = "SELECT * FROM loginentity WHERE type = ? ORDER BY updateTimestamp DESC ,timestamp DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The enum is bound as the int from TypeConverter, the same mapping the adapters used when
        // the rows were written, so the comparison lines up.
        _statement.bindLong(_argIndex, this.typeConverter.fromType(type));
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfSecretId = _cursor.getColumnIndexOrThrow("secretId");
            final int _cursorIndexOfSecretKey = _cursor.getColumnIndexOrThrow("secretKey");
            final int _cursorIndexOfSecretToken = _cursor.getColumnIndexOrThrow("secretToken");
            final int _cursorIndexOfSecretExpire = _cursor.getColumnIndexOrThrow("secretExpire");
            final int _cursorIndexOfUin = _cursor.getColumnIndexOrThrow("uin");
            final int _cursorIndexOfSKey = _cursor.getColumnIndexOrThrow("sKey");
            final int _cursorIndexOfCookie = _cursor.getColumnIndexOrThrow("cookie");
            final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("clientId");
            final int _cursorIndexOfClientCode = _cursor.getColumnIndexOrThrow("clientCode");
            final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("clientToken");
            final int _cursorIndexOfUserOpenId = _cursor.getColumnIndexOrThrow("userOpenId");
            final int _cursorIndexOfShareInfo = _cursor.getColumnIndexOrThrow("shareInfo");
            final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("updateTimestamp");
            // Rows are turned into entities exactly as in queryLatestLogins, with updateTimestamp
            // again assigned after construction.
            final List<LoginEntity> _result = new ArrayList<LoginEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final LoginType _tmpType_1 = typeConverter.toType(_tmpType);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final LoginStatus _tmpState_1 = stateConverter.toState(_tmpState);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpSecretId;
                _tmpSecretId = _cursor.getString(_cursorIndexOfSecretId);
                final String _tmpSecretKey;
                _tmpSecretKey = _cursor.getString(_cursorIndexOfSecretKey);
                final String _tmpSecretToken;
                _tmpSecretToken = _cursor.getString(_cursorIndexOfSecretToken);
                final long _tmpSecretExpire = _cursor.getLong(_cursorIndexOfSecretExpire);
                final String _tmpUin;
                _tmpUin = _cursor.getString(_cursorIndexOfUin);
                final String _tmpSKey;
                _tmpSKey = _cursor.getString(_cursorIndexOfSKey);
                final String _tmpCookie;
                _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
                final String _tmpClientId;
                _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                final String _tmpClientCode;
                _tmpClientCode = _cursor.getString(_cursorIndexOfClientCode);
                final String _tmpClientToken;
                _tmpClientToken = _cursor.getString(_cursorIndexOfClientToken);
                final String _tmpUserOpenId;
                _tmpUserOpenId = _cursor.getString(_cursorIndexOfUserOpenId);
                final String _tmpShareInfo;
                _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
                final LoginEntity _item = new LoginEntity(_tmpTimestamp,_tmpType_1,_tmpState_1,_tmpName,_tmpPassword,_tmpSecretId,_tmpSecretKey,_tmpSecretToken,_tmpSecretExpire,_tmpUin,_tmpSKey,_tmpCookie,_tmpClientId,_tmpClientCode,_tmpClientToken,_tmpUserOpenId,_tmpShareInfo);
                final long _tmpUpdateTimestamp;
                _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
                _item.updateTimestamp = _tmpUpdateTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    List<LoginEntity> queryAllLogins() {
        // No LIMIT is applied, so every row comes back in the shared ordering, and an empty table
        // gives an empty list.
        final String _sql = "SELECT * FROM loginentity ORDER BY updateTimestamp DESC ,timestamp DESC";
        // The query takes no arguments, so the pooled query is acquired with an argument count of
        // 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfSecretId = _cursor.getColumnIndexOrThrow("secretId");
            final int _cursorIndexOfSecretKey = _cursor.getColumnIndexOrThrow("secretKey");
            final int _cursorIndexOfSecretToken = _cursor.getColumnIndexOrThrow("secretToken");
            final int _cursorIndexOfSecretExpire = _cursor.getColumnIndexOrThrow("secretExpire");
            final int _cursorIndexOfUin = _cursor.getColumnIndexOrThrow("uin");
            final int _cursorIndexOfSKey = _cursor.getColumnIndexOrThrow("sKey");
            final int _cursorIndexOfCookie = _cursor.getColumnIndexOrThrow("cookie");
            final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("clientId");
            final int _cursorIndexOfClientCode = _cursor.getColumnIndexOrThrow("clientCode");
            final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("clientToken");
            final int _cursorIndexOfUserOpenId = _cursor.getColumnIndexOrThrow("userOpenId");
            final int _cursorIndexOfShareInfo = _cursor.getColumnIndexOrThrow("shareInfo");
            final int _cursorIndexOfUpdateTimestamp = _cursor.getColumnIndexOrThrow("updateTimestamp");
            final List<LoginEntity> _result = new ArrayList<LoginEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final LoginType _tmpType_1 = typeConverter.toType(_tmpType);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final LoginStatus _tmpState_1 = stateConverter.toState(_tmpState);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpSecretId;
                _tmpSecretId = _cursor.getString(_cursorIndexOfSecretId);
                final String _tmpSecretKey;
                _tmpSecretKey = _cursor.getString(_cursorIndexOfSecretKey);
                final String _tmpSecretToken;
                _tmpSecretToken = _cursor.getString(_cursorIndexOfSecretToken);
                final long _tmpSecretExpire = _cursor.getLong(_cursorIndexOfSecretExpire);
                final String _tmpUin;
                _tmpUin = _cursor.getString(_cursorIndexOfUin);
                final String _tmpSKey;
                _tmpSKey = _cursor.getString(_cursorIndexOfSKey);
                final String _tmpCookie;
                _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
                final String _tmpClientId;
                _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                final String _tmpClientCode;
                _tmpClientCode = _cursor.getString(_cursorIndexOfClientCode);
                final String _tmpClientToken;
                _tmpClientToken = _cursor.getString(_cursorIndexOfClientToken);
                final String _tmpUserOpenId;
                _tmpUserOpenId = _cursor.getString(_cursorIndexOfUserOpenId);
                final String _tmpShareInfo;
                _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
                final LoginEntity _item = new LoginEntity(_tmpTimestamp,_tmpType_1,_tmpState_1,_tmpName,_tmpPassword,_tmpSecretId,_tmpSecretKey,_tmpSecretToken,_tmpSecretExpire,_tmpUin,_tmpSKey,_tmpCookie,_tmpClientId,_tmpClientCode,_tmpClientToken,_tmpUserOpenId,_tmpShareInfo);
                final long _tmpUpdateTimestamp;
                _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
                _item.updateTimestamp = _tmpUpdateTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void updateLogin(final LoginEntity entity) {
        this.database.beginTransaction();
        try {
            // The number of rows changed is dropped, so an entity whose timestamp matches no row
            // passes silently.
            this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Runs the base implementation inside a single transaction.
    @Override
    public LoginEntity findLogin(boolean isTmp) {
        database.beginTransaction();
        try {
            // If super.findLogin throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back whatever the base method changed through the database.
            LoginEntity result = super.findLogin(isTmp);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
