/*
 * Stores listed cloud objects and per-search paging rows in SQLite through Room adapters held in
 * fields. Each write method opens its own transaction. replaceObjects and updateObjects wrap the
 * superclass sequence in an outer transaction, so the nested writes commit or roll back together.
 * Reads bind a single key, map at most the first matching row into a CloudItem or ObjectListing,
 * and return null when no row matches.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.qcloud.cos.base.coslib.db.entity.CloudItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListEntity;
import com.qcloud.cos.base.coslib.db.objectlist.ObjectListItem;

import java.util.List;

/**
 * Every write runs between __db.beginTransaction() and __db.endTransaction(). __db.setTransactionSuccessful() is reached only when the body completes
 * without throwing, and endTransaction() always runs from the finally block.
 */
public final class SearchObjectDaoImpl extends SearchObjectDao {
  /**
   * The database every adapter and query here is built on; transactions are begun and ended on it
   * directly.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CloudItem> __insertionAdapterOfCloudItem;

  private final EntityInsertionAdapter<ObjectListing> __insertionAdapterOfObjectListing;

  /**
   * Raw-typed adapter whose statement deletes one COSObjectEntity row per item, matched by
   * fullPath.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCloudItem;

  /**
   * Builds every adapter against the same database; the three kept in fields are the ones the
   * write methods below use.
   */
  public SearchObjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Adapters and statements for other tables are created but not kept
    new EntityInsertionAdapter<ObjectListEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ListVersionsEntity`(`bucket`,`prefix`,`delimiter`,`keyMarker`,`versionIdMarker`,`isTruncated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObjectListEntity value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.region == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.region);
        }
        if (value.bucket == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bucket);
        }
        if (value.etag == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.etag);
        }
        if (value.lastModified == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lastModified);
        }
        final int _tmp;
        _tmp = value.isTruncated ? 1 : 0;
        stmt.bindLong(6, (long) _tmp);
      }
    };
    new EntityInsertionAdapter<ObjectListItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ObjectVersionEntity`(`bucket`,`prefix`,`delimiter`,`key`,`versionId`,`isLatest`,`lastModified`,`etag`,`size`,`storageClass`,`resultType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObjectListItem value) {
        if (value.bucket == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bucket);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.region == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.region);
        }
        if (value.key == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.key);
        }
        if (value.versionId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.versionId);
        }
        final int _tmp;
        _tmp = value.isLatest ? 1 : 0;
        stmt.bindLong(6, (long) _tmp);
        if (value.lastModified == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastModified);
        }
        if (value.etag == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.etag);
        }
        stmt.bindLong(9, value.size);
        if (value.owner == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.owner);
        }
        if (value.type == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.type);
        }
      }
    };
    // Columns are bound in order from the item: storageClass from tag, listTime from cacheTime,
    // etag from remark and searchId from cacheKey; INSERT OR REPLACE overwrites a row that
    // conflicts on a key instead of failing.
    this.__insertionAdapterOfCloudItem = new EntityInsertionAdapter<CloudItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `COSObjectEntity`(`fullPath`,`name`,`modifyTime`,`size`,`storageClass`,`listTime`,`etag`,`searchId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudItem value) {
        if (value.fullPath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fullPath);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.modifyTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.modifyTime);
        }
        // size and cacheTime are primitives, so they are bound as longs with no null branch.
        stmt.bindLong(4, value.size);
        if (value.tag == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.tag);
        }
        stmt.bindLong(6, value.cacheTime);
        if (value.remark == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.remark);
        }
        if (value.cacheKey == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cacheKey);
        }
      }
    };
    // The id column is filled from the prefix field, and getSearch looks rows up by that id value.
    this.__insertionAdapterOfObjectListing = new EntityInsertionAdapter<ObjectListing>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ObjectsSearchEntity`(`id`,`marker`,`trunked`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObjectListing value) {
        if (value.prefix == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.prefix);
        }
        if (value.marker == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.marker);
        }
        // Stored as 1 for true and 0 for false; getSearch turns any non-zero value back into true.
        final int _tmp;
        _tmp = value.trunked ? 1 : 0;
        stmt.bindLong(3, (long) _tmp);
      }
    };
    this.__deletionAdapterOfCloudItem = new EntityDeletionOrUpdateAdapter<CloudItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `COSObjectEntity` WHERE `fullPath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudItem value) {
        // A null fullPath binds SQL NULL, and `fullPath = NULL` is never true, so such an item
        // deletes nothing.
        if (value.fullPath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fullPath);
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ListVersionsEntity WHERE bucket = ? AND prefix = ? AND delimiter = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ObjectVersionEntity WHERE bucket = ? AND prefix = ? AND delimiter = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ObjectVersionEntity WHERE bucket = ? AND `key` = ? AND versionId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ObjectVersionEntity WHERE bucket = ? AND `key` = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cosobjectentity WHERE fullPath = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cosobjectentity WHERE searchId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ObjectsSearchEntity WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * The superclass steps run inside one outer beginTransaction()/setTransactionSuccessful()/endTransaction() bracket: reading the existing search,
   * inserting the items and inserting the search. insertObjects and insertSearch open their own
   * brackets nested inside it.
   */
  @Override
  public void replaceObjects(final String key, final List<CloudItem> newObjects) {
    this.__db.beginTransaction();
    try {
      // If anything in the superclass sequence throws, setTransactionSuccessful is skipped and the
      // outer transaction rolls back, taking the item inserts and the search insert with it even
      // though their inner brackets were marked successful.
      super.replaceObjects(key, newObjects);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  void deleteObjects(final List<CloudItem> items) {
    // When called from updateObjects this bracket is nested, so marking it successful commits
    // nothing until the outer transaction ends successfully, and a failure here rolls the outer
    // one back too.
    this.__db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per item in list order; an empty list issues
      // no delete but still opens and commits the transaction.
      __deletionAdapterOfCloudItem.handleMultiple(items);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  void insertObjects(final List<CloudItem> cloudItems) {
    this.__db.beginTransaction();
    try {
      // Each item is bound and executed in turn; an item that conflicts on a key with an existing
      // row replaces that row.
      __insertionAdapterOfCloudItem.insert(cloudItems);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void insertSearch(final ObjectListing search) {
    this.__db.beginTransaction();
    try {
      // Writes a single search row; with INSERT OR REPLACE, a row conflicting on a key is replaced
      // rather than causing a failure.
      __insertionAdapterOfObjectListing.insert(search);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public CloudItem getObject(final String key) {
    final String _sql = "SELECT * FROM cosobjectentity WHERE fullPath = ?";
    // Borrows a pooled query with one argument slot; release() in the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds SQL NULL, and `fullPath = NULL` is never true, so the method then returns
    // null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = this.__db.query(_statement);
    try {
      // Column positions are looked up by name before any row is read; a missing column throws
      // IllegalArgumentException instead of reading the wrong position.
      final int _cursorIndexOfFullPath = _cursor.getColumnIndexOrThrow("fullPath");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
      final int _cursorIndexOfListTime = _cursor.getColumnIndexOrThrow("listTime");
      final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
      final int _cursorIndexOfSearchId = _cursor.getColumnIndexOrThrow("searchId");
      final CloudItem _result;
      // Only the first row is mapped; with no row, moveToFirst() is false and the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpFullPath;
        if (_cursor.isNull(_cursorIndexOfFullPath)) {
          _tmpFullPath = null;
        } else {
          _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        final long _tmpSize;
        // size and listTime are read with getLong and no isNull check, unlike the string columns.
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpStorageClass;
        if (_cursor.isNull(_cursorIndexOfStorageClass)) {
          _tmpStorageClass = null;
        } else {
          _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
        }
        final long _tmpListTime;
        _tmpListTime = _cursor.getLong(_cursorIndexOfListTime);
        final String _tmpEtag;
        if (_cursor.isNull(_cursorIndexOfEtag)) {
          _tmpEtag = null;
        } else {
          _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
        }
        final String _tmpSearchId;
        if (_cursor.isNull(_cursorIndexOfSearchId)) {
          _tmpSearchId = null;
        } else {
          _tmpSearchId = _cursor.getString(_cursorIndexOfSearchId);
        }
        // The constructor's argument order differs from the column order: listTime comes fifth,
        // etag sixth and storageClass seventh.
        _result = new CloudItem(_tmpFullPath,_tmpName,_tmpModifyTime,_tmpSize,_tmpListTime,_tmpEtag,_tmpStorageClass,_tmpSearchId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and release() is called even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ObjectListing getSearch(final String id) {
    final String _sql = "SELECT * FROM ObjectsSearchEntity WHERE id = ?";
    // Follows the same pooled-query pattern as getObject: one argument slot, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMarker = _cursor.getColumnIndexOrThrow("marker");
      final int _cursorIndexOfTrunked = _cursor.getColumnIndexOrThrow("trunked");
      final ObjectListing _result;
      // Returns null when no search row exists; the superclass's replaceObjects uses that to
      // decide whether to carry over marker and trunked.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpMarker;
        if (_cursor.isNull(_cursorIndexOfMarker)) {
          _tmpMarker = null;
        } else {
          _tmpMarker = _cursor.getString(_cursorIndexOfMarker);
        }
        final boolean _tmpTrunked;
        final int _tmp;
        // trunked is stored as an integer; for example, 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfTrunked);
        _tmpTrunked = _tmp != 0;
        _result = new ObjectListing(_tmpId,_tmpMarker,_tmpTrunked);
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
  public void updateObjects(final String key, final List<CloudItem> newObjects) {
    // Wraps the read of the search row, the item deletes and the re-insert of that row in one
    // transaction, so a failure in any step rolls back the deletes and the re-insert together.
    this.__db.beginTransaction();
    try {
      super.updateObjects(key, newObjects);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }
}
