/*
 * Concrete Room database for the two backup tables. createOpenHelper wires a delegate that creates
 * and drops the BackupTaskEntity and BackupSnapshotEntity tables, and after a migration checks
 * that their on-disk shape matches the expected columns. Opening stores the database and starts an
 * invalidation tracker over both tables, so observers learn of writes. clearAllTables empties both
 * tables in one transaction, and backupDao lazily creates and caches a single BackupDaoImpl.
 */
package com.qcloud.cos.backup.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackupDatabase_Impl extends BackupDatabase {
	// Written only under the lock in backupDao; volatile lets the unlocked fast path see a fully
	// constructed instance.
	private volatile BackupDao cachedBackupDao;
	protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
		// The 2 given to the delegate is the schema version; RoomOpenHelper checks the two hash
		// strings passed at the end against the one stored in room_master_table when the database
		// opens.
		final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
			public void createAllTables(SupportSQLiteDatabase _db) {
				// The composite key allows at most one row per (userId, taskId) pair; size,
				// complete, isCurrent and speed must always hold a value, while the other non-key
				// columns may be NULL.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `BackupTaskEntity` (`userId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `fileType` TEXT, `state` INTEGER, `errorMessage` TEXT, `region` TEXT, `bucket` TEXT, `key` TEXT, `localUri` TEXT, `cosUri` TEXT, `name` TEXT, `uploadId` TEXT, `size` INTEGER NOT NULL, `complete` INTEGER NOT NULL, `isCurrent` INTEGER NOT NULL, `speed` INTEGER NOT NULL, PRIMARY KEY(`userId`, `taskId`))");
				// Keyed by userId alone, so each user has at most one snapshot row.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `BackupSnapshotEntity` (`userId` TEXT NOT NULL, `backupState` INTEGER, `backupConfig` TEXT, `prepareTotal` INTEGER NOT NULL, `prepareComplete` INTEGER NOT NULL, `backupTotal` INTEGER NOT NULL, `backupComplete` INTEGER NOT NULL, `backupFailed` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `lastUploadSuccessKey` TEXT, PRIMARY KEY(`userId`))");
				// Holds the identity hash in a single fixed-id row; INSERT OR REPLACE overwrites
				// that row instead of adding a second one.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"79fe402b675c138a39d5c73961b1bf2c\")");
			}

			// Drops only the two entity tables; room_master_table is left in place.
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `BackupTaskEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `BackupSnapshotEntity`");
			}

			protected void onCreate(SupportSQLiteDatabase _db) {
				// mCallbacks is null when none were registered, so the loop is skipped; otherwise
				// each callback runs after the tables exist.
				if (BackupDatabase_Impl.this.mCallbacks != null) {
					int _size = BackupDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						(BackupDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
					}
				}

			}

			public void onOpen(SupportSQLiteDatabase _db) {
				// mDatabase and the invalidation tracker are set before user callbacks run, so
				// those callbacks already see an open, tracked database.
				BackupDatabase_Impl.this.mDatabase = _db;
				BackupDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (BackupDatabase_Impl.this.mCallbacks != null) {
					int _size = BackupDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						(BackupDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
					}
				}

			}

			// Builds the expected TableInfo for each table and compares it with the schema read
			// from disk. A mismatch throws with both shapes in the message, and the snapshot table
			// is checked only after the task table passes.
			protected void validateMigration(SupportSQLiteDatabase _db) {
				HashMap<String, TableInfo.Column> _columnsBackupTaskEntity = new HashMap<>(16);
				// The last argument is the primary-key position: userId is 1 and taskId is 2,
				// matching PRIMARY KEY(userId, taskId), while 0 means the column is not part of
				// the key.
				_columnsBackupTaskEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
				_columnsBackupTaskEntity.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 2));
				_columnsBackupTaskEntity.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
				_columnsBackupTaskEntity.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("key", new TableInfo.Column("key", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("localUri", new TableInfo.Column("localUri", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("cosUri", new TableInfo.Column("cosUri", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("complete", new TableInfo.Column("complete", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("isCurrent", new TableInfo.Column("isCurrent", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
				HashSet<TableInfo.ForeignKey> _foreignKeysBackupTaskEntity = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesBackupTaskEntity = new HashSet<>(0);
				TableInfo _infoBackupTaskEntity = new TableInfo("BackupTaskEntity", _columnsBackupTaskEntity, _foreignKeysBackupTaskEntity, _indicesBackupTaskEntity);
				TableInfo _existingBackupTaskEntity = TableInfo.read(_db, "BackupTaskEntity");
				// Equality covers the table name, columns and foreign keys, so any change to a
				// column's type, nullability or key position fails here.
				if (!_infoBackupTaskEntity.equals(_existingBackupTaskEntity)) {
					throw new IllegalStateException("Migration didn't properly handle BackupTaskEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupTaskEntity).\n" + " Expected:\n" + _infoBackupTaskEntity + "\n" + " Found:\n" + _existingBackupTaskEntity);
				} else {
					HashMap<String, TableInfo.Column> _columnsBackupSnapshotEntity = new HashMap<>(10);
					_columnsBackupSnapshotEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
					_columnsBackupSnapshotEntity.put("backupState", new TableInfo.Column("backupState", "INTEGER", false, 0));
					_columnsBackupSnapshotEntity.put("backupConfig", new TableInfo.Column("backupConfig", "TEXT", false, 0));
					_columnsBackupSnapshotEntity.put("prepareTotal", new TableInfo.Column("prepareTotal", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("prepareComplete", new TableInfo.Column("prepareComplete", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupTotal", new TableInfo.Column("backupTotal", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupComplete", new TableInfo.Column("backupComplete", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupFailed", new TableInfo.Column("backupFailed", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("lastUploadSuccessKey", new TableInfo.Column("lastUploadSuccessKey", "TEXT", false, 0));
					HashSet<TableInfo.ForeignKey> _foreignKeysBackupSnapshotEntity = new HashSet<>(0);
					HashSet<TableInfo.Index> _indicesBackupSnapshotEntity = new HashSet<>(0);
					TableInfo _infoBackupSnapshotEntity = new TableInfo("BackupSnapshotEntity", _columnsBackupSnapshotEntity, _foreignKeysBackupSnapshotEntity, _indicesBackupSnapshotEntity);
					TableInfo _existingBackupSnapshotEntity = TableInfo.read(_db, "BackupSnapshotEntity");
					if (!_infoBackupSnapshotEntity.equals(_existingBackupSnapshotEntity)) {
						throw new IllegalStateException("Migration didn't properly handle BackupSnapshotEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupSnapshotEntity).\n" + " Expected:\n" + _infoBackupSnapshotEntity + "\n" + " Found:\n" + _existingBackupSnapshotEntity);
					}
				}
			}
		}, "79fe402b675c138a39d5c73961b1bf2c", "2e9d58cb6f374121881fc8e5c5cce80a");
		// The helper gets the configuration's context, its file name and the callback above, and
		// the configured factory picks the concrete SQLite implementation.
		SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
		builder.name(configuration.name);
		builder.callback(_openCallback);
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
		return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	protected InvalidationTracker createInvalidationTracker() {
		// Both tables are tracked, so a write to either one notifies the observers registered on
		// it.
		return new InvalidationTracker(this, "BackupTaskEntity", "BackupSnapshotEntity");
	}

	@Override
	public void clearAllTables() {
		// Guards against running this blocking delete-and-vacuum work on the main thread.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `BackupTaskEntity`");
			_db.execSQL("DELETE FROM `BackupSnapshotEntity`");
			super.setTransactionSuccessful();
		} finally {
			// Ends the transaction even if a delete throws, rolling back when
			// setTransactionSuccessful was not reached, and then forces a full WAL checkpoint.
			super.endTransaction();
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer
			// transaction is still open on this connection.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public BackupDao backupDao() {
		// Fast path without locking once the DAO exists; the null check is repeated under the lock
		// so that concurrent first callers create only one instance.
		if (cachedBackupDao != null) {
			return cachedBackupDao;
		}

		synchronized(this) {
			if(cachedBackupDao == null) {
				cachedBackupDao = new BackupDaoImpl(this);
			}
			return cachedBackupDao;
		}
	}
}
