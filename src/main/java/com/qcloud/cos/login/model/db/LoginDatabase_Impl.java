/*
 * Room implementation of LoginDatabase over a single LoginEntity table at schema version 3.
 * createOpenHelper wraps a RoomOpenHelper delegate, which creates, drops and validates the table,
 * in the helper made by the configured factory. The invalidation tracker watches LoginEntity,
 * clearAllTables empties the table, and getLoginDao lazily builds one LoginDaoImpl for the
 * database.
 */
package com.qcloud.cos.login.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class LoginDatabase_Impl extends LoginDatabase {
  /**
   * volatile so the unlocked read in getLoginDao sees a fully built DAO published by another
   * thread.
   */
  private volatile LoginDao _loginDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version; RoomOpenHelper compares the hash strings with the one stored in
    // room_master_table when the database opens, and a mismatch it cannot migrate fails the open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // timestamp alone is the primary key, so each row needs a distinct value; secretExpire and
        // updateTimestamp are NOT NULL, and every other column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LoginEntity` (`timestamp` INTEGER NOT NULL, `type` INTEGER, `state` INTEGER, `name` TEXT, `password` TEXT, `secretId` TEXT, `secretKey` TEXT, `secretToken` TEXT, `secretExpire` INTEGER NOT NULL, `uin` TEXT, `sKey` TEXT, `cookie` TEXT, `clientId` TEXT, `clientCode` TEXT, `clientToken` TEXT, `userOpenId` TEXT, `shareInfo` TEXT, `updateTimestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema hash at creation so later opens can confirm that the stored schema
        // matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4d7e83151df83f926de46f0d8abeb5f4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room recreates the database, for example on a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `LoginEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards to the callbacks registered on the database builder, in order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before the callbacks run, so
        // they already see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema: each Column gives the name, SQL type, not-null flag and primary key
        // position, with timestamp at position 1 and all others at 0.
        final HashMap<String, TableInfo.Column> _columnsLoginEntity = new HashMap<String, TableInfo.Column>(18);
        _columnsLoginEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1));
        _columnsLoginEntity.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsLoginEntity.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsLoginEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLoginEntity.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsLoginEntity.put("secretId", new TableInfo.Column("secretId", "TEXT", false, 0));
        _columnsLoginEntity.put("secretKey", new TableInfo.Column("secretKey", "TEXT", false, 0));
        _columnsLoginEntity.put("secretToken", new TableInfo.Column("secretToken", "TEXT", false, 0));
        _columnsLoginEntity.put("secretExpire", new TableInfo.Column("secretExpire", "INTEGER", true, 0));
        _columnsLoginEntity.put("uin", new TableInfo.Column("uin", "TEXT", false, 0));
        _columnsLoginEntity.put("sKey", new TableInfo.Column("sKey", "TEXT", false, 0));
        _columnsLoginEntity.put("cookie", new TableInfo.Column("cookie", "TEXT", false, 0));
        _columnsLoginEntity.put("clientId", new TableInfo.Column("clientId", "TEXT", false, 0));
        _columnsLoginEntity.put("clientCode", new TableInfo.Column("clientCode", "TEXT", false, 0));
        _columnsLoginEntity.put("clientToken", new TableInfo.Column("clientToken", "TEXT", false, 0));
        _columnsLoginEntity.put("userOpenId", new TableInfo.Column("userOpenId", "TEXT", false, 0));
        _columnsLoginEntity.put("shareInfo", new TableInfo.Column("shareInfo", "TEXT", false, 0));
        _columnsLoginEntity.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoginEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoginEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoginEntity = new TableInfo("LoginEntity", _columnsLoginEntity, _foreignKeysLoginEntity, _indicesLoginEntity);
        final TableInfo _existingLoginEntity = TableInfo.read(_db, "LoginEntity");
        // Any difference in columns, types, nullability, foreign keys or indices after a migration
        // throws, with both schemas in the message.
        if (! _infoLoginEntity.equals(_existingLoginEntity)) {
          throw new IllegalStateException("Migration didn't properly handle LoginEntity(com.qcloud.cos.login.model.db.LoginEntity).\n"
                  + " Expected:\n" + _infoLoginEntity + "\n"
                  + " Found:\n" + _existingLoginEntity);
        }
      }
    }, "4d7e83151df83f926de46f0d8abeb5f4", "ac0ba5df9c3f6f5c814e3a10c0287039");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only LoginEntity is tracked, so observers are invalidated by changes to that table.
    return new InvalidationTracker(this, "LoginEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The rows are deleted inside a transaction, so they are removed together or not at all.
      _db.execSQL("DELETE FROM `LoginEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // In finally, a full WAL checkpoint runs, and VACUUM follows only outside a transaction,
      // since SQLite rejects VACUUM inside one; this shrinks the file after the delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LoginDao getLoginDao() {
    // Double-checked locking: once the DAO exists the fast path skips the lock, and the second
    // check inside the lock stops two threads from each creating one.
    if (_loginDao != null) {
      return _loginDao;
    } else {
      synchronized(this) {
        if(_loginDao == null) {
          _loginDao = new LoginDaoImpl(this);
        }
        return _loginDao;
      }
    }
  }
}
