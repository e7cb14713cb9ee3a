/*
 * Implements the settings Room database, which holds a single AccountInfoEntity table.
 * createOpenHelper gives the SQLite helper a RoomOpenHelper whose delegate creates and drops the
 * table and checks after a migration that its shape matches the expected columns. On open, the
 * delegate records the database and starts invalidation tracking before user callbacks run. The
 * invalidation tracker watches that table, which is how the account DAO's LiveData learns of
 * writes. The DAO is created lazily, once per database, and clearAllTables empties the table and
 * compacts the file.
 */
package com.qcloud.cos.setting.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public final class SettingDatabase_Impl extends SettingDatabase {

    /**
     * volatile so the unsynchronized first check in getAccountDao sees a fully built DAO that
     * another thread wrote.
     */
    private volatile AccountInfoDao _accountInfoDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers can watch only the table names listed here; AccountInfoDaoImpl registers on
        // this table.
        return new InvalidationTracker(this, "AccountInfoEntity");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AccountInfoEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint is forced after the transaction ends, so the deletes reach the
            // main database file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open, for example when this is called from within another transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(2) sets the schema version. Opening a file with another version triggers a
        // migration, and SettingModule's fallbackToDestructiveMigration lets Room drop and
        // recreate the table when no migration path exists.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column list and constraints here must match the expected table built in validateMigration():
                // loginId is the primary key, and loginId and accountType are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AccountInfoEntity` (`loginId` TEXT NOT NULL, `appid` TEXT, `uin` TEXT, `uinName` TEXT, `ownerUinName` TEXT, `accountType` INTEGER NOT NULL, `ownerUin` TEXT, PRIMARY KEY(`loginId`))");
                // room_master_table stores the identity hash, which Room compares on open to
                // detect a file whose schema no longer matches this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is identical to the first string passed to RoomOpenHelper below, and the
                // two are kept equal.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"12375c16aa8bc235c584a3c5383d67c9\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped. createAllTables uses IF NOT EXISTS and INSERT
                // OR REPLACE, so it can rebuild the table afterwards without clashing with the
                // kept master table.
                _db.execSQL("DROP TABLE IF EXISTS `AccountInfoEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The null check skips the loop when no callback list exists; otherwise callbacks
                // run in list order.
                if (SettingDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = SettingDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) SettingDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before internalInitInvalidationTracker(_db) and the registered callbacks run, so they see the open
                // database.
                SettingDatabase_Impl.this.mDatabase = _db;
                SettingDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SettingDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = SettingDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) SettingDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Arguments are name, type, notNull and primary key position. loginId is NOT NULL
                // and the first key column, accountType is NOT NULL, and the other five columns
                // are nullable with no key position.
                final HashMap<String, TableInfo.Column> _columnsAccountInfoEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsAccountInfoEntity.put("loginId", new TableInfo.Column("loginId", "TEXT", true, 1));
                _columnsAccountInfoEntity.put("appid", new TableInfo.Column("appid", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("uin", new TableInfo.Column("uin", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("uinName", new TableInfo.Column("uinName", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("ownerUinName", new TableInfo.Column("ownerUinName", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("accountType", new TableInfo.Column("accountType", "INTEGER", true, 0));
                _columnsAccountInfoEntity.put("ownerUin", new TableInfo.Column("ownerUin", "TEXT", false, 0));
                // The table has no foreign keys or indices, so both sets are empty and the table
                // read from disk must have none either.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAccountInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAccountInfoEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAccountInfoEntity = new TableInfo("AccountInfoEntity", _columnsAccountInfoEntity, _foreignKeysAccountInfoEntity, _indicesAccountInfoEntity);
                final TableInfo _existingAccountInfoEntity = TableInfo.read(_db, "AccountInfoEntity");
                // Any difference from the table on disk in columns, types, nullability, key or
                // indices throws here and stops the database from opening.
                if (!_infoAccountInfoEntity.equals(_existingAccountInfoEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle AccountInfoEntity(com.qcloud.cos.setting.db.AccountInfoEntity).\n"
                            + " Expected:\n" + _infoAccountInfoEntity + "\n"
                            + " Found:\n" + _existingAccountInfoEntity);
                }
            }
        }, "12375c16aa8bc235c584a3c5383d67c9", "3960bf3efe413f37a96b94e55f355221");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The helper factory from the Room configuration creates the actual helper, using the file
        // name from config.name.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public AccountInfoDao getAccountDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from both creating one.
        if (_accountInfoDao != null) {
            return _accountInfoDao;
        } else {
            synchronized(this) {
                if(_accountInfoDao == null) {
                    _accountInfoDao = new AccountInfoDaoImpl(this);
                }
                return _accountInfoDao;
            }
        }
    }
}
