package com.qcloud.cos.base.coslib.db;

import c.r.h_2;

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
 * Concrete COSBrowserDatabase over 21 entity tables plus room_master_table: a(db) creates them,
 * b(db) drops them, e(db) checks their layout, and six getters each hand out one DAO created on
 * first use.
 */
public final class COSBrowserDatabase_Impl extends COSBrowserDatabase {
    /**
     * Each DAO field is volatile because its getter reads it without a lock; without volatile, a
     * thread could see a non-null reference before the object's construction is visible to it.
     * Field names do not follow the types they hold, so go by the declared type and by the getter
     * that assigns it.
     */
    private volatile SearchObjectDao taskDao;

    private volatile RecordDao cosObjectDao;

    private volatile ObjectDao versionsDao;

    private volatile TransferDao bucketDao;

    private volatile PathAndBucketDao backupMediaTaskDao;

    private volatile BucketConfigDao bucketConfigDao;

    @Override
    protected c.r.d_2 d() {
        return new c.r.d_2(this, "COSObjectEntity", "ObjectsSearchEntity", "COSBucketEntity", "DownloadTaskEntity", "UploadTaskEntity", "CredentialEntity", "SessionCredentialEntity", "BucketsSearchEntity", "SubAccountResourceEntity", "AccessPathEntity", "ListVersionsEntity", "ObjectVersionEntity", "ObjectListEntity", "ObjectEntity", "BucketEntity", "ObjectVersioningListEntity", "ObjectVersioningEntity", "PathEntity", "BackupMediaTaskEntity", "BackupMediaTaskListEntity", "BucketConfigEntity");
    }

