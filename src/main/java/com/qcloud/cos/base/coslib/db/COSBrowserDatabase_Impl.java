/*
 * Builds and runs a SQLite database through AndroidX Room and keeps four views of one schema in
 * step. createOpenHelper wires a delegate into RoomOpenHelper: createAllTables(db) creates the
 * tables on a new file, validateMigration(db) compares each live table with an expected layout,
 * and onOpen(db) stores the connection and starts the invalidation tracker. clearAllTables()
 * empties the same 21 tables in one transaction, then checkpoints and compacts the file. The six
 * DAO getters share one lock on this instance and each builds its DAO lazily with this database.
 * The tracker list, the CREATE, DROP and DELETE statements and the validation blocks must all name
 * the same tables.
 */
package com.qcloud.cos.base.coslib.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import com.qcloud.cos.base.coslib.db.dao.BucketConfigDao;
import com.qcloud.cos.base.coslib.db.dao.BucketConfigDaoImpl;
import com.qcloud.cos.base.coslib.db.dao.DownloadTaskDao;
import com.qcloud.cos.base.coslib.db.dao.ObjectDao;
import com.qcloud.cos.base.coslib.db.dao.ObjectDaoImpl;
import com.qcloud.cos.base.coslib.db.dao.PathAndBucketDao;
import com.qcloud.cos.base.coslib.db.dao.PathAndBucketDaoImpl;
import com.qcloud.cos.base.coslib.db.dao.RecordDao;
import com.qcloud.cos.base.coslib.db.dao.SearchObjectDao;
import com.qcloud.cos.base.coslib.db.dao.SearchObjectDaoImpl;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.UploadTaskDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete COSBrowserDatabase over 21 entity tables plus room_master_table: createAllTables(db) creates them,
 * dropAllTables(db) drops them, validateMigration(db) checks their layout, and six getters each hand out one DAO created on
 * first use.
 */
public final class COSBrowserDatabase_Impl extends COSBrowserDatabase {
    /**
     * Each of the six volatile fields starts null and is assigned only inside a synchronized(this)
     * block in its getter. Because it is volatile, the unlocked first read in that getter sees a
     * fully built DAO once another thread has stored it. This one backs searchObjectDao().
     */
    private volatile SearchObjectDao taskDao;

    /**
     * Null until getTaskDao() first runs. Nothing else in this class assigns it, so once set it
     * never goes back to null for the life of this database object.
     */
    private volatile RecordDao cosObjectDao;

    /**
     * Assigned only by getBucketDao(), under the lock on this instance. Its declared type is
     * ObjectDao even though the value stored is an upload DAO implementation.
     */
    private volatile ObjectDao versionsDao;

    /**
     * Assigned only by transferDao(). A read that finds it non-null skips the lock entirely.
     */
    private volatile TransferDao bucketDao;

    /**
     * Assigned only by taskDao(). Like the other five DAO fields, it is never cleared, so every
     * later call returns the first instance.
     */
    private volatile PathAndBucketDao backupMediaTaskDao;

    /**
     * Assigned only by bucketConfigDao(), whose getter shows the locking pattern the other five
     * repeat.
     */
    private volatile BucketConfigDao bucketConfigDao;

