/*
 * Concrete database behind CommonDb. It creates and drops three tables, checks their shape after
 * migrations and lazily builds one DAO of each kind. createOpenHelper wraps a RoomOpenHelper
 * delegate at schema version 3 in an SQLite helper made by the configured factory, which calls
 * createAllTables and onCreate on a new file and onOpen on each open. The DAO getters lock on the
 * instance and cache in volatile fields, so every call after the first returns the same object.
 * clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package com.qcloud.cos.base.ui;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import com.qcloud.cos.base.ui.search.dao.SearchDao;
import com.qcloud.cos.base.ui.search.dao.SearchDaoImpl;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDaoImpl;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class CommonDb_Impl extends CommonDb {
    /**
     * Caches the RedDotDaoImpl built by redDotDao; each cache field is matched to a getter by its
     * type, not by its name.
     */
    private volatile RedDotDao searchDao;

    /**
     * Caches the RedPointDaoImpl returned by redPointInfoDao.
     */
    private volatile RedPointDao redDotDao;

    /**
     * Caches the SearchDaoImpl returned by searchDao.
     */
    private volatile SearchDao redPointInfoDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names match the three tables created in createAllTables below; keep the two in step.
        return new InvalidationTracker(this, "RedPointInfo", "SearchEntity", "RedDotEntity");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries, since the deletes and the VACUUM run directly.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together. If one throws, setTransactionSuccessful is
            // skipped and endTransaction rolls them all back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RedPointInfo`");
            _db.execSQL("DELETE FROM `SearchEntity`");
            _db.execSQL("DELETE FROM `RedDotEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failed delete. The full checkpoint moves the write-ahead log into
            // the main file before compaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite will not VACUUM inside a transaction, so this step is skipped when the
            // connection is still inside an outer transaction begun by the caller.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The same literal written into room_master_table in a is also passed as the first string
        // to RoomOpenHelper below.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            // Runs for a new database. IF NOT EXISTS makes each statement harmless if its table is
            // already present.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RedPointInfo` (`path` TEXT NOT NULL, `type` INTEGER NOT NULL, `number` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, PRIMARY KEY(`path`))");
                // The primary key is the pair (key, search), so the same search text can be stored
                // once per key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchEntity` (`key` TEXT NOT NULL, `search` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`key`, `search`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RedDotEntity` (`path` TEXT NOT NULL, `number` INTEGER NOT NULL, `visible` INTEGER NOT NULL, PRIMARY KEY(`path`))");
                // Room's bookkeeping table. Its single row holds the identity hash that
                // RoomOpenHelper compares when the database is opened.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE with a fixed id keeps exactly one row, overwriting any earlier hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cef0da8842be82f5852350d2d0933667\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the three entity tables and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `RedPointInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `SearchEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `RedDotEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // A null mCallbacks is skipped. Otherwise each element is cast to RoomDatabase.Callback and given the
                // database in list order.
                if (CommonDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CommonDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) CommonDb_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before internalInitInvalidationTracker is called and before the callbacks run.
                CommonDb_Impl.this.mDatabase = _db;
                CommonDb_Impl.this.internalInitInvalidationTracker(_db);
                if (CommonDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CommonDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) CommonDb_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each expected table is built column by column and compared with TableInfo.read
                // of the live database. Any difference in name, type, nullability or primary-key
                // position throws, with both descriptions in the message. The last argument of
                // each Column is its position in the primary key, and 0 means it is not part of
                // the key.
                final HashMap<String, TableInfo.Column> _columnsRedPointInfo = new HashMap<String, TableInfo.Column>(4);
                _columnsRedPointInfo.put("path", new TableInfo.Column("path", "TEXT", true, 1));
                _columnsRedPointInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsRedPointInfo.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsRedPointInfo.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRedPointInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRedPointInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRedPointInfo = new TableInfo("RedPointInfo", _columnsRedPointInfo, _foreignKeysRedPointInfo, _indicesRedPointInfo);
                final TableInfo _existingRedPointInfo = TableInfo.read(_db, "RedPointInfo");
                if (!_infoRedPointInfo.equals(_existingRedPointInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle RedPointInfo(com.qcloud.cos.base.ui.service.redpoint.db.RedPointInfo).\n"
                            + " Expected:\n" + _infoRedPointInfo + "\n"
                            + " Found:\n" + _existingRedPointInfo);
                }
                // key and search carry positions 1 and 2, matching the composite PRIMARY KEY(key,
                // search) in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsSearchEntity = new HashMap<String, TableInfo.Column>(3);
                _columnsSearchEntity.put("key", new TableInfo.Column("key", "TEXT", true, 1));
                _columnsSearchEntity.put("search", new TableInfo.Column("search", "TEXT", true, 2));
                _columnsSearchEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSearchEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSearchEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSearchEntity = new TableInfo("SearchEntity", _columnsSearchEntity, _foreignKeysSearchEntity, _indicesSearchEntity);
                final TableInfo _existingSearchEntity = TableInfo.read(_db, "SearchEntity");
                if (!_infoSearchEntity.equals(_existingSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SearchEntity(com.qcloud.cos.base.ui.db.entity.SearchEntity).\n"
                            + " Expected:\n" + _infoSearchEntity + "\n"
                            + " Found:\n" + _existingSearchEntity);
                }
                // Mirrors the RedDotEntity CREATE statement: path is the only key column, and
                // number and visible are non-null integers.
                final HashMap<String, TableInfo.Column> _columnsRedDotEntity = new HashMap<String, TableInfo.Column>(3);
                _columnsRedDotEntity.put("path", new TableInfo.Column("path", "TEXT", true, 1));
                _columnsRedDotEntity.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsRedDotEntity.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRedDotEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRedDotEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRedDotEntity = new TableInfo("RedDotEntity", _columnsRedDotEntity, _foreignKeysRedDotEntity, _indicesRedDotEntity);
                final TableInfo _existingRedDotEntity = TableInfo.read(_db, "RedDotEntity");
                if (!_infoRedDotEntity.equals(_existingRedDotEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle RedDotEntity(com.qcloud.cos.base.ui.service.reddot.db.RedDotEntity).\n"
                            + " Expected:\n" + _infoRedDotEntity + "\n"
                            + " Found:\n" + _existingRedDotEntity);
                }
            }
        }, "cef0da8842be82f5852350d2d0933667", "515dc1af088b141764640dc6ad1cc2c0");
        // The helper takes the database name from the configuration and the RoomOpenHelper as its
        // callback, so opening the file runs through the delegate above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory held in the configuration decides which SQLite helper implementation is
        // returned.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Double-checked creation: the unlocked read of the volatile field returns a cached DAO at
     * once, and the second check inside the lock stops two threads from each building one.
     */
    @Override
    public RedDotDao redDotDao() {
        if (searchDao != null) {
            return searchDao;
        } else {
            synchronized (this) {
                if(searchDao == null) {
                    searchDao = new RedDotDaoImpl(this);
                }
                return searchDao;
            }
        }
    }

    /**
     * Same pattern, with the field named redDotDao as the cache.
     */
    @Override
    public RedPointDao redPointInfoDao() {
        if (redDotDao != null) {
            return redDotDao;
        } else {
            synchronized (this) {
                if(redDotDao == null) {
                    redDotDao = new RedPointDaoImpl(this);
                }
                return redDotDao;
            }
        }
    }

    /**
     * Same pattern, with the field named redPointInfoDao as the cache.
     */
    @Override
    public SearchDao searchDao() {
        if (redPointInfoDao != null) {
            return redPointInfoDao;
        } else {
            synchronized (this) {
                if(redPointInfoDao == null) {
                    redPointInfoDao = new SearchDaoImpl(this);
                }
                return redPointInfoDao;
            }
        }
    }
}
