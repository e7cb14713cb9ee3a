/*
 * Stores recent search entries in the Room table SearchEntity, mapping a RecentItem's label to the
 * key column, its detail to search and its timestamp to timestamp. Writes run inside a transaction
 * that is marked successful only after the statement returns, so a failure rolls it back. Reads
 * return LiveData that reruns the query on Room's query executor whenever a write invalidates the
 * table.
 */
package com.qcloud.cos.base.ui.search.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.ui.recent.RecentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SearchDaoImpl extends SearchDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<RecentItem> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<RecentItem> deletionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public SearchDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE replaces a row that collides on a unique or primary key instead of
    // failing; positions 1 to 3 are key, search, timestamp.
    this.insertionAdapter = new EntityInsertionAdapter<RecentItem>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SearchEntity`(`key`,`search`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentItem value) {
        // A null label or detail is bound as SQL NULL, since bindString does not accept null.
        if (value.label == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.label);
        }
        if (value.detail == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.detail);
        }
        statement.bindLong(3, value.timestamp);
      }
    };
    // Rows are matched on key and search only, so the item's timestamp plays no part in which row
    // is deleted.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RecentItem>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SearchEntity` WHERE `key` = ? AND `search` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentItem value) {
        if (value.label == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.label);
        }
        if (value.detail == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.detail);
        }
      }
    };
    // A SharedSQLiteStatement compiles the delete once and lends it out through acquire and
    // release, so deleteByKey must release what it acquires.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchentity WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RecentItem item) {
    // setTransactionSuccessful() is reached only when the insert returns normally; endTransaction() runs either way.
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<RecentItem>> queryRecent(String key, int limit) {
    // Example: key "k" with limit 10 returns at most ten rows for "k", newest first. A null key
    // binds NULL, which `key` = ? never matches.
    final String _sql = "SELECT * FROM searchentity WHERE `key` = ? ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // ComputableLiveData runs compute() on the query executor when the LiveData becomes active,
    // and again after invalidate().
    return new ComputableLiveData<List<RecentItem>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<RecentItem> compute() {
        // The observer is created and registered once, on the first compute. The tracker keeps it
        // only weakly, so this field is what keeps it alive.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("searchentity") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfSearch = _cursor.getColumnIndexOrThrow("search");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final List<RecentItem> _result = new ArrayList<RecentItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentItem _item;
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfKey);
            final String _tmpDetail;
            _tmpDetail = _cursor.getString(_cursorIndexOfSearch);
            // The constructor takes only label and detail, so the timestamp is assigned
            // afterwards.
            _item = new RecentItem(_tmpLabel,_tmpDetail);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.timestamp = _tmpTimestamp;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query statement stays bound for every recompute and goes back to the pool
        // only when this object is finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void delete(RecentItem item) {
    database.beginTransaction();
    try {
      deletionAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByKey(String key) {
    // The statement is acquired before the transaction and released after endTransaction, so the
    // shared compiled statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }
}