    /**
     * Room asks for this tracker so it can watch the named tables for writes. The 21 names are
     * exactly the tables built in createAllTables(db). A table left out of this list would not be
     * watched, so observers of that table would not hear of its changes. room_master_table is
     * deliberately absent because it is not an entity table.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "COSObjectEntity", "ObjectsSearchEntity", "COSBucketEntity", "DownloadTaskEntity", "UploadTaskEntity", "CredentialEntity", "SessionCredentialEntity", "BucketsSearchEntity", "SubAccountResourceEntity", "AccessPathEntity", "ListVersionsEntity", "ObjectVersionEntity", "ObjectListEntity", "ObjectEntity", "BucketEntity", "ObjectVersioningListEntity", "ObjectVersioningEntity", "PathEntity", "BackupMediaTaskEntity", "BackupMediaTaskListEntity", "BucketConfigEntity");
    }

    /**
     * Empties all 21 entity tables but keeps their definitions. room_master_table is neither
     * listed nor cleared, so the identity hash written by createAllTables(db) stays and the schema
     * check on the next open still matches.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the Room builder allowed main-thread
        // queries. The 21 deletes, the checkpoint and VACUUM below are all blocking disk work.
        super.assertNotMainThread();
        // The writable handle is taken before the transaction starts. That lets the same _db run
        // the checkpoint and VACUUM in the finally block after the transaction has ended.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful()
            // is never reached and endTransaction() rolls them all back, so no table is left
            // half-cleared.
            super.beginTransaction();
            // No table has foreign keys, so the order of these deletes has no effect. A new entity
            // table needs its own DELETE line here, or its rows survive a clear.
            _db.execSQL("DELETE FROM `COSObjectEntity`");
            _db.execSQL("DELETE FROM `ObjectsSearchEntity`");
            _db.execSQL("DELETE FROM `COSBucketEntity`");
            _db.execSQL("DELETE FROM `DownloadTaskEntity`");
            _db.execSQL("DELETE FROM `UploadTaskEntity`");
            _db.execSQL("DELETE FROM `CredentialEntity`");
            _db.execSQL("DELETE FROM `SessionCredentialEntity`");
            _db.execSQL("DELETE FROM `BucketsSearchEntity`");
            _db.execSQL("DELETE FROM `SubAccountResourceEntity`");
            _db.execSQL("DELETE FROM `AccessPathEntity`");
            _db.execSQL("DELETE FROM `ListVersionsEntity`");
            _db.execSQL("DELETE FROM `ObjectVersionEntity`");
            _db.execSQL("DELETE FROM `ObjectListEntity`");
            _db.execSQL("DELETE FROM `ObjectEntity`");
            _db.execSQL("DELETE FROM `BucketEntity`");
            _db.execSQL("DELETE FROM `ObjectVersioningListEntity`");
            _db.execSQL("DELETE FROM `ObjectVersioningEntity`");
            _db.execSQL("DELETE FROM `PathEntity`");
            _db.execSQL("DELETE FROM `BackupMediaTaskEntity`");
            _db.execSQL("DELETE FROM `BackupMediaTaskListEntity`");
            _db.execSQL("DELETE FROM `BucketConfigEntity`");
            // Marks the transaction for commit, and only after all 21 deletes have returned
            // without error.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether the deletes succeeded or threw. Afterwards they are either committed or
            // rolled back. Any exception from the try block still propagates once the checkpoint
            // and VACUUM steps finish.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. If clearAllTables() was called while an
            // outer transaction was open, endTransaction() only ended the nested level and
            // inTransaction() is still true. VACUUM is then skipped instead of raising an error.
            if (!_db.inTransaction()) {
                // Rebuilds the database file so the pages freed by the 21 deletes are given back
                // to the file system, not kept as free pages inside the file.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The anonymous
     * delegate carries schema version 10 and the create, drop, open and validation steps. The two
     * strings after it are the hashes RoomOpenHelper checks against room_master_table. The factory
     * from the configuration then wraps everything.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string after the callback is the same literal that createAllTables(db) writes into
        // room_master_table. Changing the schema without updating both copies together leaves them
        // out of step.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            // Creates every table and records the schema identity hash.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every statement uses IF NOT EXISTS, so running createAllTables(db) on a database that already
                // has some of these tables does not fail. It also never alters such a table, so an
                // existing table with an older layout stays as it is, and validateMigration(db) is what rejects
                // it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `COSObjectEntity` (`fullPath` TEXT NOT NULL, `name` TEXT NOT NULL, `modifyTime` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `listTime` INTEGER NOT NULL, `etag` TEXT, `searchId` TEXT, PRIMARY KEY(`fullPath`))");
                // The key column is marked NOT NULL explicitly. SQLite, unlike standard SQL,
                // otherwise lets a non-integer primary key column hold NULL. Every TEXT key in
                // this schema follows the same rule.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectsSearchEntity` (`id` TEXT NOT NULL, `marker` TEXT, `trunked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `COSBucketEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, PRIMARY KEY(`name`))");
                // The key is the pair (startTime, cosPath). Two downloads of the same cosPath are
                // separate rows as long as their startTime differs, while inserting the same pair
                // again conflicts with the existing row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadTaskEntity` (`userId` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `cosPath` TEXT NOT NULL, `localPath` TEXT, `localUri` TEXT NOT NULL, `versionId` TEXT, `size` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `state` INTEGER NOT NULL, `etag` TEXT NOT NULL, `speed` TEXT, `errorMessage` TEXT, `recoverable` INTEGER NOT NULL, `isInsertMediaStore` INTEGER NOT NULL, PRIMARY KEY(`startTime`, `cosPath`))");
                // The columns match DownloadTaskEntity up to recoverable. The key is (startTime,
                // localUri) instead of (startTime, cosPath), and uploadId and cosObjectDetail take
                // the place of isInsertMediaStore.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UploadTaskEntity` (`userId` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `cosPath` TEXT NOT NULL, `localPath` TEXT, `localUri` TEXT NOT NULL, `versionId` TEXT, `size` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `state` INTEGER NOT NULL, `etag` TEXT NOT NULL, `speed` TEXT, `errorMessage` TEXT, `recoverable` INTEGER NOT NULL, `uploadId` TEXT, `cosObjectDetail` TEXT, PRIMARY KEY(`startTime`, `localUri`))");
                // One row per secretId, and both columns are NOT NULL. A second row with the same
                // secretId conflicts with the first unless the insert replaces it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CredentialEntity` (`secretId` TEXT NOT NULL, `secretKey` TEXT NOT NULL, PRIMARY KEY(`secretId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SessionCredentialEntity` (`uin` TEXT NOT NULL, `sKey` TEXT NOT NULL, `psKey` TEXT, PRIMARY KEY(`uin`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BucketsSearchEntity` (`userId` TEXT NOT NULL, `offset` INTEGER NOT NULL, `trunked` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                // The only table whose single key column is INTEGER. Declared this way, that
                // column is an alias for SQLite's rowid.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SubAccountResourceEntity` (`key` INTEGER NOT NULL, `uin` TEXT, `region` TEXT, `path` TEXT, `createTime` TEXT, PRIMARY KEY(`key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AccessPathEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, `uin` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`name`, `path`))");
                // All three key columns are NOT NULL, so this table holds at most one row per
                // combination of bucket, prefix and delimiter.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ListVersionsEntity` (`bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT NOT NULL, `keyMarker` TEXT, `versionIdMarker` TEXT, `isTruncated` INTEGER NOT NULL, PRIMARY KEY(`bucket`, `prefix`, `delimiter`))");
                // Unlike ListVersionsEntity, prefix and delimiter here are nullable and outside
                // the key, which is (bucket, key, versionId). The same version seen under two
                // prefixes therefore maps to a single row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectVersionEntity` (`bucket` TEXT NOT NULL, `prefix` TEXT, `delimiter` TEXT, `key` TEXT NOT NULL, `versionId` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, `lastModified` TEXT, `etag` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `resultType` TEXT, PRIMARY KEY(`bucket`, `key`, `versionId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectListEntity` (`nextMarker` TEXT, `trunked` INTEGER NOT NULL, `id` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT, PRIMARY KEY(`id`))");
                // listId is part of the key, so the same bucket and key may appear once per
                // listId. region is required but does not take part in uniqueness.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `key` TEXT NOT NULL, `modifyTime` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `etag` TEXT, `listId` TEXT NOT NULL, `isItCollected` INTEGER NOT NULL, PRIMARY KEY(`bucket`, `key`, `listId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BucketEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `createTime` TEXT, `type` TEXT, `userId` TEXT, PRIMARY KEY(`bucket`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectVersioningListEntity` (`id` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT, `nextKeyMarker` TEXT, `nextVersionIdMarker` TEXT, `trunked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Keyed on (bucket, key, versionId, listId), the only four-column key in the
                // schema. It extends ObjectEntity's keying with versionId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ObjectVersioningEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `key` TEXT NOT NULL, `versionId` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, `lastModified` TEXT, `etag` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `resultType` TEXT, `listId` TEXT NOT NULL, PRIMARY KEY(`bucket`, `key`, `versionId`, `listId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `PathEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `createTime` TEXT, `type` TEXT, `userId` TEXT, `prefix` TEXT NOT NULL, PRIMARY KEY(`bucket`, `prefix`))");
                // The key is (userId, uri), the tenth and eleventh columns. Key order comes from
                // the PRIMARY KEY clause, not from column order, which is why
                // validateMigration(db) gives userId 1 and uri 2. speed is INTEGER here, while the
                // two task tables declare it TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BackupMediaTaskEntity` (`region` TEXT, `bucket` TEXT, `cosKey` TEXT, `name` TEXT, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `state` INTEGER NOT NULL, `errorMessage` TEXT, `speed` INTEGER NOT NULL, `userId` TEXT NOT NULL, `uri` TEXT NOT NULL, `crc` TEXT, `uploadId` TEXT, `lastModify` INTEGER NOT NULL, `exifAddTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `completeTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `backup` INTEGER NOT NULL, `type` TEXT, `isOld` INTEGER NOT NULL, PRIMARY KEY(`userId`, `uri`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BackupMediaTaskListEntity` (`userId` TEXT NOT NULL, `state` INTEGER NOT NULL, `prepareProgress` INTEGER NOT NULL, `currentComplete` INTEGER NOT NULL, `close` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                // The two DomainType columns are INTEGER without NOT NULL, so unlike most INTEGER
                // columns here they can hold NULL. validateMigration(db) marks them false to match.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BucketConfigEntity` (`userId` TEXT NOT NULL, `region` TEXT, `bucket` TEXT NOT NULL, `preferDownloadDomainType` INTEGER, `preferDownloadDomain` TEXT, `preferUploadDomainType` INTEGER, `preferUploadDomain` TEXT, PRIMARY KEY(`userId`, `bucket`))");
                // Holds the row that records the schema identity. It is created with the entity
                // tables, and clearAllTables() leaves it untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE overwrites the row with id 42 when this runs again instead of
                // failing on the duplicate key, so that id keeps one hash row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"709a03efa80be470eaea678f5fc3fa3b\")");
            }

            // Drops every table.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets dropAllTables(db) run when some tables are already gone. room_master_table is
                // not dropped here.
                db.execSQL("DROP TABLE IF EXISTS `COSObjectEntity`");
                // The drops follow the same table order as the creates. With no foreign keys
                // between tables, the order has no effect on whether a drop succeeds.
                db.execSQL("DROP TABLE IF EXISTS `ObjectsSearchEntity`");
                db.execSQL("DROP TABLE IF EXISTS `COSBucketEntity`");
                db.execSQL("DROP TABLE IF EXISTS `DownloadTaskEntity`");
                db.execSQL("DROP TABLE IF EXISTS `UploadTaskEntity`");
                db.execSQL("DROP TABLE IF EXISTS `CredentialEntity`");
                db.execSQL("DROP TABLE IF EXISTS `SessionCredentialEntity`");
                db.execSQL("DROP TABLE IF EXISTS `BucketsSearchEntity`");
                db.execSQL("DROP TABLE IF EXISTS `SubAccountResourceEntity`");
                db.execSQL("DROP TABLE IF EXISTS `AccessPathEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ListVersionsEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ObjectVersionEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ObjectListEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ObjectEntity`");
                db.execSQL("DROP TABLE IF EXISTS `BucketEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ObjectVersioningListEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ObjectVersioningEntity`");
                db.execSQL("DROP TABLE IF EXISTS `PathEntity`");
                db.execSQL("DROP TABLE IF EXISTS `BackupMediaTaskEntity`");
                db.execSQL("DROP TABLE IF EXISTS `BackupMediaTaskListEntity`");
                // The last of 21 drops. A table added to createAllTables(db) needs a matching DROP
                // here, or it survives when Room resets the schema destructively.
                db.execSQL("DROP TABLE IF EXISTS `BucketConfigEntity`");
            }

            // Forwards the creation event to every callback registered in mCallbacks. No schema
            // work happens here, because the tables come from createAllTables(db).
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // When mCallbacks is null nothing is called. Otherwise each element's onCreate(db) runs in list
                // order. The size is read once before the loop, so elements added during it are
                // not visited.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // A callback that throws ends the loop. The callbacks after it are not
                        // called for this event, and the exception leaves onCreate(db).
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // Runs each time a connection to the file is opened, not only on first creation.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before internalInitInvalidationTracker(db) and before the elements of
                // mCallbacks are called, so any of them that read mDatabase already get this db.
                mDatabase = db;
                // Starts the tracker returned by createInvalidationTracker() on this connection
                // before any callback runs, so callbacks work with tracking already in place.
                internalInitInvalidationTracker(db);
                // As in onCreate(db), a null mCallbacks skips the loop, and each element's onOpen(db) runs in list
                // order.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // As in onCreate(db), a throwing callback ends the loop, and the callbacks
                        // after it are skipped for this open.
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Compares each table found in the database with its expected layout.
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each block below follows one rule. The boolean is true exactly for the columns
                // declared NOT NULL in createAllTables(db), and the number is the column's position in that
                // table's PRIMARY KEY, or 0 if the column is not in the key. Here fullPath is NOT
                // NULL and the sole key, giving true, 1. modifyTime is nullable and unkeyed,
                // giving false, 0.
                final HashMap<String, TableInfo.Column> _columnsCOSObjectEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsCOSObjectEntity.put("fullPath", new TableInfo.Column("fullPath", "TEXT", true, 1));
                _columnsCOSObjectEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsCOSObjectEntity.put("modifyTime", new TableInfo.Column("modifyTime", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsCOSObjectEntity.put("storageClass", new TableInfo.Column("storageClass", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("listTime", new TableInfo.Column("listTime", "INTEGER", true, 0));
                _columnsCOSObjectEntity.put("etag", new TableInfo.Column("etag", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("searchId", new TableInfo.Column("searchId", "TEXT", false, 0));
                // Every table in createAllTables(db) is created without FOREIGN KEY clauses and without indices,
                // so both sets stay empty for all 21 tables. A constraint or index added to the
                // SQL must be added here too, or this comparison will no longer match.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCOSObjectEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCOSObjectEntity = new HashSet<TableInfo.Index>(0);
                // The expected layout for COSObjectEntity, built from the column map and the two
                // empty sets. Every later block builds its own in the same way.
                final TableInfo _infoCOSObjectEntity = new TableInfo("COSObjectEntity", _columnsCOSObjectEntity, _foreignKeysCOSObjectEntity, _indicesCOSObjectEntity);
                // Reads the table as it exists in db into the same form. A table that is absent
                // reads back with no columns, so it also fails the comparison below.
                final TableInfo _existingCOSObjectEntity = TableInfo.read(db, "COSObjectEntity");
                // Needs an exact match. An extra or missing column, a flipped NOT NULL or a
                // shifted key position all make equals return false.
                if (! _infoCOSObjectEntity.equals(_existingCOSObjectEntity)) {
                    // The first mismatch throws and ends validateMigration(db), so tables after it
                    // are not checked in that run. The message prints both layouts side by side.
                    throw new IllegalStateException("Migration didn't properly handle COSObjectEntity(com.qcloud.cos.base.coslib.db.entity.COSObjectEntity).\n"
                            + " Expected:\n" + _infoCOSObjectEntity + "\n"
                            + " Found:\n" + _existingCOSObjectEntity);
                }
                // ObjectsSearchEntity has three columns keyed by id alone, so id gets true, 1.
                // trunked is INTEGER NOT NULL, giving true, 0, and marker is nullable. The
                // capacity passed to each HashMap equals the table's column count and only sizes
                // the map.
                final HashMap<String, TableInfo.Column> _columnsObjectsSearchEntity = new HashMap<String, TableInfo.Column>(3);
                _columnsObjectsSearchEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsObjectsSearchEntity.put("marker", new TableInfo.Column("marker", "TEXT", false, 0));
                _columnsObjectsSearchEntity.put("trunked", new TableInfo.Column("trunked", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectsSearchEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectsSearchEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectsSearchEntity = new TableInfo("ObjectsSearchEntity", _columnsObjectsSearchEntity, _foreignKeysObjectsSearchEntity, _indicesObjectsSearchEntity);
                final TableInfo _existingObjectsSearchEntity = TableInfo.read(db, "ObjectsSearchEntity");
                if (! _infoObjectsSearchEntity.equals(_existingObjectsSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectsSearchEntity(com.qcloud.cos.base.coslib.db.entity.ObjectsSearchEntity).\n"
                            + " Expected:\n" + _infoObjectsSearchEntity + "\n"
                            + " Found:\n" + _existingObjectsSearchEntity);
                }
                // In COSBucketEntity, name is the only NOT NULL column and the sole key, so it is
                // the only entry here marked true.
                final HashMap<String, TableInfo.Column> _columnsCOSBucketEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsCOSBucketEntity.put("name", new TableInfo.Column("name", "TEXT", true, 1));
                _columnsCOSBucketEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
                _columnsCOSBucketEntity.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
                _columnsCOSBucketEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCOSBucketEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCOSBucketEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCOSBucketEntity = new TableInfo("COSBucketEntity", _columnsCOSBucketEntity, _foreignKeysCOSBucketEntity, _indicesCOSBucketEntity);
                final TableInfo _existingCOSBucketEntity = TableInfo.read(db, "COSBucketEntity");
                if (! _infoCOSBucketEntity.equals(_existingCOSBucketEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle COSBucketEntity(com.qcloud.cos.base.coslib.db.entity.COSBucketEntity).\n"
                            + " Expected:\n" + _infoCOSBucketEntity + "\n"
                            + " Found:\n" + _existingCOSBucketEntity);
                }
                // DownloadTaskEntity's key positions follow PRIMARY KEY(startTime, cosPath).
                // startTime gets 1 and cosPath 2, even though cosPath is declared earlier in the
                // table. Swapping the two in either place breaks the match.
                final HashMap<String, TableInfo.Column> _columnsDownloadTaskEntity = new HashMap<String, TableInfo.Column>(17);
                _columnsDownloadTaskEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("cosPath", new TableInfo.Column("cosPath", "TEXT", true, 2));
                _columnsDownloadTaskEntity.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("localUri", new TableInfo.Column("localUri", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("versionId", new TableInfo.Column("versionId", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 1));
                _columnsDownloadTaskEntity.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("finish_time", new TableInfo.Column("finish_time", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("etag", new TableInfo.Column("etag", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("recoverable", new TableInfo.Column("recoverable", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("isInsertMediaStore", new TableInfo.Column("isInsertMediaStore", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTaskEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloadTaskEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloadTaskEntity = new TableInfo("DownloadTaskEntity", _columnsDownloadTaskEntity, _foreignKeysDownloadTaskEntity, _indicesDownloadTaskEntity);
                final TableInfo _existingDownloadTaskEntity = TableInfo.read(db, "DownloadTaskEntity");
                if (! _infoDownloadTaskEntity.equals(_existingDownloadTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle DownloadTaskEntity(com.qcloud.cos.base.coslib.db.entity.DownloadTaskEntity).\n"
                            + " Expected:\n" + _infoDownloadTaskEntity + "\n"
                            + " Found:\n" + _existingDownloadTaskEntity);
                }
                // UploadTaskEntity has the same shape as the download block, but localUri carries
                // key position 2 and cosPath drops to 0. This mirrors PRIMARY KEY(startTime,
                // localUri) in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsUploadTaskEntity = new HashMap<String, TableInfo.Column>(18);
                _columnsUploadTaskEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("cosPath", new TableInfo.Column("cosPath", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("localUri", new TableInfo.Column("localUri", "TEXT", true, 2));
                _columnsUploadTaskEntity.put("versionId", new TableInfo.Column("versionId", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 1));
                _columnsUploadTaskEntity.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("finish_time", new TableInfo.Column("finish_time", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("etag", new TableInfo.Column("etag", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("recoverable", new TableInfo.Column("recoverable", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("cosObjectDetail", new TableInfo.Column("cosObjectDetail", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUploadTaskEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUploadTaskEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUploadTaskEntity = new TableInfo("UploadTaskEntity", _columnsUploadTaskEntity, _foreignKeysUploadTaskEntity, _indicesUploadTaskEntity);
                final TableInfo _existingUploadTaskEntity = TableInfo.read(db, "UploadTaskEntity");
                if (! _infoUploadTaskEntity.equals(_existingUploadTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle UploadTaskEntity(com.qcloud.cos.base.coslib.db.entity.UploadTaskEntity).\n"
                            + " Expected:\n" + _infoUploadTaskEntity + "\n"
                            + " Found:\n" + _existingUploadTaskEntity);
                }
                // In CredentialEntity both columns are NOT NULL. secretId is the key, giving true,
                // 1, and secretKey gives true, 0.
                final HashMap<String, TableInfo.Column> _columnsCredentialEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsCredentialEntity.put("secretId", new TableInfo.Column("secretId", "TEXT", true, 1));
                _columnsCredentialEntity.put("secretKey", new TableInfo.Column("secretKey", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCredentialEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCredentialEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCredentialEntity = new TableInfo("CredentialEntity", _columnsCredentialEntity, _foreignKeysCredentialEntity, _indicesCredentialEntity);
                final TableInfo _existingCredentialEntity = TableInfo.read(db, "CredentialEntity");
                if (! _infoCredentialEntity.equals(_existingCredentialEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CredentialEntity(com.qcloud.cos.base.coslib.db.entity.CredentialEntity).\n"
                            + " Expected:\n" + _infoCredentialEntity + "\n"
                            + " Found:\n" + _existingCredentialEntity);
                }
                // In SessionCredentialEntity, uin is true, 1 and sKey is true, 0. psKey is the
                // only nullable column, giving false, 0.
                final HashMap<String, TableInfo.Column> _columnsSessionCredentialEntity = new HashMap<String, TableInfo.Column>(3);
                _columnsSessionCredentialEntity.put("uin", new TableInfo.Column("uin", "TEXT", true, 1));
                _columnsSessionCredentialEntity.put("sKey", new TableInfo.Column("sKey", "TEXT", true, 0));
                _columnsSessionCredentialEntity.put("psKey", new TableInfo.Column("psKey", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSessionCredentialEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSessionCredentialEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSessionCredentialEntity = new TableInfo("SessionCredentialEntity", _columnsSessionCredentialEntity, _foreignKeysSessionCredentialEntity, _indicesSessionCredentialEntity);
                final TableInfo _existingSessionCredentialEntity = TableInfo.read(db, "SessionCredentialEntity");
                if (! _infoSessionCredentialEntity.equals(_existingSessionCredentialEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SessionCredentialEntity(com.qcloud.cos.base.coslib.db.entity.SessionCredentialEntity).\n"
                            + " Expected:\n" + _infoSessionCredentialEntity + "\n"
                            + " Found:\n" + _existingSessionCredentialEntity);
                }
                // Every BucketsSearchEntity column is NOT NULL, so all four entries are true. Only
                // userId has a key position, and the three INTEGER counters get 0.
                final HashMap<String, TableInfo.Column> _columnsBucketsSearchEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsBucketsSearchEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsBucketsSearchEntity.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
                _columnsBucketsSearchEntity.put("trunked", new TableInfo.Column("trunked", "INTEGER", true, 0));
                _columnsBucketsSearchEntity.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBucketsSearchEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBucketsSearchEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBucketsSearchEntity = new TableInfo("BucketsSearchEntity", _columnsBucketsSearchEntity, _foreignKeysBucketsSearchEntity, _indicesBucketsSearchEntity);
                final TableInfo _existingBucketsSearchEntity = TableInfo.read(db, "BucketsSearchEntity");
                if (! _infoBucketsSearchEntity.equals(_existingBucketsSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketsSearchEntity(com.qcloud.cos.base.coslib.db.entity.BucketsSearchEntity).\n"
                            + " Expected:\n" + _infoBucketsSearchEntity + "\n"
                            + " Found:\n" + _existingBucketsSearchEntity);
                }
                // In SubAccountResourceEntity the INTEGER key column gets true, 1, and the four
                // TEXT columns are nullable and unkeyed.
                final HashMap<String, TableInfo.Column> _columnsSubAccountResourceEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsSubAccountResourceEntity.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
                _columnsSubAccountResourceEntity.put("uin", new TableInfo.Column("uin", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSubAccountResourceEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSubAccountResourceEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSubAccountResourceEntity = new TableInfo("SubAccountResourceEntity", _columnsSubAccountResourceEntity, _foreignKeysSubAccountResourceEntity, _indicesSubAccountResourceEntity);
                final TableInfo _existingSubAccountResourceEntity = TableInfo.read(db, "SubAccountResourceEntity");
                if (! _infoSubAccountResourceEntity.equals(_existingSubAccountResourceEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SubAccountResourceEntity(com.qcloud.cos.base.coslib.db.entity.SubAccountResourceEntity).\n"
                            + " Expected:\n" + _infoSubAccountResourceEntity + "\n"
                            + " Found:\n" + _existingSubAccountResourceEntity);
                }
                // AccessPathEntity's key (name, path) gives name 1 and path 2. path is declared
                // last yet is the second key column, and it is required while the four middle
                // columns are nullable.
                final HashMap<String, TableInfo.Column> _columnsAccessPathEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsAccessPathEntity.put("name", new TableInfo.Column("name", "TEXT", true, 1));
                _columnsAccessPathEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
                _columnsAccessPathEntity.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
                _columnsAccessPathEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
                _columnsAccessPathEntity.put("uin", new TableInfo.Column("uin", "TEXT", false, 0));
                _columnsAccessPathEntity.put("path", new TableInfo.Column("path", "TEXT", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAccessPathEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAccessPathEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAccessPathEntity = new TableInfo("AccessPathEntity", _columnsAccessPathEntity, _foreignKeysAccessPathEntity, _indicesAccessPathEntity);
                final TableInfo _existingAccessPathEntity = TableInfo.read(db, "AccessPathEntity");
                if (! _infoAccessPathEntity.equals(_existingAccessPathEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle AccessPathEntity(com.qcloud.cos.base.coslib.db.entity.AccessPathEntity).\n"
                            + " Expected:\n" + _infoAccessPathEntity + "\n"
                            + " Found:\n" + _existingAccessPathEntity);
                }
                // ListVersionsEntity has a three-column key, so bucket, prefix and delimiter get
                // 1, 2 and 3, and all three are true.
                final HashMap<String, TableInfo.Column> _columnsListVersionsEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsListVersionsEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsListVersionsEntity.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 2));
                _columnsListVersionsEntity.put("delimiter", new TableInfo.Column("delimiter", "TEXT", true, 3));
                _columnsListVersionsEntity.put("keyMarker", new TableInfo.Column("keyMarker", "TEXT", false, 0));
                _columnsListVersionsEntity.put("versionIdMarker", new TableInfo.Column("versionIdMarker", "TEXT", false, 0));
                _columnsListVersionsEntity.put("isTruncated", new TableInfo.Column("isTruncated", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysListVersionsEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesListVersionsEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoListVersionsEntity = new TableInfo("ListVersionsEntity", _columnsListVersionsEntity, _foreignKeysListVersionsEntity, _indicesListVersionsEntity);
                final TableInfo _existingListVersionsEntity = TableInfo.read(db, "ListVersionsEntity");
                if (! _infoListVersionsEntity.equals(_existingListVersionsEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ListVersionsEntity(com.qcloud.cos.base.coslib.db.entity.versions.ListVersionsEntity).\n"
                            + " Expected:\n" + _infoListVersionsEntity + "\n"
                            + " Found:\n" + _existingListVersionsEntity);
                }
                // In ObjectVersionEntity, prefix and delimiter are false, 0, unlike the same names
                // in ListVersionsEntity. The key positions run bucket 1, key 2, versionId 3.
                final HashMap<String, TableInfo.Column> _columnsObjectVersionEntity = new HashMap<String, TableInfo.Column>(11);
                _columnsObjectVersionEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsObjectVersionEntity.put("prefix", new TableInfo.Column("prefix", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("delimiter", new TableInfo.Column("delimiter", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("key", new TableInfo.Column("key", "TEXT", true, 2));
                _columnsObjectVersionEntity.put("versionId", new TableInfo.Column("versionId", "TEXT", true, 3));
                _columnsObjectVersionEntity.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0));
                _columnsObjectVersionEntity.put("lastModified", new TableInfo.Column("lastModified", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("etag", new TableInfo.Column("etag", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsObjectVersionEntity.put("storageClass", new TableInfo.Column("storageClass", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("resultType", new TableInfo.Column("resultType", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectVersionEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectVersionEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectVersionEntity = new TableInfo("ObjectVersionEntity", _columnsObjectVersionEntity, _foreignKeysObjectVersionEntity, _indicesObjectVersionEntity);
                final TableInfo _existingObjectVersionEntity = TableInfo.read(db, "ObjectVersionEntity");
                if (! _infoObjectVersionEntity.equals(_existingObjectVersionEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersionEntity(com.qcloud.cos.base.coslib.db.entity.versions.ObjectVersionEntity).\n"
                            + " Expected:\n" + _infoObjectVersionEntity + "\n"
                            + " Found:\n" + _existingObjectVersionEntity);
                }
                // In ObjectListEntity, id is declared third but is the only key column, so it
                // alone gets 1. nextMarker and delimiter are the nullable columns.
                final HashMap<String, TableInfo.Column> _columnsObjectListEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsObjectListEntity.put("nextMarker", new TableInfo.Column("nextMarker", "TEXT", false, 0));
                _columnsObjectListEntity.put("trunked", new TableInfo.Column("trunked", "INTEGER", true, 0));
                _columnsObjectListEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsObjectListEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsObjectListEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 0));
                _columnsObjectListEntity.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 0));
                _columnsObjectListEntity.put("delimiter", new TableInfo.Column("delimiter", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectListEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectListEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectListEntity = new TableInfo("ObjectListEntity", _columnsObjectListEntity, _foreignKeysObjectListEntity, _indicesObjectListEntity);
                final TableInfo _existingObjectListEntity = TableInfo.read(db, "ObjectListEntity");
                if (! _infoObjectListEntity.equals(_existingObjectListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectListEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectListEntity).\n"
                            + " Expected:\n" + _infoObjectListEntity + "\n"
                            + " Found:\n" + _existingObjectListEntity);
                }
                // In ObjectEntity, region is true, 0, meaning required but unkeyed. bucket, key
                // and listId take key positions 1, 2 and 3.
                final HashMap<String, TableInfo.Column> _columnsObjectEntity = new HashMap<String, TableInfo.Column>(9);
                _columnsObjectEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsObjectEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsObjectEntity.put("key", new TableInfo.Column("key", "TEXT", true, 2));
                _columnsObjectEntity.put("modifyTime", new TableInfo.Column("modifyTime", "TEXT", false, 0));
                _columnsObjectEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsObjectEntity.put("storageClass", new TableInfo.Column("storageClass", "TEXT", false, 0));
                _columnsObjectEntity.put("etag", new TableInfo.Column("etag", "TEXT", false, 0));
                _columnsObjectEntity.put("listId", new TableInfo.Column("listId", "TEXT", true, 3));
                _columnsObjectEntity.put("isItCollected", new TableInfo.Column("isItCollected", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectEntity = new TableInfo("ObjectEntity", _columnsObjectEntity, _foreignKeysObjectEntity, _indicesObjectEntity);
                final TableInfo _existingObjectEntity = TableInfo.read(db, "ObjectEntity");
                if (! _infoObjectEntity.equals(_existingObjectEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectEntity).\n"
                            + " Expected:\n" + _infoObjectEntity + "\n"
                            + " Found:\n" + _existingObjectEntity);
                }
                // In BucketEntity, bucket is the sole key and gets 1. region is required but
                // unkeyed, and createTime, type and userId are nullable.
                final HashMap<String, TableInfo.Column> _columnsBucketEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsBucketEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsBucketEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsBucketEntity.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
                _columnsBucketEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                _columnsBucketEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBucketEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBucketEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBucketEntity = new TableInfo("BucketEntity", _columnsBucketEntity, _foreignKeysBucketEntity, _indicesBucketEntity);
                final TableInfo _existingBucketEntity = TableInfo.read(db, "BucketEntity");
                if (! _infoBucketEntity.equals(_existingBucketEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketEntity(com.qcloud.cos.base.coslib.db.entity.cos.BucketEntity).\n"
                            + " Expected:\n" + _infoBucketEntity + "\n"
                            + " Found:\n" + _existingBucketEntity);
                }
                // ObjectVersioningListEntity is keyed by id at 1. id, region, bucket, prefix and
                // trunked are required, and the delimiter and both markers are nullable.
                final HashMap<String, TableInfo.Column> _columnsObjectVersioningListEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsObjectVersioningListEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsObjectVersioningListEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("delimiter", new TableInfo.Column("delimiter", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("nextKeyMarker", new TableInfo.Column("nextKeyMarker", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("nextVersionIdMarker", new TableInfo.Column("nextVersionIdMarker", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("trunked", new TableInfo.Column("trunked", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectVersioningListEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectVersioningListEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectVersioningListEntity = new TableInfo("ObjectVersioningListEntity", _columnsObjectVersioningListEntity, _foreignKeysObjectVersioningListEntity, _indicesObjectVersioningListEntity);
                final TableInfo _existingObjectVersioningListEntity = TableInfo.read(db, "ObjectVersioningListEntity");
                if (! _infoObjectVersioningListEntity.equals(_existingObjectVersioningListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersioningListEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectVersioningListEntity).\n"
                            + " Expected:\n" + _infoObjectVersioningListEntity + "\n"
                            + " Found:\n" + _existingObjectVersioningListEntity);
                }
                // ObjectVersioningEntity is the only table with four key positions: bucket 1, key
                // 2, versionId 3 and listId 4.
                final HashMap<String, TableInfo.Column> _columnsObjectVersioningEntity = new HashMap<String, TableInfo.Column>(11);
                _columnsObjectVersioningEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsObjectVersioningEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsObjectVersioningEntity.put("key", new TableInfo.Column("key", "TEXT", true, 2));
                _columnsObjectVersioningEntity.put("versionId", new TableInfo.Column("versionId", "TEXT", true, 3));
                _columnsObjectVersioningEntity.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0));
                _columnsObjectVersioningEntity.put("lastModified", new TableInfo.Column("lastModified", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("etag", new TableInfo.Column("etag", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsObjectVersioningEntity.put("storageClass", new TableInfo.Column("storageClass", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("resultType", new TableInfo.Column("resultType", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("listId", new TableInfo.Column("listId", "TEXT", true, 4));
                final HashSet<TableInfo.ForeignKey> _foreignKeysObjectVersioningEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesObjectVersioningEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoObjectVersioningEntity = new TableInfo("ObjectVersioningEntity", _columnsObjectVersioningEntity, _foreignKeysObjectVersioningEntity, _indicesObjectVersioningEntity);
                final TableInfo _existingObjectVersioningEntity = TableInfo.read(db, "ObjectVersioningEntity");
                if (! _infoObjectVersioningEntity.equals(_existingObjectVersioningEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersioningEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectVersioningEntity).\n"
                            + " Expected:\n" + _infoObjectVersioningEntity + "\n"
                            + " Found:\n" + _existingObjectVersioningEntity);
                }
                // PathEntity's key (bucket, prefix) gives bucket 1 and prefix 2. region is
                // required but unkeyed.
                final HashMap<String, TableInfo.Column> _columnsPathEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsPathEntity.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsPathEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 1));
                _columnsPathEntity.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
                _columnsPathEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                _columnsPathEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
                _columnsPathEntity.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPathEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPathEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPathEntity = new TableInfo("PathEntity", _columnsPathEntity, _foreignKeysPathEntity, _indicesPathEntity);
                final TableInfo _existingPathEntity = TableInfo.read(db, "PathEntity");
                if (! _infoPathEntity.equals(_existingPathEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle PathEntity(com.qcloud.cos.base.coslib.db.entity.cos.PathEntity).\n"
                            + " Expected:\n" + _infoPathEntity + "\n"
                            + " Found:\n" + _existingPathEntity);
                }
                // BackupMediaTaskEntity is the widest table, with 21 columns. Its first four TEXT
                // columns are nullable. The only key positions are userId 1 and uri 2, and all ten
                // INTEGER columns are required.
                final HashMap<String, TableInfo.Column> _columnsBackupMediaTaskEntity = new HashMap<String, TableInfo.Column>(21);
                _columnsBackupMediaTaskEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("cosKey", new TableInfo.Column("cosKey", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsBackupMediaTaskEntity.put("uri", new TableInfo.Column("uri", "TEXT", true, 2));
                _columnsBackupMediaTaskEntity.put("crc", new TableInfo.Column("crc", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("exifAddTime", new TableInfo.Column("exifAddTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("completeTime", new TableInfo.Column("completeTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("backup", new TableInfo.Column("backup", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("isOld", new TableInfo.Column("isOld", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBackupMediaTaskEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBackupMediaTaskEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackupMediaTaskEntity = new TableInfo("BackupMediaTaskEntity", _columnsBackupMediaTaskEntity, _foreignKeysBackupMediaTaskEntity, _indicesBackupMediaTaskEntity);
                final TableInfo _existingBackupMediaTaskEntity = TableInfo.read(db, "BackupMediaTaskEntity");
                if (! _infoBackupMediaTaskEntity.equals(_existingBackupMediaTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BackupMediaTaskEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupMediaTaskEntity).\n"
                            + " Expected:\n" + _infoBackupMediaTaskEntity + "\n"
                            + " Found:\n" + _existingBackupMediaTaskEntity);
                }
                // In BackupMediaTaskListEntity all five columns are NOT NULL, and userId is the
                // only key column.
                final HashMap<String, TableInfo.Column> _columnsBackupMediaTaskListEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsBackupMediaTaskListEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsBackupMediaTaskListEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("prepareProgress", new TableInfo.Column("prepareProgress", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("currentComplete", new TableInfo.Column("currentComplete", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("close", new TableInfo.Column("close", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBackupMediaTaskListEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBackupMediaTaskListEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackupMediaTaskListEntity = new TableInfo("BackupMediaTaskListEntity", _columnsBackupMediaTaskListEntity, _foreignKeysBackupMediaTaskListEntity, _indicesBackupMediaTaskListEntity);
                final TableInfo _existingBackupMediaTaskListEntity = TableInfo.read(db, "BackupMediaTaskListEntity");
                if (! _infoBackupMediaTaskListEntity.equals(_existingBackupMediaTaskListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BackupMediaTaskListEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupMediaTaskListEntity).\n"
                            + " Expected:\n" + _infoBackupMediaTaskListEntity + "\n"
                            + " Found:\n" + _existingBackupMediaTaskListEntity);
                }
                // In BucketConfigEntity the key (userId, bucket) maps to positions 1 and 2. region
                // is nullable even though bucket is required.
                final HashMap<String, TableInfo.Column> _columnsBucketConfigEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsBucketConfigEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsBucketConfigEntity.put("region", new TableInfo.Column("region", "TEXT", false, 0));
                _columnsBucketConfigEntity.put("bucket", new TableInfo.Column("bucket", "TEXT", true, 2));
                _columnsBucketConfigEntity.put("preferDownloadDomainType", new TableInfo.Column("preferDownloadDomainType", "INTEGER", false, 0));
                _columnsBucketConfigEntity.put("preferDownloadDomain", new TableInfo.Column("preferDownloadDomain", "TEXT", false, 0));
                _columnsBucketConfigEntity.put("preferUploadDomainType", new TableInfo.Column("preferUploadDomainType", "INTEGER", false, 0));
                _columnsBucketConfigEntity.put("preferUploadDomain", new TableInfo.Column("preferUploadDomain", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBucketConfigEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBucketConfigEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBucketConfigEntity = new TableInfo("BucketConfigEntity", _columnsBucketConfigEntity, _foreignKeysBucketConfigEntity, _indicesBucketConfigEntity);
                final TableInfo _existingBucketConfigEntity = TableInfo.read(db, "BucketConfigEntity");
                if (! _infoBucketConfigEntity.equals(_existingBucketConfigEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketConfigEntity(com.qcloud.cos.base.coslib.db.entity.local.BucketConfigEntity).\n"
                            + " Expected:\n" + _infoBucketConfigEntity + "\n"
                            + " Found:\n" + _existingBucketConfigEntity);
                }
            }
        }, "709a03efa80be470eaea678f5fc3fa3b", "ad1e50dc1da040021191a75cdbc4c41d");
        // Configures the helper with the context from the Room configuration, the file name and
        // openHelper as the callback. SQLite's create, open and version events then reach the
        // delegate above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        // A null name gives an in-memory database. This method passes the configured name through
        // unchanged.
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory from the configuration decides which SQLite helper implementation is used.
        // This method only supplies the configuration it should build from.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Uses double-checked lazy creation. The unlocked read returns the DAO without locking once it
     * exists. The second null check inside the lock stops two threads that both saw null from each
     * building a DAO.
     */
    @Override
    public BucketConfigDao bucketConfigDao() {
        if (bucketConfigDao != null) {
            return bucketConfigDao;
        } else {
            // All six getters lock on this same object, so one getter's first-time construction
            // briefly blocks another getter's first call.
            synchronized(this) {
                if(bucketConfigDao == null) {
                    // The DAO is handed this database instance, so every caller shares one DAO
                    // bound to the same open helper.
                    bucketConfigDao = new BucketConfigDaoImpl(COSBrowserDatabase_Impl.this);
                }
                // The field is read again after any assignment above, inside the lock. A caller
                // therefore gets null here only if construction threw, in which case nothing is
                // returned.
                return bucketConfigDao;
            }
        }
    }

