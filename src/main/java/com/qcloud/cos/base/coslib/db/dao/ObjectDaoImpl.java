/*
 * Stores and reads cached bucket listings in four tables: objects, object list pages, object
 * versions and version list pages. Rows go in through INSERT OR REPLACE adapters or through shared
 * UPDATE and DELETE statements. The object's url field becomes the listId column, so it is the
 * value that list-scoped reads and deletes match on. Reads come back either as LiveData, which
 * recomputes on Room's query executor after writes to its table, or as synchronous lookups that
 * return the first matching row or null. Several public writes only wrap the inherited TransferDao
 * logic in a transaction.
 */
package com.qcloud.cos.base.coslib.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access for objectentity (CosObject), objectlistentity (CommonPrefix),
 * objectversioningentity (ListEntry) and objectversioninglistentity (VersionListing). Each write
 * runs between __db.beginTransaction() and __db.endTransaction(), with __db.setTransactionSuccessful() only on the success path.
 */
public final class ObjectDaoImpl extends TransferDao {
  /**
   * The database that every adapter, shared statement, cursor and transaction in this class is
   * bound to; the constructor hands it to each of them.
   */
  private final RoomDatabase __db;

  /**
   * Writes CosObject rows into ObjectEntity for insertItems and updateItem, so both of them
   * replace a colliding row rather than fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCosObject;

  /**
   * Writes ListEntry rows into ObjectVersioningEntity for insertChunks and updateChunk, with the
   * same replace-on-conflict rule.
   */
  private final EntityInsertionAdapter __insertionAdapterOfListEntry;

  /**
   * Writes CommonPrefix rows into ObjectListEntity; insertTaskGroupRow is its only caller in this
   * class.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCommonPrefix;

  /**
   * Writes VersionListing rows into ObjectVersioningListEntity; insertChunkGroupRow is its only
   * caller in this class.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVersionListing;

  /**
   * Sets isItCollected to 1 for one region, bucket and key match; used by updateTaskState.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkCollected;

  /**
   * Sets isItCollected back to 0 for the same three-column match; used by updateChunkState.
   */
  private final SharedSQLiteStatement __preparedStmtOfUnmarkCollected;

