package com.qcloud.cos.backup.db;

import c.r.h_2;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackupDatabase_Impl extends BackupDatabase {
	private volatile BackupDao cachedBackupDao;
	// Wires an open callback that creates, drops and validates the two backup tables, then opens
	// the database through it.
	protected c.s.a.c_2 e(final c.r.a configuration) {
		final h_2 _openCallback = new h_2(configuration, new h_2.a(2) {
			public void a(c.s.a.b _db) {
				// Composite key: one row per user and task id, so inserting the same pair again
				// hits this primary key.
				_db.j("CREATE TABLE IF NOT EXISTS `BackupTaskEntity` (`userId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `fileType` TEXT, `state` INTEGER, `errorMessage` TEXT, `region` TEXT, `bucket` TEXT, `key` TEXT, `localUri` TEXT, `cosUri` TEXT, `name` TEXT, `uploadId` TEXT, `size` INTEGER NOT NULL, `complete` INTEGER NOT NULL, `isCurrent` INTEGER NOT NULL, `speed` INTEGER NOT NULL, PRIMARY KEY(`userId`, `taskId`))");
				_db.j("CREATE TABLE IF NOT EXISTS `BackupSnapshotEntity` (`userId` TEXT NOT NULL, `backupState` INTEGER, `backupConfig` TEXT, `prepareTotal` INTEGER NOT NULL, `prepareComplete` INTEGER NOT NULL, `backupTotal` INTEGER NOT NULL, `backupComplete` INTEGER NOT NULL, `backupFailed` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `lastUploadSuccessKey` TEXT, PRIMARY KEY(`userId`))");
				_db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This hash must stay identical to the first string passed after the callback
				// below.
				_db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"79fe402b675c138a39d5c73961b1bf2c\")");
			}

			public void b(c.s.a.b _db) {
				// Removes every stored backup task and snapshot for all users.
				_db.j("DROP TABLE IF EXISTS `BackupTaskEntity`");
				_db.j("DROP TABLE IF EXISTS `BackupSnapshotEntity`");
			}

			protected void c(c.s.a.b _db) {
				// Skipped when the list is null; with a null list nothing runs here.
				if (BackupDatabase_Impl.this.g != null) {
					int _size = BackupDatabase_Impl.this.g.size();

					for(int _i = 0; _i < _size; ++_i) {
						(BackupDatabase_Impl.this.g.get(_i)).a(_db);
					}
				}

			}

			public void d(c.s.a.b _db) {
				// Assigned before the calls below so they already see the opened database.
				BackupDatabase_Impl.this.a_4 = _db;
				BackupDatabase_Impl.this.m(_db);
				if (BackupDatabase_Impl.this.g != null) {
					int _size = BackupDatabase_Impl.this.g.size();

					for(int _i = 0; _i < _size; ++_i) {
						(BackupDatabase_Impl.this.g.get(_i)).b(_db);
					}
				}

			}

			protected void e(c.s.a.b _db) {
				// Expected schema for validation; capacity 16 equals the column count. Each entry
				// is name, type, not-null flag and primary-key position: userId 1, taskId 2,
				// others 0.
				HashMap<String, c.r.l.b.a> _columnsBackupTaskEntity = new HashMap<>(16);
				_columnsBackupTaskEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
				_columnsBackupTaskEntity.put("taskId", new c.r.l.b.a("taskId", "TEXT", true, 2));
				_columnsBackupTaskEntity.put("fileType", new c.r.l.b.a("fileType", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("state", new c.r.l.b.a("state", "INTEGER", false, 0));
				_columnsBackupTaskEntity.put("errorMessage", new c.r.l.b.a("errorMessage", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("key", new c.r.l.b.a("key", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("localUri", new c.r.l.b.a("localUri", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("cosUri", new c.r.l.b.a("cosUri", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("name", new c.r.l.b.a("name", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("uploadId", new c.r.l.b.a("uploadId", "TEXT", false, 0));
				_columnsBackupTaskEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("complete", new c.r.l.b.a("complete", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("isCurrent", new c.r.l.b.a("isCurrent", "INTEGER", true, 0));
				_columnsBackupTaskEntity.put("speed", new c.r.l.b.a("speed", "INTEGER", true, 0));
				HashSet<c.r.l.b.b_2> _foreignKeysBackupTaskEntity = new HashSet<>(0);
				HashSet<c.r.l.b.d_2> _indicesBackupTaskEntity = new HashSet<>(0);
				c.r.l.b _infoBackupTaskEntity = new c.r.l.b("BackupTaskEntity", _columnsBackupTaskEntity, _foreignKeysBackupTaskEntity, _indicesBackupTaskEntity);
				c.r.l.b _existingBackupTaskEntity = c.r.l.b.a(_db, "BackupTaskEntity");
				// Any difference from the on-disk table aborts opening with both layouts in the
				// message; the snapshot table is checked only after this one passes.
				if (!_infoBackupTaskEntity.equals(_existingBackupTaskEntity)) {
					throw new IllegalStateException("Migration didn't properly handle BackupTaskEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupTaskEntity).\n" + " Expected:\n" + _infoBackupTaskEntity + "\n" + " Found:\n" + _existingBackupTaskEntity);
				} else {
					// Ten columns, with userId as the sole key at position 1; not-null flags
					// mirror the CREATE statement.
					HashMap<String, c.r.l.b.a> _columnsBackupSnapshotEntity = new HashMap<>(10);
					_columnsBackupSnapshotEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
					_columnsBackupSnapshotEntity.put("backupState", new c.r.l.b.a("backupState", "INTEGER", false, 0));
					_columnsBackupSnapshotEntity.put("backupConfig", new c.r.l.b.a("backupConfig", "TEXT", false, 0));
					_columnsBackupSnapshotEntity.put("prepareTotal", new c.r.l.b.a("prepareTotal", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("prepareComplete", new c.r.l.b.a("prepareComplete", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupTotal", new c.r.l.b.a("backupTotal", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupComplete", new c.r.l.b.a("backupComplete", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("backupFailed", new c.r.l.b.a("backupFailed", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("speed", new c.r.l.b.a("speed", "INTEGER", true, 0));
					_columnsBackupSnapshotEntity.put("lastUploadSuccessKey", new c.r.l.b.a("lastUploadSuccessKey", "TEXT", false, 0));
					HashSet<c.r.l.b.b_2> _foreignKeysBackupSnapshotEntity = new HashSet<>(0);
					HashSet<c.r.l.b.d_2> _indicesBackupSnapshotEntity = new HashSet<>(0);
					c.r.l.b _infoBackupSnapshotEntity = new c.r.l.b("BackupSnapshotEntity", _columnsBackupSnapshotEntity, _foreignKeysBackupSnapshotEntity, _indicesBackupSnapshotEntity);
					c.r.l.b _existingBackupSnapshotEntity = c.r.l.b.a(_db, "BackupSnapshotEntity");
					if (!_infoBackupSnapshotEntity.equals(_existingBackupSnapshotEntity)) {
						throw new IllegalStateException("Migration didn't properly handle BackupSnapshotEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupSnapshotEntity).\n" + " Expected:\n" + _infoBackupSnapshotEntity + "\n" + " Found:\n" + _existingBackupSnapshotEntity);
					}
				}
			}
		}, "79fe402b675c138a39d5c73961b1bf2c", "2e9d58cb6f374121881fc8e5c5cce80a");
		c.s.a.c_2.b.a builder = c.s.a.c_2.b.a(configuration.b);
		builder.c(configuration.c);
		builder.b(_openCallback);
		c.s.a.c_2.b _sqliteConfig = builder.a();
		return configuration.a.a(_sqliteConfig);
	}

	protected c.r.d_2 d() {
		return new c.r.d_2(this, "BackupTaskEntity", "BackupSnapshotEntity");
	}

	@Override
	public BackupDao backupDao() {
		// Double-checked lazy creation: the volatile field lets this unlocked read skip the lock
		// once set, and the locked re-check keeps it to one DAO per database.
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