    /**
     * Same pattern as bucketConfigDao. It returns the single PathAndBucketDaoImpl held in
     * backupMediaTaskDao, built on the first call for this database.
     */
    @Override
    public PathAndBucketDao taskDao() {
        // Fast path. Once backupMediaTaskDao is set, it is returned without taking the lock.
        if (backupMediaTaskDao != null) {
            return backupMediaTaskDao;
        } else {
            synchronized(this) {
                // Only a thread that still finds backupMediaTaskDao null while holding the lock
                // constructs PathAndBucketDaoImpl. Any thread waiting behind it returns the
                // instance already stored.
                if(backupMediaTaskDao == null) {
                    backupMediaTaskDao = new PathAndBucketDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return backupMediaTaskDao;
            }
        }
    }

    /**
     * Same pattern as bucketConfigDao. The TransferDao returned here is an ObjectDaoImpl, created once
     * and kept in bucketDao.
     */
    @Override
    public TransferDao transferDao() {
        if (bucketDao != null) {
            return bucketDao;
        } else {
            synchronized(this) {
                // Re-checked under the lock. Two threads that both passed the unlocked null check
                // still create only one ObjectDaoImpl.
                if(bucketDao == null) {
                    bucketDao = new ObjectDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return bucketDao;
            }
        }
    }

    /**
     * Same pattern as bucketConfigDao. The RecordDao returned here is a DownloadTaskDao, created once
     * and kept in cosObjectDao.
     */
    @Override
    public RecordDao getTaskDao() {
        if (cosObjectDao != null) {
            return cosObjectDao;
        } else {
            synchronized(this) {
                if(cosObjectDao == null) {
                    // The constructor runs while the lock on this is held. A slow DownloadTaskDao
                    // constructor therefore also delays the other getters' first calls.
                    cosObjectDao = new DownloadTaskDao(COSBrowserDatabase_Impl.this);
                }
                return cosObjectDao;
            }
        }
    }

    /**
     * Same pattern as bucketConfigDao. The SearchObjectDao returned here is a SearchObjectDaoImpl,
     * created once and kept in taskDao.
     */
    @Override
    public SearchObjectDao searchObjectDao() {
        if (taskDao != null) {
            return taskDao;
        } else {
            synchronized(this) {
                if(taskDao == null) {
                    // If SearchObjectDaoImpl's constructor throws, taskDao stays null, and the
                    // next call to searchObjectDao() tries to build it again.
                    taskDao = new SearchObjectDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return taskDao;
            }
        }
    }

    /**
     * Same pattern as bucketConfigDao. The ObjectDao returned here is an UploadTaskDaoImpl, created
     * once and kept in versionsDao.
     */
    @Override
    public ObjectDao getBucketDao() {
        if (versionsDao != null) {
            return versionsDao;
        } else {
            synchronized(this) {
                if(versionsDao == null) {
                    // Built once with this database. Every later call, from any thread, takes the
                    // unlocked path above and gets this same UploadTaskDaoImpl.
                    versionsDao = new UploadTaskDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return versionsDao;
            }
        }
    }
}