  /**
   * Deletes objectentity rows by bucket and key without testing region, so a matching row in any
   * region is removed; used by updateItemDesc.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus;

  /**
   * Deletes every objectentity row with a given listId; used by deleteItemsByTaskId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteObjectsInList;

  /**
   * Deletes the objectlistentity row with a given id; used by deleteTaskGroupRow.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTaskGroupRow;

  /**
   * Deletes every objectversioningentity row with a given listId; used by deleteChunks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInfoByListId;

  /**
   * Deletes objectversioningentity rows matching listId, bucket and key together; used by
   * updateChunkFields.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByListIdAndBucketKey;

  /**
   * Deletes objectversioningentity rows matching bucket, key and versionId in any list; used by
   * deleteByUri.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVersioning;

  /**
   * Deletes the objectversioninglistentity row with a given id; used by deleteChunkGroupRow.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteChunkGroupRow;

  /**
   * Builds each adapter and shared statement once against the given database. Room compiles the
   * SQL text only when a statement is first acquired or an adapter first inserts, so building
   * these does no database work.
   */
  public ObjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Column order here is the contract with bind below. The object's path fills key, lastModified
    // fills modifyTime and url fills listId.
    this.__insertionAdapterOfCosObject = new EntityInsertionAdapter<CosObject>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that collides with a unique key replaces the stored row
        // whole. The object's selected flag therefore overwrites the stored flag. The bound
        // positions must stay in the order of this column list.
        return "INSERT OR REPLACE INTO `ObjectEntity`(`region`,`bucket`,`key`,`modifyTime`,`size`,`storageClass`,`etag`,`listId`,`isItCollected`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 9 follow the column list in createQuery. Every position is bound on every
      // call, null or not, so no value from a previous row on this reused statement carries over
      // into the next row.
      @Override
      public void bind(SupportSQLiteStatement stmt, CosObject value) {
        if (value.region == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.region);
        }
        if (value.bucket == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bucket);
        }
        // The object's path field supplies the key column, which findItem, findItemByKey and the
        // key-based deletes match on.
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        if (value.lastModified == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.lastModified);
        }
        // size has no null branch and is bound as a long in position 5.
        stmt.bindLong(5, value.size);
        if (value.storageClass == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.storageClass);
        }
        if (value.etag == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.etag);
        }
        // url is written into listId. observeItemsByTask and deleteItemsByTaskId filter on that
        // column, so they match objects whose url equals the id they are given.
        if (value.url == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.url);
        }
        final int _tmp;
        // The flag is stored as 1 or 0. Every reader in this class turns any non-zero value back
        // into true.
        _tmp = value.selected ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    // Version rows are also replaced whole on conflict. Their eleven bound values follow the
    // column list in createQuery.
    this.__insertionAdapterOfListEntry = new EntityInsertionAdapter<ListEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ObjectVersioningEntity`(`region`,`bucket`,`key`,`versionId`,`isLatest`,`lastModified`,`etag`,`size`,`storageClass`,`resultType`,`listId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ListEntry value) {
        if (value.region == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.region);
        }
        if (value.bucket == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bucket);
        }
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
        if (value.versionId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.versionId);
        }
        final int _tmp;
        // isLatest is stored as 1 or 0; observeChunks reads any non-zero value back as true.
        _tmp = value.latest ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.lastModified == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lastModified);
        }
        if (value.etag == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.etag);
        }
        // size is bound as a long with no null branch, at position 8 between etag and
        // storageClass.
        stmt.bindLong(8, value.size);
        if (value.storageClass == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.storageClass);
        }
        // The type field fills the resultType column, which observeChunks reads back into the
        // constructor's type slot.
        if (value.type == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.type);
        }
        // url lands in listId. observeChunks, deleteChunks and updateChunkFields all match on that
        // column, so a version row is addressed through the url it was saved with.
        if (value.url == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.url);
        }
      }
    };
    // A CommonPrefix is stored as one objectlistentity row. Its url becomes the id that
    // observeTaskGroupById and deleteTaskGroupRow look up, marker becomes nextMarker and truncated
    // becomes trunked.
    this.__insertionAdapterOfCommonPrefix = new EntityInsertionAdapter<CommonPrefix>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ObjectListEntity`(`nextMarker`,`trunked`,`id`,`region`,`bucket`,`prefix`,`delimiter`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonPrefix value) {
        if (value.marker == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.marker);
        }
        final int _tmp;
        // truncated is stored as 1 or 0 in the trunked column; observeTaskGroupById reads any
        // non-zero value back as true.
        _tmp = value.truncated ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        if (value.region == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.region);
        }
        if (value.bucket == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bucket);
        }
        if (value.prefix == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.prefix);
        }
        if (value.delimiter == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.delimiter);
        }
      }
    };
    // A VersionListing is stored as one objectversioninglistentity row under its url in the id
    // column. marker goes to nextKeyMarker and nextMarker to nextVersionIdMarker.
    // observeChunkGroupById reads these back into the same constructor positions.
    this.__insertionAdapterOfVersionListing = new EntityInsertionAdapter<VersionListing>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ObjectVersioningListEntity`(`id`,`region`,`bucket`,`prefix`,`delimiter`,`nextKeyMarker`,`nextVersionIdMarker`,`trunked`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VersionListing value) {
        if (value.url == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.url);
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
        if (value.prefix == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.prefix);
        }
        if (value.delimiter == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.delimiter);
        }
        if (value.marker == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.marker);
        }
        if (value.nextMarker == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.nextMarker);
        }
        final int _tmp;
        // truncated is stored as 1 or 0 in trunked, the last of the eight positions.
        _tmp = value.truncated ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    // Each shared statement below is lent out through acquire and handed back through release by
    // the method that uses it. That method acquires before its transaction and releases in finally
    // after the transaction ends.
    this.__preparedStmtOfMarkCollected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE objectentity SET isItCollected = 1 WHERE region = ? AND bucket = ? AND `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUnmarkCollected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE objectentity SET isItCollected = 0 WHERE region = ? AND bucket = ? AND `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectentity WHERE bucket = ? AND `key` = ?";
        return _query;
      }
    };
    // Scoped by listId alone, so every object saved with that url in listId is removed in one
    // statement.
    this.__preparedStmtOfDeleteObjectsInList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectentity WHERE listId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTaskGroupRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectlistentity WHERE id = ?";
        return _query;
      }
    };
    // Removes version rows only; the version list row with the same id lives in
    // objectversioninglistentity and needs deleteChunkGroupRow.
    this.__preparedStmtOfDeleteInfoByListId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectversioningentity WHERE listId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByListIdAndBucketKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // versionId is not in this WHERE clause, so every version of the key within the list
        // matches.
        final String _query = "DELETE FROM objectversioningentity WHERE listId = ? AND bucket = ? AND `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteVersioning = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectversioningentity WHERE bucket = ? AND `key` = ? AND versionId = ?";
        return _query;
      }
    };
    // Created but never kept; no method uses this statement.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectversioningentity WHERE bucket = ? AND `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChunkGroupRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM objectversioninglistentity WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Emits only rows that updateTaskState has flagged and updateChunkState has not cleared since.
   * Because the query filters on isItCollected = 1, selected is true on each emitted object.
   */
  @Override
  public LiveData<List<CosObject>> observeAllItems() {
    final String _sql = "SELECT * FROM objectentity WHERE isItCollected = 1";
    // The query takes no arguments. It is kept for the lifetime of the live data object and
    // released in finalize, not after each compute.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  0);
    return new ComputableLiveData<List<CosObject>>(__db.getQueryExecutor()) {
      // Holds the table observer strongly. The invalidation tracker keeps only a weak reference,
      // so this field is what keeps updates arriving while the live data object exists.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CosObject> compute() {
        // The table observer is created and registered on the first compute only, and later
        // recomputes reuse it. Any change to objectentity, not just to collected rows, calls invalidate().
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("objectentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on the query executor. The cursor is closed in finally even if a column lookup or
        // read throws.
        final Cursor _cursor = __db.query(query);
        try {
          // Columns are looked up by name on each compute. A renamed or dropped column fails here
          // with IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
          final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
          final int _cursorIndexOfListId = _cursor.getColumnIndexOrThrow("listId");
          final int _cursorIndexOfIsItCollected = _cursor.getColumnIndexOrThrow("isItCollected");
          // Presized from the row count. A table with no flagged rows yields an empty list, not
          // null.
          final List<CosObject> _result = new ArrayList<CosObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CosObject _item;
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpBucket;
            _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpModifyTime;
            _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpStorageClass;
            _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
            final String _tmpEtag;
            _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            final String _tmpListId;
            _tmpListId = _cursor.getString(_cursorIndexOfListId);
            // The constructor takes eight values in column order. The collected flag is not among
            // them and is set on the field just after.
            _item = new CosObject(_tmpRegion,_tmpBucket,_tmpKey,_tmpModifyTime,_tmpSize,_tmpStorageClass,_tmpEtag,_tmpListId);
            final boolean _tmpSelected;
            _tmpSelected = _cursor.getInt(_cursorIndexOfIsItCollected) != 0;
            _item.selected = _tmpSelected;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only when this object is collected, since each recompute rebinds
      // nothing and needs the query kept as acquired.
      @Override
      protected void finalize() {
        query.release();
      }
    }.getLiveData();
  }

  /**
   * Emits all version rows saved under this listId. A null listId binds NULL, and because listId =
   * NULL is never true in SQL, that live data emits an empty list.
   */
  @Override
  public LiveData<List<ListEntry>> observeChunks(final String listId) {
    final String _sql = "SELECT * FROM objectversioningentity WHERE listId = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  1);
    // The single argument is bound once, before the live data is built, so every later recompute
    // reuses the same listId.
    int _argIndex = 1;
    if (listId == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, listId);
    }
    return new ComputableLiveData<List<ListEntry>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListEntry> compute() {
        // As in observeAllItems, the observer is added on the first compute only. Any write to
        // objectversioningentity, for any list, triggers a recompute of this list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("objectversioningentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(query);
        try {
          final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
          final int _cursorIndexOfIsLatest = _cursor.getColumnIndexOrThrow("isLatest");
          final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
          final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("resultType");
          final int _cursorIndexOfListId = _cursor.getColumnIndexOrThrow("listId");
          // Presized from the row count; a list with no stored versions yields an empty list, not
          // null.
          final List<ListEntry> _result = new ArrayList<ListEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListEntry _item;
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpBucket;
            _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpVersionId;
            _tmpVersionId = _cursor.getString(_cursorIndexOfVersionId);
            final boolean _tmpIsLatest;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
            _tmpIsLatest = _tmp != 0;
            final String _tmpLastModified;
            _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
            final String _tmpEtag;
            _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpStorageClass;
            _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpListId;
            _tmpListId = _cursor.getString(_cursorIndexOfListId);
            // Values reach the constructor in a different order from the columns: etag,
            // storageClass and size come before lastModified and type. A change to the ListEntry
            // constructor has to be matched here.
            _item = new ListEntry(_tmpRegion,_tmpBucket,_tmpKey,_tmpVersionId,_tmpIsLatest,_tmpEtag,_tmpStorageClass,_tmpSize,_tmpLastModified,_tmpType,_tmpListId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    }.getLiveData();
  }

  @Override
  public void updateItemField(final String userId, final String key, final String field) {
    // The inherited TransferDao logic runs between __db.beginTransaction() and __db.endTransaction(), so every statement it
    // issues shares that one bracket. __db.setTransactionSuccessful() is reached only if super returns without throwing.
    __db.beginTransaction();
    try {
      super.updateItemField(userId, key, field);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Brackets the inherited refresh in one transaction, so a throw from it rolls back everything it
   * wrote.
   */
  @Override
  public void refreshChunkGroup(final VersionListing data) {
    __db.beginTransaction();
    try {
      super.refreshChunkGroup(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one CommonPrefix row in its own transaction, replacing any row it collides with.
   */
  @Override
  void insertTaskGroupRow(final CommonPrefix data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommonPrefix.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one VersionListing row in its own transaction, replacing any row it collides with.
   */
  @Override
  void insertChunkGroupRow(final VersionListing data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVersionListing.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteTaskGroupRow(final String id) {
    // The statement is taken before __db.beginTransaction(). It goes back through release() in finally, after __db.endTransaction(),
    // so this happens even when executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskGroupRow.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, which matches no row, so the call deletes nothing and does not
      // throw.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // The deleted-row count is discarded. A missing id is silent, and callers cannot tell
      // whether a row went.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTaskGroupRow.release(_stmt);
    }
  }

  /**
   * Removes only the version list row. Version rows in objectversioningentity that were saved
   * under the same id stay until deleteChunks or deleteChunkGroup removes them.
   */
  @Override
  void deleteChunkGroupRow(final String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChunkGroupRow.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChunkGroupRow.release(_stmt);
    }
  }

  /**
   * Emits the first objectlistentity row with this id, or null when there is none. Observers must
   * handle null, for example right after deleteTaskGroupRow removes the row.
   */
  @Override
  LiveData<CommonPrefix> observeTaskGroupById(final String id) {
    final String _sql = "SELECT * FROM objectlistentity WHERE id = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  1);
    int _argIndex = 1;
    if (id == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, id);
    }
    return new ComputableLiveData<CommonPrefix>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected CommonPrefix compute() {
        // The observer is added on the first compute. Any write to objectlistentity, even for
        // another id, reruns this lookup.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("objectlistentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(query);
        try {
          final int _cursorIndexOfNextMarker = _cursor.getColumnIndexOrThrow("nextMarker");
          final int _cursorIndexOfTrunked = _cursor.getColumnIndexOrThrow("trunked");
          // Local names follow the CommonPrefix constructor slots rather than the columns: id
          // feeds the slot named url, and region feeds the slot named userId.
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("prefix");
          final int _cursorIndexOfDelimiter = _cursor.getColumnIndexOrThrow("delimiter");
          final CommonPrefix _result;
          // Only the first row is read, and any further rows with the same id are ignored. An
          // empty cursor leaves the result null.
          if(_cursor.moveToFirst()) {
            final String _tmpNextMarker;
            _tmpNextMarker = _cursor.getString(_cursorIndexOfNextMarker);
            final boolean _tmpTrunked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTrunked);
            _tmpTrunked = _tmp != 0;
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpBucket;
            _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDelimiter;
            _tmpDelimiter = _cursor.getString(_cursorIndexOfDelimiter);
            // Arguments go in this order: url, region, bucket, prefix, delimiter, nextMarker,
            // trunked.
            _result = new CommonPrefix(_tmpUrl,_tmpUserId,_tmpBucket,_tmpPath,_tmpDelimiter,_tmpNextMarker,_tmpTrunked);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    }.getLiveData();
  }

  /**
   * Emits the first objectversioninglistentity row with this id, or null when none exists. A null
   * id binds NULL and always emits null.
   */
  @Override
  LiveData<VersionListing> observeChunkGroupById(final String id) {
    final String _sql = "SELECT * FROM objectversioninglistentity WHERE id = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  1);
    int _argIndex = 1;
    if (id == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, id);
    }
    return new ComputableLiveData<VersionListing>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected VersionListing compute() {
        // Registered on the first compute. Any write to objectversioninglistentity, including
        // insertChunkGroupRow for a different id, reruns this lookup.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("objectversioninglistentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(query);
        try {
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("prefix");
          final int _cursorIndexOfDelimiter = _cursor.getColumnIndexOrThrow("delimiter");
          // nextKeyMarker and nextVersionIdMarker fill the constructor slots the adapter reads
          // from marker and nextMarker, so the two page markers keep their positions.
          final int _cursorIndexOfMarker = _cursor.getColumnIndexOrThrow("nextKeyMarker");
          final int _cursorIndexOfNextMarker = _cursor.getColumnIndexOrThrow("nextVersionIdMarker");
          final int _cursorIndexOfTrunked = _cursor.getColumnIndexOrThrow("trunked");
          final VersionListing _result;
          // Only the first matching row is used; an empty cursor leaves the result null.
          if(_cursor.moveToFirst()) {
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpBucket;
            _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDelimiter;
            _tmpDelimiter = _cursor.getString(_cursorIndexOfDelimiter);
            final String _tmpMarker;
            _tmpMarker = _cursor.getString(_cursorIndexOfMarker);
            final String _tmpNextMarker;
            _tmpNextMarker = _cursor.getString(_cursorIndexOfNextMarker);
            final boolean _tmpTrunked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTrunked);
            _tmpTrunked = _tmp != 0;
            _result = new VersionListing(_tmpUrl,_tmpUserId,_tmpBucket,_tmpPath,_tmpDelimiter,_tmpMarker,_tmpNextMarker,_tmpTrunked);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    }.getLiveData();
  }

  /**
   * All rows go in one transaction, so a failure on any row rolls back the whole list. An empty
   * list inserts nothing.
   */
  @Override
  void insertItems(final List<CosObject> entities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCosObject.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An upsert through the replace adapter. With no colliding row a new row is inserted, so the
   * call does not depend on the object already being stored.
   */
  @Override
  public void updateItem(final CosObject data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCosObject.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The insert flag is passed through unchanged to the inherited logic; this override only
   * supplies the transaction.
   */
  @Override
  public void saveTaskGroup(final CommonPrefix data, final boolean insert) {
    __db.beginTransaction();
    try {
      super.saveTaskGroup(data, insert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All version rows share one transaction, so if any row fails the list is not stored at all.
   */
  @Override
  public void insertChunks(final List<ListEntry> entities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfListEntry.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An upsert of one version row. A colliding row is replaced whole, including its listId taken
   * from url.
   */
  @Override
  public void updateChunk(final ListEntry data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfListEntry.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Passes the insert flag through to the inherited logic inside one transaction, so its writes
   * commit together or not at all.
   */
  @Override
  public void saveChunkGroup(final VersionListing data, final boolean insert) {
    __db.beginTransaction();
    try {
      super.saveChunkGroup(data, insert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears isItCollected for the matching region, bucket and key, which drops that object from
   * observeAllItems. If no row matches, nothing changes and no error is raised.
   */
  @Override
  public void updateChunkState(final String region, final String bucket, final String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnmarkCollected.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (region == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, region);
      }
      _argIndex = 2;
      if (bucket == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bucket);
      }
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnmarkCollected.release(_stmt);
    }
  }

  /**
   * Sets isItCollected to 1 so the object appears in observeAllItems. It only updates an existing
   * row, so an object not yet stored must first go through updateItem or insertItems.
   */
  @Override
  public void updateTaskState(final String region, final String bucket, final String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCollected.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (region == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, region);
      }
      _argIndex = 2;
      if (bucket == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bucket);
      }
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkCollected.release(_stmt);
    }
  }

  /**
   * Removes every object whose listId, the url the adapter stored, equals taskId. A null taskId
   * matches nothing.
   */
  @Override
  public void deleteItemsByTaskId(final String taskId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteObjectsInList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (taskId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, taskId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteObjectsInList.release(_stmt);
    }
  }

  /**
   * Builds the SQL per call because the IN list length varies. With ids [a, b, c] it runs "DELETE
   * FROM objectentity WHERE bucket = ? AND `key` IN (?,?,?)", with userId at position 1 and the
   * keys at 2 to 4.
   */
  @Override
  public void updateStatusByIds(final String userId, final List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM objectentity WHERE bucket = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND `key` IN (");
    // ids must not be null, since its size is read here; the size sets how many placeholders are
    // appended.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call and not taken from a shared statement, so nothing is released
    // afterwards.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // Keys take positions 2 upward in list order. A null entry binds NULL and matches no row.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding happens outside the transaction; only the delete itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes objects by bucket, taken from userId, and key in every region, using the statement on
   * __preparedStmtOfDeleteStatus.
   */
  @Override
  public void updateItemDesc(final String userId, final String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStatus.release(_stmt);
    }
  }

  /**
   * Only adds a transaction around the inherited delete, so its steps commit together.
   */
  @Override
  public void deleteTaskGroup(final String id) {
    __db.beginTransaction();
    try {
      super.deleteTaskGroup(id);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every version row saved under listId. The version list row itself stays for
   * deleteChunkGroupRow.
   */
  @Override
  public void deleteChunks(final String listId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInfoByListId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (listId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInfoByListId.release(_stmt);
    }
  }

  /**
   * Deletes the version rows of one key within one list. listId, bucket (from userId) and key must
   * all match, so every version of that key in the list goes.
   */
  @Override
  public void updateChunkFields(final String listId, final String userId, final String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByListIdAndBucketKey.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (listId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listId);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByListIdAndBucketKey.release(_stmt);
    }
  }

  /**
   * Wraps the inherited handling of the whole COSUri list in one transaction, so a throw partway
   * leaves none of its deletes committed.
   */
  @Override
  public void deleteByUris(final List<COSUri> cosUris) {
    __db.beginTransaction();
    try {
      super.deleteByUris(cosUris);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes version rows by bucket (from userId), key and versionId across every listId. A null
   * versionId binds NULL and deletes nothing.
   */
  @Override
  public void deleteByUri(final String userId, final String key, final String versionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVersioning.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _argIndex = 3;
      if (versionId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, versionId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVersioning.release(_stmt);
    }
  }

  /**
   * Runs the inherited group delete in one transaction, so any separate row deletes it performs
   * commit together.
   */
  @Override
  public void deleteChunkGroup(final String groupKey) {
    __db.beginTransaction();
    try {
      super.deleteChunkGroup(groupKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Unlike observeAllItems, rows come back whatever their collected flag, and selected mirrors
   * each row's stored value. A null taskId emits an empty list.
   */
  @Override
  public LiveData<List<CosObject>> observeItemsByTask(final String taskId) {
    final String _sql = "SELECT * FROM objectentity WHERE listId = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  1);
    int _argIndex = 1;
    if (taskId == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, taskId);
    }
    return new ComputableLiveData<List<CosObject>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CosObject> compute() {
        // Registered on the first compute. Any write to objectentity, including the flag updates,
        // reruns this list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("objectentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(query);
        try {
          final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
          final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
          final int _cursorIndexOfListId = _cursor.getColumnIndexOrThrow("listId");
          final int _cursorIndexOfIsItCollected = _cursor.getColumnIndexOrThrow("isItCollected");
          final List<CosObject> _result = new ArrayList<CosObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CosObject _item;
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpBucket;
            _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpModifyTime;
            _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpStorageClass;
            _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
            final String _tmpEtag;
            _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            final String _tmpListId;
            _tmpListId = _cursor.getString(_cursorIndexOfListId);
            _item = new CosObject(_tmpRegion,_tmpBucket,_tmpKey,_tmpModifyTime,_tmpSize,_tmpStorageClass,_tmpEtag,_tmpListId);
            final boolean _tmpSelected;
            _tmpSelected = _cursor.getInt(_cursorIndexOfIsItCollected) != 0;
            _item.selected = _tmpSelected;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    }.getLiveData();
  }

  /**
   * Runs synchronously on the calling thread, with userId matched against bucket and no region
   * filter. When several regions hold the same bucket and key, the first row the cursor returns is
   * used.
   */
  @Override
  public CosObject findItem(final String userId, final String key) {
    final String _sql = "SELECT * FROM objectentity WHERE bucket = ? AND `key` = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  2);
    int _argIndex = 1;
    if (userId == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (key == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, key);
    }
    // Unlike the live data reads, the query is released in finally right after use, since nothing
    // keeps it.
    final Cursor _cursor = __db.query(query);
    try {
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
      final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
      final int _cursorIndexOfListId = _cursor.getColumnIndexOrThrow("listId");
      final int _cursorIndexOfIsItCollected = _cursor.getColumnIndexOrThrow("isItCollected");
      final CosObject _result;
      // A single row or none is expected. With no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final String _tmpBucket;
        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpStorageClass;
        _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
        final String _tmpEtag;
        _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
        final String _tmpListId;
        _tmpListId = _cursor.getString(_cursorIndexOfListId);
        _result = new CosObject(_tmpRegion,_tmpBucket,_tmpKey,_tmpModifyTime,_tmpSize,_tmpStorageClass,_tmpEtag,_tmpListId);
        final boolean _tmpSelected;
        _tmpSelected = _cursor.getInt(_cursorIndexOfIsItCollected) != 0;
        _result.selected = _tmpSelected;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      query.release();
    }
  }

  /**
   * userId is bound to region and region to bucket, so callers must pass the region value first
   * and the bucket value second.
   */
  @Override
  public CosObject findItemByKey(final String userId, final String region, final String key) {
    final String _sql = "SELECT * FROM objectentity WHERE region = ? AND bucket = ? AND `key` = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql,  3);
    int _argIndex = 1;
    if (userId == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (region == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, region);
    }
    _argIndex = 3;
    if (key == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, key);
    }
    // Read synchronously on the calling thread. The cursor and query are both let go in finally,
    // whether or not a row matched.
    final Cursor _cursor = __db.query(query);
    try {
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStorageClass = _cursor.getColumnIndexOrThrow("storageClass");
      final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
      final int _cursorIndexOfListId = _cursor.getColumnIndexOrThrow("listId");
      final int _cursorIndexOfIsItCollected = _cursor.getColumnIndexOrThrow("isItCollected");
      final CosObject _result;
      // Only the first row is read; no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final String _tmpBucket;
        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpStorageClass;
        _tmpStorageClass = _cursor.getString(_cursorIndexOfStorageClass);
        final String _tmpEtag;
        _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
        final String _tmpListId;
        _tmpListId = _cursor.getString(_cursorIndexOfListId);
        _result = new CosObject(_tmpRegion,_tmpBucket,_tmpKey,_tmpModifyTime,_tmpSize,_tmpStorageClass,_tmpEtag,_tmpListId);
        final boolean _tmpSelected;
        _tmpSelected = _cursor.getInt(_cursorIndexOfIsItCollected) != 0;
        _result.selected = _tmpSelected;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      query.release();
    }
  }
}