    @Override
    protected c.s.a.c_2 e(c.r.a configuration) {
        // The first string after the callback is the same literal that a(db) writes into
        // room_master_table. Changing the schema without updating both copies together leaves them
        // out of step.
        h_2 openHelper = new h_2(configuration, new h_2.a(10) {
            // Creates every table and records the schema identity hash.
            @Override
            public void a(c.s.a.b db) {
                // Every statement uses IF NOT EXISTS, so running a(db) on a database that already
                // has some of these tables does not fail. It also never alters such a table, so an
                // existing table with an older layout stays as it is, and e(db) is what rejects
                // it.
                db.j("CREATE TABLE IF NOT EXISTS `COSObjectEntity` (`fullPath` TEXT NOT NULL, `name` TEXT NOT NULL, `modifyTime` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `listTime` INTEGER NOT NULL, `etag` TEXT, `searchId` TEXT, PRIMARY KEY(`fullPath`))");
                db.j("CREATE TABLE IF NOT EXISTS `ObjectsSearchEntity` (`id` TEXT NOT NULL, `marker` TEXT, `trunked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.j("CREATE TABLE IF NOT EXISTS `COSBucketEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, PRIMARY KEY(`name`))");
                // The key is (startTime, cosPath), so one cosPath may appear in many rows as long
                // as their startTime differs. Two tasks with the same cosPath and the same
                // startTime collide.
                db.j("CREATE TABLE IF NOT EXISTS `DownloadTaskEntity` (`userId` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `cosPath` TEXT NOT NULL, `localPath` TEXT, `localUri` TEXT NOT NULL, `versionId` TEXT, `size` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `state` INTEGER NOT NULL, `etag` TEXT NOT NULL, `speed` TEXT, `errorMessage` TEXT, `recoverable` INTEGER NOT NULL, `isInsertMediaStore` INTEGER NOT NULL, PRIMARY KEY(`startTime`, `cosPath`))");
                // Unlike DownloadTaskEntity, the key here is (startTime, localUri), not cosPath.
                // Two uploads to the same cosPath can therefore coexist, but two with the same
                // localUri and startTime cannot.
                db.j("CREATE TABLE IF NOT EXISTS `UploadTaskEntity` (`userId` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `cosPath` TEXT NOT NULL, `localPath` TEXT, `localUri` TEXT NOT NULL, `versionId` TEXT, `size` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `state` INTEGER NOT NULL, `etag` TEXT NOT NULL, `speed` TEXT, `errorMessage` TEXT, `recoverable` INTEGER NOT NULL, `uploadId` TEXT, `cosObjectDetail` TEXT, PRIMARY KEY(`startTime`, `localUri`))");
                db.j("CREATE TABLE IF NOT EXISTS `CredentialEntity` (`secretId` TEXT NOT NULL, `secretKey` TEXT NOT NULL, PRIMARY KEY(`secretId`))");
                db.j("CREATE TABLE IF NOT EXISTS `SessionCredentialEntity` (`uin` TEXT NOT NULL, `sKey` TEXT NOT NULL, `psKey` TEXT, PRIMARY KEY(`uin`))");
                db.j("CREATE TABLE IF NOT EXISTS `BucketsSearchEntity` (`userId` TEXT NOT NULL, `offset` INTEGER NOT NULL, `trunked` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                // key is the only primary-key column and is declared exactly INTEGER, so in SQLite
                // it acts as the rowid alias, unlike the TEXT and composite keys elsewhere in this
                // schema.
                db.j("CREATE TABLE IF NOT EXISTS `SubAccountResourceEntity` (`key` INTEGER NOT NULL, `uin` TEXT, `region` TEXT, `path` TEXT, `createTime` TEXT, PRIMARY KEY(`key`))");
                // The key is (name, path), so one name can hold several rows, one per path. region
                // and userId are outside the key.
                db.j("CREATE TABLE IF NOT EXISTS `AccessPathEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, `uin` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`name`, `path`))");
                // All three key columns are NOT NULL, including delimiter, which is nullable in
                // ObjectListEntity and ObjectVersioningListEntity.
                db.j("CREATE TABLE IF NOT EXISTS `ListVersionsEntity` (`bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT NOT NULL, `keyMarker` TEXT, `versionIdMarker` TEXT, `isTruncated` INTEGER NOT NULL, PRIMARY KEY(`bucket`, `prefix`, `delimiter`))");
                // prefix and delimiter are outside the key (bucket, key, versionId). The same
                // version reached under two different prefixes therefore lands in one row.
                db.j("CREATE TABLE IF NOT EXISTS `ObjectVersionEntity` (`bucket` TEXT NOT NULL, `prefix` TEXT, `delimiter` TEXT, `key` TEXT NOT NULL, `versionId` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, `lastModified` TEXT, `etag` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `resultType` TEXT, PRIMARY KEY(`bucket`, `key`, `versionId`))");
                db.j("CREATE TABLE IF NOT EXISTS `ObjectListEntity` (`nextMarker` TEXT, `trunked` INTEGER NOT NULL, `id` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT, PRIMARY KEY(`id`))");
                // listId is part of the key, so the same bucket and key is stored once per listId.
                // region is outside the key.
                db.j("CREATE TABLE IF NOT EXISTS `ObjectEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `key` TEXT NOT NULL, `modifyTime` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `etag` TEXT, `listId` TEXT NOT NULL, `isItCollected` INTEGER NOT NULL, PRIMARY KEY(`bucket`, `key`, `listId`))");
                // The key is bucket alone, so region does not separate rows: one row per bucket
                // name. COSBucketEntity keys on name in the same way.
                db.j("CREATE TABLE IF NOT EXISTS `BucketEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `createTime` TEXT, `type` TEXT, `userId` TEXT, PRIMARY KEY(`bucket`))");
                db.j("CREATE TABLE IF NOT EXISTS `ObjectVersioningListEntity` (`id` TEXT NOT NULL, `region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `prefix` TEXT NOT NULL, `delimiter` TEXT, `nextKeyMarker` TEXT, `nextVersionIdMarker` TEXT, `trunked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // This table's key adds listId to ObjectVersionEntity's (bucket, key, versionId),
                // so one version can be stored once per listId.
                db.j("CREATE TABLE IF NOT EXISTS `ObjectVersioningEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `key` TEXT NOT NULL, `versionId` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, `lastModified` TEXT, `etag` TEXT, `size` INTEGER NOT NULL, `storageClass` TEXT, `resultType` TEXT, `listId` TEXT NOT NULL, PRIMARY KEY(`bucket`, `key`, `versionId`, `listId`))");
                db.j("CREATE TABLE IF NOT EXISTS `PathEntity` (`region` TEXT NOT NULL, `bucket` TEXT NOT NULL, `createTime` TEXT, `type` TEXT, `userId` TEXT, `prefix` TEXT NOT NULL, PRIMARY KEY(`bucket`, `prefix`))");
                // The key is (userId, uri), so each user has at most one row per uri. region,
                // bucket and cosKey may all be NULL.
                db.j("CREATE TABLE IF NOT EXISTS `BackupMediaTaskEntity` (`region` TEXT, `bucket` TEXT, `cosKey` TEXT, `name` TEXT, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `state` INTEGER NOT NULL, `errorMessage` TEXT, `speed` INTEGER NOT NULL, `userId` TEXT NOT NULL, `uri` TEXT NOT NULL, `crc` TEXT, `uploadId` TEXT, `lastModify` INTEGER NOT NULL, `exifAddTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `completeTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `backup` INTEGER NOT NULL, `type` TEXT, `isOld` INTEGER NOT NULL, PRIMARY KEY(`userId`, `uri`))");
                db.j("CREATE TABLE IF NOT EXISTS `BackupMediaTaskListEntity` (`userId` TEXT NOT NULL, `state` INTEGER NOT NULL, `prepareProgress` INTEGER NOT NULL, `currentComplete` INTEGER NOT NULL, `close` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                // The two DomainType columns are INTEGER without NOT NULL, so unlike most INTEGER
                // columns here they can hold NULL. e(db) marks them false to match.
                db.j("CREATE TABLE IF NOT EXISTS `BucketConfigEntity` (`userId` TEXT NOT NULL, `region` TEXT, `bucket` TEXT NOT NULL, `preferDownloadDomainType` INTEGER, `preferDownloadDomain` TEXT, `preferUploadDomainType` INTEGER, `preferUploadDomain` TEXT, PRIMARY KEY(`userId`, `bucket`))");
                db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id keeps room_master_table at a single row. INSERT OR REPLACE
                // overwrites that row's identity_hash on a later run instead of failing on the
                // duplicate key.
                db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"709a03efa80be470eaea678f5fc3fa3b\")");
            }

            // Drops every table.
            @Override
            public void b(c.s.a.b db) {
                // IF EXISTS lets b(db) run when some tables are already gone. room_master_table is
                // not dropped here.
                db.j("DROP TABLE IF EXISTS `COSObjectEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectsSearchEntity`");
                db.j("DROP TABLE IF EXISTS `COSBucketEntity`");
                db.j("DROP TABLE IF EXISTS `DownloadTaskEntity`");
                db.j("DROP TABLE IF EXISTS `UploadTaskEntity`");
                db.j("DROP TABLE IF EXISTS `CredentialEntity`");
                db.j("DROP TABLE IF EXISTS `SessionCredentialEntity`");
                db.j("DROP TABLE IF EXISTS `BucketsSearchEntity`");
                db.j("DROP TABLE IF EXISTS `SubAccountResourceEntity`");
                db.j("DROP TABLE IF EXISTS `AccessPathEntity`");
                db.j("DROP TABLE IF EXISTS `ListVersionsEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectVersionEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectListEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectEntity`");
                db.j("DROP TABLE IF EXISTS `BucketEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectVersioningListEntity`");
                db.j("DROP TABLE IF EXISTS `ObjectVersioningEntity`");
                db.j("DROP TABLE IF EXISTS `PathEntity`");
                db.j("DROP TABLE IF EXISTS `BackupMediaTaskEntity`");
                db.j("DROP TABLE IF EXISTS `BackupMediaTaskListEntity`");
                db.j("DROP TABLE IF EXISTS `BucketConfigEntity`");
            }

            @Override
            protected void c(c.s.a.b db) {
                // When g is null nothing is called. Otherwise each element's a(db) runs in list
                // order. The size is read once before the loop, so elements added during it are
                // not visited.
                if (g != null) {
                    int _size = g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        g.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(c.s.a.b db) {
                // a_4 is assigned before m(db) and before the elements of g are called, so any of
                // them that read a_4 already get this db.
                a_4 = db;
                m(db);
                // As in c(db), a null g skips the loop, and each element's b(db) runs in list
                // order.
                if (g != null) {
                    int _size = g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        g.get(_i).b(db);
                    }
                }
            }

            // Compares each table found in the database with its expected layout.
            @Override
            protected void e(c.s.a.b db) {
                // Each block below follows one rule. The boolean is true exactly for the columns
                // declared NOT NULL in a(db), and the number is the column's position in that
                // table's PRIMARY KEY, or 0 if the column is not in the key. Here fullPath is NOT
                // NULL and the sole key, giving true, 1. modifyTime is nullable and unkeyed,
                // giving false, 0.
                final HashMap<String, c.r.l.b.a> _columnsCOSObjectEntity = new HashMap<String, c.r.l.b.a>(8);
                _columnsCOSObjectEntity.put("fullPath", new c.r.l.b.a("fullPath", "TEXT", true, 1));
                _columnsCOSObjectEntity.put("name", new c.r.l.b.a("name", "TEXT", true, 0));
                _columnsCOSObjectEntity.put("modifyTime", new c.r.l.b.a("modifyTime", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsCOSObjectEntity.put("storageClass", new c.r.l.b.a("storageClass", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("listTime", new c.r.l.b.a("listTime", "INTEGER", true, 0));
                _columnsCOSObjectEntity.put("etag", new c.r.l.b.a("etag", "TEXT", false, 0));
                _columnsCOSObjectEntity.put("searchId", new c.r.l.b.a("searchId", "TEXT", false, 0));
                // Every table in a(db) is created without FOREIGN KEY clauses and without indices,
                // so both sets stay empty for all 21 tables. A constraint or index added to the
                // SQL must be added here too, or this comparison will no longer match.
                final HashSet<c.r.l.b.b_2> _foreignKeysCOSObjectEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesCOSObjectEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoCOSObjectEntity = new c.r.l.b("COSObjectEntity", _columnsCOSObjectEntity, _foreignKeysCOSObjectEntity, _indicesCOSObjectEntity);
                final c.r.l.b _existingCOSObjectEntity = c.r.l.b.a(db, "COSObjectEntity");
                // The first table that differs throws, so the tables after it are not examined in
                // that run. The message carries both the expected and the found layout, which is
                // where to look when this fires.
                if (! _infoCOSObjectEntity.equals(_existingCOSObjectEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle COSObjectEntity(com.qcloud.cos.base.coslib.db.entity.COSObjectEntity).\n"
                            + " Expected:\n" + _infoCOSObjectEntity + "\n"
                            + " Found:\n" + _existingCOSObjectEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsObjectsSearchEntity = new HashMap<String, c.r.l.b.a>(3);
                // id is the sole key. marker is the only nullable column.
                _columnsObjectsSearchEntity.put("id", new c.r.l.b.a("id", "TEXT", true, 1));
                _columnsObjectsSearchEntity.put("marker", new c.r.l.b.a("marker", "TEXT", false, 0));
                _columnsObjectsSearchEntity.put("trunked", new c.r.l.b.a("trunked", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectsSearchEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectsSearchEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectsSearchEntity = new c.r.l.b("ObjectsSearchEntity", _columnsObjectsSearchEntity, _foreignKeysObjectsSearchEntity, _indicesObjectsSearchEntity);
                final c.r.l.b _existingObjectsSearchEntity = c.r.l.b.a(db, "ObjectsSearchEntity");
                if (! _infoObjectsSearchEntity.equals(_existingObjectsSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectsSearchEntity(com.qcloud.cos.base.coslib.db.entity.ObjectsSearchEntity).\n"
                            + " Expected:\n" + _infoObjectsSearchEntity + "\n"
                            + " Found:\n" + _existingObjectsSearchEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsCOSBucketEntity = new HashMap<String, c.r.l.b.a>(4);
                // name is the sole key. The other three columns are nullable TEXT.
                _columnsCOSBucketEntity.put("name", new c.r.l.b.a("name", "TEXT", true, 1));
                _columnsCOSBucketEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
                _columnsCOSBucketEntity.put("createTime", new c.r.l.b.a("createTime", "TEXT", false, 0));
                _columnsCOSBucketEntity.put("userId", new c.r.l.b.a("userId", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysCOSBucketEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesCOSBucketEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoCOSBucketEntity = new c.r.l.b("COSBucketEntity", _columnsCOSBucketEntity, _foreignKeysCOSBucketEntity, _indicesCOSBucketEntity);
                final c.r.l.b _existingCOSBucketEntity = c.r.l.b.a(db, "COSBucketEntity");
                if (! _infoCOSBucketEntity.equals(_existingCOSBucketEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle COSBucketEntity(com.qcloud.cos.base.coslib.db.entity.COSBucketEntity).\n"
                            + " Expected:\n" + _infoCOSBucketEntity + "\n"
                            + " Found:\n" + _existingCOSBucketEntity);
                }
                // The key is (startTime, cosPath), so startTime gets 1 and cosPath gets 2 even
                // though cosPath is declared first. Swapping those numbers would describe a
                // different key and make the check fail.
                final HashMap<String, c.r.l.b.a> _columnsDownloadTaskEntity = new HashMap<String, c.r.l.b.a>(17);
                _columnsDownloadTaskEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("cosPath", new c.r.l.b.a("cosPath", "TEXT", true, 2));
                _columnsDownloadTaskEntity.put("localPath", new c.r.l.b.a("localPath", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("localUri", new c.r.l.b.a("localUri", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("versionId", new c.r.l.b.a("versionId", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("startTime", new c.r.l.b.a("startTime", "INTEGER", true, 1));
                _columnsDownloadTaskEntity.put("progress", new c.r.l.b.a("progress", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("finish_time", new c.r.l.b.a("finish_time", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("state", new c.r.l.b.a("state", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("etag", new c.r.l.b.a("etag", "TEXT", true, 0));
                _columnsDownloadTaskEntity.put("speed", new c.r.l.b.a("speed", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("errorMessage", new c.r.l.b.a("errorMessage", "TEXT", false, 0));
                _columnsDownloadTaskEntity.put("recoverable", new c.r.l.b.a("recoverable", "INTEGER", true, 0));
                _columnsDownloadTaskEntity.put("isInsertMediaStore", new c.r.l.b.a("isInsertMediaStore", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysDownloadTaskEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesDownloadTaskEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoDownloadTaskEntity = new c.r.l.b("DownloadTaskEntity", _columnsDownloadTaskEntity, _foreignKeysDownloadTaskEntity, _indicesDownloadTaskEntity);
                final c.r.l.b _existingDownloadTaskEntity = c.r.l.b.a(db, "DownloadTaskEntity");
                if (! _infoDownloadTaskEntity.equals(_existingDownloadTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle DownloadTaskEntity(com.qcloud.cos.base.coslib.db.entity.DownloadTaskEntity).\n"
                            + " Expected:\n" + _infoDownloadTaskEntity + "\n"
                            + " Found:\n" + _existingDownloadTaskEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsUploadTaskEntity = new HashMap<String, c.r.l.b.a>(18);
                _columnsUploadTaskEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("cosPath", new c.r.l.b.a("cosPath", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("localPath", new c.r.l.b.a("localPath", "TEXT", false, 0));
                // Here localUri, not cosPath, is key position 2, matching PRIMARY KEY(startTime,
                // localUri). cosPath is NOT NULL but unkeyed, giving true, 0.
                _columnsUploadTaskEntity.put("localUri", new c.r.l.b.a("localUri", "TEXT", true, 2));
                _columnsUploadTaskEntity.put("versionId", new c.r.l.b.a("versionId", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("startTime", new c.r.l.b.a("startTime", "INTEGER", true, 1));
                _columnsUploadTaskEntity.put("progress", new c.r.l.b.a("progress", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("finish_time", new c.r.l.b.a("finish_time", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("state", new c.r.l.b.a("state", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("etag", new c.r.l.b.a("etag", "TEXT", true, 0));
                _columnsUploadTaskEntity.put("speed", new c.r.l.b.a("speed", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("errorMessage", new c.r.l.b.a("errorMessage", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("recoverable", new c.r.l.b.a("recoverable", "INTEGER", true, 0));
                _columnsUploadTaskEntity.put("uploadId", new c.r.l.b.a("uploadId", "TEXT", false, 0));
                _columnsUploadTaskEntity.put("cosObjectDetail", new c.r.l.b.a("cosObjectDetail", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysUploadTaskEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesUploadTaskEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoUploadTaskEntity = new c.r.l.b("UploadTaskEntity", _columnsUploadTaskEntity, _foreignKeysUploadTaskEntity, _indicesUploadTaskEntity);
                final c.r.l.b _existingUploadTaskEntity = c.r.l.b.a(db, "UploadTaskEntity");
                if (! _infoUploadTaskEntity.equals(_existingUploadTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle UploadTaskEntity(com.qcloud.cos.base.coslib.db.entity.UploadTaskEntity).\n"
                            + " Expected:\n" + _infoUploadTaskEntity + "\n"
                            + " Found:\n" + _existingUploadTaskEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsCredentialEntity = new HashMap<String, c.r.l.b.a>(2);
                // secretId is the sole key, giving true, 1. secretKey is NOT NULL but unkeyed,
                // giving true, 0.
                _columnsCredentialEntity.put("secretId", new c.r.l.b.a("secretId", "TEXT", true, 1));
                _columnsCredentialEntity.put("secretKey", new c.r.l.b.a("secretKey", "TEXT", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysCredentialEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesCredentialEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoCredentialEntity = new c.r.l.b("CredentialEntity", _columnsCredentialEntity, _foreignKeysCredentialEntity, _indicesCredentialEntity);
                final c.r.l.b _existingCredentialEntity = c.r.l.b.a(db, "CredentialEntity");
                if (! _infoCredentialEntity.equals(_existingCredentialEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CredentialEntity(com.qcloud.cos.base.coslib.db.entity.CredentialEntity).\n"
                            + " Expected:\n" + _infoCredentialEntity + "\n"
                            + " Found:\n" + _existingCredentialEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsSessionCredentialEntity = new HashMap<String, c.r.l.b.a>(3);
                // uin is the sole key. psKey is the only nullable column, giving false, 0.
                _columnsSessionCredentialEntity.put("uin", new c.r.l.b.a("uin", "TEXT", true, 1));
                _columnsSessionCredentialEntity.put("sKey", new c.r.l.b.a("sKey", "TEXT", true, 0));
                _columnsSessionCredentialEntity.put("psKey", new c.r.l.b.a("psKey", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysSessionCredentialEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesSessionCredentialEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoSessionCredentialEntity = new c.r.l.b("SessionCredentialEntity", _columnsSessionCredentialEntity, _foreignKeysSessionCredentialEntity, _indicesSessionCredentialEntity);
                final c.r.l.b _existingSessionCredentialEntity = c.r.l.b.a(db, "SessionCredentialEntity");
                if (! _infoSessionCredentialEntity.equals(_existingSessionCredentialEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SessionCredentialEntity(com.qcloud.cos.base.coslib.db.entity.SessionCredentialEntity).\n"
                            + " Expected:\n" + _infoSessionCredentialEntity + "\n"
                            + " Found:\n" + _existingSessionCredentialEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsBucketsSearchEntity = new HashMap<String, c.r.l.b.a>(4);
                // userId is the sole key. offset, trunked and count are NOT NULL INTEGER columns,
                // giving true, 0.
                _columnsBucketsSearchEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
                _columnsBucketsSearchEntity.put("offset", new c.r.l.b.a("offset", "INTEGER", true, 0));
                _columnsBucketsSearchEntity.put("trunked", new c.r.l.b.a("trunked", "INTEGER", true, 0));
                _columnsBucketsSearchEntity.put("count", new c.r.l.b.a("count", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysBucketsSearchEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesBucketsSearchEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoBucketsSearchEntity = new c.r.l.b("BucketsSearchEntity", _columnsBucketsSearchEntity, _foreignKeysBucketsSearchEntity, _indicesBucketsSearchEntity);
                final c.r.l.b _existingBucketsSearchEntity = c.r.l.b.a(db, "BucketsSearchEntity");
                if (! _infoBucketsSearchEntity.equals(_existingBucketsSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketsSearchEntity(com.qcloud.cos.base.coslib.db.entity.BucketsSearchEntity).\n"
                            + " Expected:\n" + _infoBucketsSearchEntity + "\n"
                            + " Found:\n" + _existingBucketsSearchEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsSubAccountResourceEntity = new HashMap<String, c.r.l.b.a>(5);
                // The single INTEGER key column gives "INTEGER", true, 1. Every other column in
                // this table is nullable, giving false, 0.
                _columnsSubAccountResourceEntity.put("key", new c.r.l.b.a("key", "INTEGER", true, 1));
                _columnsSubAccountResourceEntity.put("uin", new c.r.l.b.a("uin", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("path", new c.r.l.b.a("path", "TEXT", false, 0));
                _columnsSubAccountResourceEntity.put("createTime", new c.r.l.b.a("createTime", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysSubAccountResourceEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesSubAccountResourceEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoSubAccountResourceEntity = new c.r.l.b("SubAccountResourceEntity", _columnsSubAccountResourceEntity, _foreignKeysSubAccountResourceEntity, _indicesSubAccountResourceEntity);
                final c.r.l.b _existingSubAccountResourceEntity = c.r.l.b.a(db, "SubAccountResourceEntity");
                if (! _infoSubAccountResourceEntity.equals(_existingSubAccountResourceEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SubAccountResourceEntity(com.qcloud.cos.base.coslib.db.entity.SubAccountResourceEntity).\n"
                            + " Expected:\n" + _infoSubAccountResourceEntity + "\n"
                            + " Found:\n" + _existingSubAccountResourceEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsAccessPathEntity = new HashMap<String, c.r.l.b.a>(6);
                // name and path form the key in that order, giving positions 1 and 2. The nullable
                // columns between them get false, 0.
                _columnsAccessPathEntity.put("name", new c.r.l.b.a("name", "TEXT", true, 1));
                _columnsAccessPathEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
                _columnsAccessPathEntity.put("createTime", new c.r.l.b.a("createTime", "TEXT", false, 0));
                _columnsAccessPathEntity.put("userId", new c.r.l.b.a("userId", "TEXT", false, 0));
                _columnsAccessPathEntity.put("uin", new c.r.l.b.a("uin", "TEXT", false, 0));
                _columnsAccessPathEntity.put("path", new c.r.l.b.a("path", "TEXT", true, 2));
                final HashSet<c.r.l.b.b_2> _foreignKeysAccessPathEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesAccessPathEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoAccessPathEntity = new c.r.l.b("AccessPathEntity", _columnsAccessPathEntity, _foreignKeysAccessPathEntity, _indicesAccessPathEntity);
                final c.r.l.b _existingAccessPathEntity = c.r.l.b.a(db, "AccessPathEntity");
                if (! _infoAccessPathEntity.equals(_existingAccessPathEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle AccessPathEntity(com.qcloud.cos.base.coslib.db.entity.AccessPathEntity).\n"
                            + " Expected:\n" + _infoAccessPathEntity + "\n"
                            + " Found:\n" + _existingAccessPathEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsListVersionsEntity = new HashMap<String, c.r.l.b.a>(6);
                // The three key columns get positions 1, 2 and 3 in PRIMARY KEY order, and all are
                // true because each is NOT NULL.
                _columnsListVersionsEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsListVersionsEntity.put("prefix", new c.r.l.b.a("prefix", "TEXT", true, 2));
                _columnsListVersionsEntity.put("delimiter", new c.r.l.b.a("delimiter", "TEXT", true, 3));
                _columnsListVersionsEntity.put("keyMarker", new c.r.l.b.a("keyMarker", "TEXT", false, 0));
                _columnsListVersionsEntity.put("versionIdMarker", new c.r.l.b.a("versionIdMarker", "TEXT", false, 0));
                _columnsListVersionsEntity.put("isTruncated", new c.r.l.b.a("isTruncated", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysListVersionsEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesListVersionsEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoListVersionsEntity = new c.r.l.b("ListVersionsEntity", _columnsListVersionsEntity, _foreignKeysListVersionsEntity, _indicesListVersionsEntity);
                final c.r.l.b _existingListVersionsEntity = c.r.l.b.a(db, "ListVersionsEntity");
                if (! _infoListVersionsEntity.equals(_existingListVersionsEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ListVersionsEntity(com.qcloud.cos.base.coslib.db.entity.versions.ListVersionsEntity).\n"
                            + " Expected:\n" + _infoListVersionsEntity + "\n"
                            + " Found:\n" + _existingListVersionsEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsObjectVersionEntity = new HashMap<String, c.r.l.b.a>(11);
                // prefix and delimiter are nullable and unkeyed here (false, 0), while key and
                // versionId take positions 2 and 3 after bucket.
                _columnsObjectVersionEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsObjectVersionEntity.put("prefix", new c.r.l.b.a("prefix", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("delimiter", new c.r.l.b.a("delimiter", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("key", new c.r.l.b.a("key", "TEXT", true, 2));
                _columnsObjectVersionEntity.put("versionId", new c.r.l.b.a("versionId", "TEXT", true, 3));
                _columnsObjectVersionEntity.put("isLatest", new c.r.l.b.a("isLatest", "INTEGER", true, 0));
                _columnsObjectVersionEntity.put("lastModified", new c.r.l.b.a("lastModified", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("etag", new c.r.l.b.a("etag", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsObjectVersionEntity.put("storageClass", new c.r.l.b.a("storageClass", "TEXT", false, 0));
                _columnsObjectVersionEntity.put("resultType", new c.r.l.b.a("resultType", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectVersionEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectVersionEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectVersionEntity = new c.r.l.b("ObjectVersionEntity", _columnsObjectVersionEntity, _foreignKeysObjectVersionEntity, _indicesObjectVersionEntity);
                final c.r.l.b _existingObjectVersionEntity = c.r.l.b.a(db, "ObjectVersionEntity");
                if (! _infoObjectVersionEntity.equals(_existingObjectVersionEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersionEntity(com.qcloud.cos.base.coslib.db.entity.versions.ObjectVersionEntity).\n"
                            + " Expected:\n" + _infoObjectVersionEntity + "\n"
                            + " Found:\n" + _existingObjectVersionEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsObjectListEntity = new HashMap<String, c.r.l.b.a>(7);
                // The order of put calls does not matter because the map is a HashMap. id is added
                // third but is the sole key, so it gets 1.
                _columnsObjectListEntity.put("nextMarker", new c.r.l.b.a("nextMarker", "TEXT", false, 0));
                _columnsObjectListEntity.put("trunked", new c.r.l.b.a("trunked", "INTEGER", true, 0));
                _columnsObjectListEntity.put("id", new c.r.l.b.a("id", "TEXT", true, 1));
                _columnsObjectListEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsObjectListEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 0));
                _columnsObjectListEntity.put("prefix", new c.r.l.b.a("prefix", "TEXT", true, 0));
                _columnsObjectListEntity.put("delimiter", new c.r.l.b.a("delimiter", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectListEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectListEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectListEntity = new c.r.l.b("ObjectListEntity", _columnsObjectListEntity, _foreignKeysObjectListEntity, _indicesObjectListEntity);
                final c.r.l.b _existingObjectListEntity = c.r.l.b.a(db, "ObjectListEntity");
                if (! _infoObjectListEntity.equals(_existingObjectListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectListEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectListEntity).\n"
                            + " Expected:\n" + _infoObjectListEntity + "\n"
                            + " Found:\n" + _existingObjectListEntity);
                }
                // region is NOT NULL but outside the key, giving true, 0. bucket, key and listId
                // take positions 1, 2 and 3.
                final HashMap<String, c.r.l.b.a> _columnsObjectEntity = new HashMap<String, c.r.l.b.a>(9);
                _columnsObjectEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsObjectEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsObjectEntity.put("key", new c.r.l.b.a("key", "TEXT", true, 2));
                _columnsObjectEntity.put("modifyTime", new c.r.l.b.a("modifyTime", "TEXT", false, 0));
                _columnsObjectEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsObjectEntity.put("storageClass", new c.r.l.b.a("storageClass", "TEXT", false, 0));
                _columnsObjectEntity.put("etag", new c.r.l.b.a("etag", "TEXT", false, 0));
                _columnsObjectEntity.put("listId", new c.r.l.b.a("listId", "TEXT", true, 3));
                _columnsObjectEntity.put("isItCollected", new c.r.l.b.a("isItCollected", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectEntity = new c.r.l.b("ObjectEntity", _columnsObjectEntity, _foreignKeysObjectEntity, _indicesObjectEntity);
                final c.r.l.b _existingObjectEntity = c.r.l.b.a(db, "ObjectEntity");
                if (! _infoObjectEntity.equals(_existingObjectEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectEntity).\n"
                            + " Expected:\n" + _infoObjectEntity + "\n"
                            + " Found:\n" + _existingObjectEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsBucketEntity = new HashMap<String, c.r.l.b.a>(5);
                // region is true, 0 because it is NOT NULL but outside the single-column key on
                // bucket.
                _columnsBucketEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsBucketEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsBucketEntity.put("createTime", new c.r.l.b.a("createTime", "TEXT", false, 0));
                _columnsBucketEntity.put("type", new c.r.l.b.a("type", "TEXT", false, 0));
                _columnsBucketEntity.put("userId", new c.r.l.b.a("userId", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysBucketEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesBucketEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoBucketEntity = new c.r.l.b("BucketEntity", _columnsBucketEntity, _foreignKeysBucketEntity, _indicesBucketEntity);
                final c.r.l.b _existingBucketEntity = c.r.l.b.a(db, "BucketEntity");
                if (! _infoBucketEntity.equals(_existingBucketEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketEntity(com.qcloud.cos.base.coslib.db.entity.cos.BucketEntity).\n"
                            + " Expected:\n" + _infoBucketEntity + "\n"
                            + " Found:\n" + _existingBucketEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsObjectVersioningListEntity = new HashMap<String, c.r.l.b.a>(8);
                // id is the sole key. delimiter and both next markers are nullable, and trunked is
                // NOT NULL.
                _columnsObjectVersioningListEntity.put("id", new c.r.l.b.a("id", "TEXT", true, 1));
                _columnsObjectVersioningListEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("prefix", new c.r.l.b.a("prefix", "TEXT", true, 0));
                _columnsObjectVersioningListEntity.put("delimiter", new c.r.l.b.a("delimiter", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("nextKeyMarker", new c.r.l.b.a("nextKeyMarker", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("nextVersionIdMarker", new c.r.l.b.a("nextVersionIdMarker", "TEXT", false, 0));
                _columnsObjectVersioningListEntity.put("trunked", new c.r.l.b.a("trunked", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectVersioningListEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectVersioningListEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectVersioningListEntity = new c.r.l.b("ObjectVersioningListEntity", _columnsObjectVersioningListEntity, _foreignKeysObjectVersioningListEntity, _indicesObjectVersioningListEntity);
                final c.r.l.b _existingObjectVersioningListEntity = c.r.l.b.a(db, "ObjectVersioningListEntity");
                if (! _infoObjectVersioningListEntity.equals(_existingObjectVersioningListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersioningListEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectVersioningListEntity).\n"
                            + " Expected:\n" + _infoObjectVersioningListEntity + "\n"
                            + " Found:\n" + _existingObjectVersioningListEntity);
                }
                // Compared with ObjectVersionEntity, listId adds key position 4. region is NOT
                // NULL and unkeyed, giving true, 0.
                final HashMap<String, c.r.l.b.a> _columnsObjectVersioningEntity = new HashMap<String, c.r.l.b.a>(11);
                _columnsObjectVersioningEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsObjectVersioningEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsObjectVersioningEntity.put("key", new c.r.l.b.a("key", "TEXT", true, 2));
                _columnsObjectVersioningEntity.put("versionId", new c.r.l.b.a("versionId", "TEXT", true, 3));
                _columnsObjectVersioningEntity.put("isLatest", new c.r.l.b.a("isLatest", "INTEGER", true, 0));
                _columnsObjectVersioningEntity.put("lastModified", new c.r.l.b.a("lastModified", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("etag", new c.r.l.b.a("etag", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsObjectVersioningEntity.put("storageClass", new c.r.l.b.a("storageClass", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("resultType", new c.r.l.b.a("resultType", "TEXT", false, 0));
                _columnsObjectVersioningEntity.put("listId", new c.r.l.b.a("listId", "TEXT", true, 4));
                final HashSet<c.r.l.b.b_2> _foreignKeysObjectVersioningEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesObjectVersioningEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoObjectVersioningEntity = new c.r.l.b("ObjectVersioningEntity", _columnsObjectVersioningEntity, _foreignKeysObjectVersioningEntity, _indicesObjectVersioningEntity);
                final c.r.l.b _existingObjectVersioningEntity = c.r.l.b.a(db, "ObjectVersioningEntity");
                if (! _infoObjectVersioningEntity.equals(_existingObjectVersioningEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ObjectVersioningEntity(com.qcloud.cos.base.coslib.db.entity.cos.ObjectVersioningEntity).\n"
                            + " Expected:\n" + _infoObjectVersioningEntity + "\n"
                            + " Found:\n" + _existingObjectVersioningEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsPathEntity = new HashMap<String, c.r.l.b.a>(6);
                // bucket and prefix are the key, at positions 1 and 2. region is NOT NULL but
                // unkeyed.
                _columnsPathEntity.put("region", new c.r.l.b.a("region", "TEXT", true, 0));
                _columnsPathEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 1));
                _columnsPathEntity.put("createTime", new c.r.l.b.a("createTime", "TEXT", false, 0));
                _columnsPathEntity.put("type", new c.r.l.b.a("type", "TEXT", false, 0));
                _columnsPathEntity.put("userId", new c.r.l.b.a("userId", "TEXT", false, 0));
                _columnsPathEntity.put("prefix", new c.r.l.b.a("prefix", "TEXT", true, 2));
                final HashSet<c.r.l.b.b_2> _foreignKeysPathEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesPathEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoPathEntity = new c.r.l.b("PathEntity", _columnsPathEntity, _foreignKeysPathEntity, _indicesPathEntity);
                final c.r.l.b _existingPathEntity = c.r.l.b.a(db, "PathEntity");
                if (! _infoPathEntity.equals(_existingPathEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle PathEntity(com.qcloud.cos.base.coslib.db.entity.cos.PathEntity).\n"
                            + " Expected:\n" + _infoPathEntity + "\n"
                            + " Found:\n" + _existingPathEntity);
                }
                // userId and uri are the 10th and 11th columns declared, but they get key
                // positions 1 and 2 because position follows PRIMARY KEY(userId, uri), not
                // declaration order. The first four TEXT columns are nullable, giving false.
                final HashMap<String, c.r.l.b.a> _columnsBackupMediaTaskEntity = new HashMap<String, c.r.l.b.a>(21);
                _columnsBackupMediaTaskEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("cosKey", new c.r.l.b.a("cosKey", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("name", new c.r.l.b.a("name", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("size", new c.r.l.b.a("size", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("progress", new c.r.l.b.a("progress", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("state", new c.r.l.b.a("state", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("errorMessage", new c.r.l.b.a("errorMessage", "TEXT", false, 0));
                // speed is INTEGER NOT NULL here, while the speed column in the two task tables is
                // nullable TEXT. Each entry must match its own table's SQL.
                _columnsBackupMediaTaskEntity.put("speed", new c.r.l.b.a("speed", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
                _columnsBackupMediaTaskEntity.put("uri", new c.r.l.b.a("uri", "TEXT", true, 2));
                _columnsBackupMediaTaskEntity.put("crc", new c.r.l.b.a("crc", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("uploadId", new c.r.l.b.a("uploadId", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("lastModify", new c.r.l.b.a("lastModify", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("exifAddTime", new c.r.l.b.a("exifAddTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("startTime", new c.r.l.b.a("startTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("completeTime", new c.r.l.b.a("completeTime", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("deleted", new c.r.l.b.a("deleted", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("backup", new c.r.l.b.a("backup", "INTEGER", true, 0));
                _columnsBackupMediaTaskEntity.put("type", new c.r.l.b.a("type", "TEXT", false, 0));
                _columnsBackupMediaTaskEntity.put("isOld", new c.r.l.b.a("isOld", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysBackupMediaTaskEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesBackupMediaTaskEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoBackupMediaTaskEntity = new c.r.l.b("BackupMediaTaskEntity", _columnsBackupMediaTaskEntity, _foreignKeysBackupMediaTaskEntity, _indicesBackupMediaTaskEntity);
                final c.r.l.b _existingBackupMediaTaskEntity = c.r.l.b.a(db, "BackupMediaTaskEntity");
                if (! _infoBackupMediaTaskEntity.equals(_existingBackupMediaTaskEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BackupMediaTaskEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupMediaTaskEntity).\n"
                            + " Expected:\n" + _infoBackupMediaTaskEntity + "\n"
                            + " Found:\n" + _existingBackupMediaTaskEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsBackupMediaTaskListEntity = new HashMap<String, c.r.l.b.a>(5);
                // userId is the sole key, giving 1. The remaining four INTEGER columns are NOT
                // NULL and unkeyed, giving true, 0.
                _columnsBackupMediaTaskListEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
                _columnsBackupMediaTaskListEntity.put("state", new c.r.l.b.a("state", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("prepareProgress", new c.r.l.b.a("prepareProgress", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("currentComplete", new c.r.l.b.a("currentComplete", "INTEGER", true, 0));
                _columnsBackupMediaTaskListEntity.put("close", new c.r.l.b.a("close", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysBackupMediaTaskListEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesBackupMediaTaskListEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoBackupMediaTaskListEntity = new c.r.l.b("BackupMediaTaskListEntity", _columnsBackupMediaTaskListEntity, _foreignKeysBackupMediaTaskListEntity, _indicesBackupMediaTaskListEntity);
                final c.r.l.b _existingBackupMediaTaskListEntity = c.r.l.b.a(db, "BackupMediaTaskListEntity");
                if (! _infoBackupMediaTaskListEntity.equals(_existingBackupMediaTaskListEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BackupMediaTaskListEntity(com.qcloud.cos.base.coslib.db.entity.backup.BackupMediaTaskListEntity).\n"
                            + " Expected:\n" + _infoBackupMediaTaskListEntity + "\n"
                            + " Found:\n" + _existingBackupMediaTaskListEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsBucketConfigEntity = new HashMap<String, c.r.l.b.a>(7);
                // userId and bucket form the key in that order, giving 1 and 2. region is
                // nullable, and so are both DomainType INTEGER columns, so they get false.
                _columnsBucketConfigEntity.put("userId", new c.r.l.b.a("userId", "TEXT", true, 1));
                _columnsBucketConfigEntity.put("region", new c.r.l.b.a("region", "TEXT", false, 0));
                _columnsBucketConfigEntity.put("bucket", new c.r.l.b.a("bucket", "TEXT", true, 2));
                _columnsBucketConfigEntity.put("preferDownloadDomainType", new c.r.l.b.a("preferDownloadDomainType", "INTEGER", false, 0));
                _columnsBucketConfigEntity.put("preferDownloadDomain", new c.r.l.b.a("preferDownloadDomain", "TEXT", false, 0));
                _columnsBucketConfigEntity.put("preferUploadDomainType", new c.r.l.b.a("preferUploadDomainType", "INTEGER", false, 0));
                _columnsBucketConfigEntity.put("preferUploadDomain", new c.r.l.b.a("preferUploadDomain", "TEXT", false, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysBucketConfigEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesBucketConfigEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoBucketConfigEntity = new c.r.l.b("BucketConfigEntity", _columnsBucketConfigEntity, _foreignKeysBucketConfigEntity, _indicesBucketConfigEntity);
                final c.r.l.b _existingBucketConfigEntity = c.r.l.b.a(db, "BucketConfigEntity");
                if (! _infoBucketConfigEntity.equals(_existingBucketConfigEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle BucketConfigEntity(com.qcloud.cos.base.coslib.db.entity.local.BucketConfigEntity).\n"
                            + " Expected:\n" + _infoBucketConfigEntity + "\n"
                            + " Found:\n" + _existingBucketConfigEntity);
                }
            }
        }, "709a03efa80be470eaea678f5fc3fa3b", "ad1e50dc1da040021191a75cdbc4c41d");
        final c.s.a.c_2.b.a _sqliteConfigBuilder = c.s.a.c_2.b.a(configuration.b);
        _sqliteConfigBuilder.c(configuration.c);
        _sqliteConfigBuilder.b(openHelper);
        final c.s.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    public BucketConfigDao getFileDao() {
        // Fast path: once the field is set, this returns without taking the lock, so steady-state
        // calls never contend.
        if (bucketConfigDao != null) {
            return bucketConfigDao;
        } else {
            // The lock is this database object. All six getters share it, along with any other
            // code that synchronizes on this instance, so two different DAOs being created for the
            // first time at once are serialized.
            synchronized(this) {
                // Re-check under the lock: another thread may have created the DAO while this one
                // waited. Without this check two instances would be built and the first caller
                // would keep one that the field no longer holds.
                if(bucketConfigDao == null) {
                    bucketConfigDao = new BucketConfigDaoImpl(COSBrowserDatabase_Impl.this);
                }
                // This never returns null. Either the field was already set or it was just
                // assigned inside the same lock.
                return bucketConfigDao;
            }
        }
    }

    /**
     * Same pattern as getFileDao. It returns the single PathAndBucketDaoImpl held in
     * backupMediaTaskDao, built on the first call for this database.
     */
    @Override
    public PathAndBucketDao getTransferDao() {
        if (backupMediaTaskDao != null) {
            return backupMediaTaskDao;
        } else {
            synchronized(this) {
                if(backupMediaTaskDao == null) {
                    backupMediaTaskDao = new PathAndBucketDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return backupMediaTaskDao;
            }
        }
    }

    /**
     * Same pattern as getFileDao. The TransferDao returned here is an ObjectDaoImpl, created once
     * and kept in bucketDao.
     */
    @Override
    public TransferDao getObjectDao() {
        if (bucketDao != null) {
            return bucketDao;
        } else {
            synchronized(this) {
                if(bucketDao == null) {
                    bucketDao = new ObjectDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return bucketDao;
            }
        }
    }

    /**
     * Same pattern as getFileDao. The RecordDao returned here is a DownloadTaskDao, created once
     * and kept in cosObjectDao.
     */
    @Override
    public RecordDao getTaskDao() {
        if (cosObjectDao != null) {
            return cosObjectDao;
        } else {
            synchronized(this) {
                if(cosObjectDao == null) {
                    cosObjectDao = new DownloadTaskDao(COSBrowserDatabase_Impl.this);
                }
                return cosObjectDao;
            }
        }
    }

    /**
     * Same pattern as getFileDao. The SearchObjectDao returned here is a SearchObjectDaoImpl,
     * created once and kept in taskDao.
     */
    @Override
    public SearchObjectDao getConfigDao() {
        if (taskDao != null) {
            return taskDao;
        } else {
            synchronized(this) {
                if(taskDao == null) {
                    taskDao = new SearchObjectDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return taskDao;
            }
        }
    }

    /**
     * Same pattern as getFileDao. The ObjectDao returned here is an UploadTaskDaoImpl, created
     * once and kept in versionsDao.
     */
    @Override
    public ObjectDao getBucketDao() {
        if (versionsDao != null) {
            return versionsDao;
        } else {
            synchronized(this) {
                if(versionsDao == null) {
                    versionsDao = new UploadTaskDaoImpl(COSBrowserDatabase_Impl.this);
                }
                return versionsDao;
            }
        }
    }
}
