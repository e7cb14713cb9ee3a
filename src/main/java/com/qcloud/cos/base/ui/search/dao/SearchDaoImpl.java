package com.qcloud.cos.base.ui.search.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import c.r.d_2;
import c.r.f_2;
import c.r.i_2;
import c.r.j_2;

import com.qcloud.cos.base.ui.recent.RecentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SearchDaoImpl extends SearchDao {
  private final f_2 database;

  private final c.r.c_2<RecentItem> insertionAdapter;

  private final c.r.b<RecentItem> deletionAdapter;

  private final j_2 deleteAdapter;

  public SearchDaoImpl(f_2 database) {
    this.database = database;
    this.insertionAdapter = new c.r.c_2<RecentItem>(database) {
      @Override
      public String d() {
        // On a unique-constraint conflict the existing row is replaced instead of the insert
        // failing.
        return "INSERT OR REPLACE INTO `SearchEntity`(`key`,`search`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void g(c.s.a.f_2 statement, RecentItem value) {
        // label binds to column key and detail to column search; a null field binds SQL NULL.
        if (value.label == null) {
          statement.f(1);
        } else {
          statement.b(1, value.label);
        }
        if (value.detail == null) {
          statement.f(2);
        } else {
          statement.b(2, value.detail);
        }
        statement.d(3, value.timestamp);
      }
    };
    this.deletionAdapter = new c.r.b<RecentItem>(database) {
      @Override
      public String d() {
        // Matches on key and search only, so every row with that pair is removed whatever its
        // timestamp.
        return "DELETE FROM `SearchEntity` WHERE `key` = ? AND `search` = ?";
      }

      @Override
      public void g(c.s.a.f_2 statement, RecentItem value) {
        // A null field binds NULL, and `= NULL` never matches in SQL, so such an item deletes
        // nothing.
        if (value.label == null) {
          statement.f(1);
        } else {
          statement.b(1, value.label);
        }
        if (value.detail == null) {
          statement.f(2);
        } else {
          statement.b(2, value.detail);
        }
      }
    };
    this.deleteAdapter = new j_2(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM searchentity WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(RecentItem item) {
    // r() is reached only when the insert returns normally; f() runs either way.
    database.b();
    try {
      insertionAdapter.i(item);
      database.r();
    } finally {
      database.f();
    }
  }

  @Override
  public LiveData<List<RecentItem>> queryRecent(String key, int limit) {
    final String _sql = "SELECT * FROM searchentity WHERE `key` = ? ORDER BY timestamp DESC LIMIT ?";
    final i_2 _statement = i_2.s(_sql, 2);
    int _argIndex = 1;
    // A null key binds NULL, which matches no row, so the list is always empty.
    if (key == null) {
      _statement.f(_argIndex);
    } else {
      _statement.b(_argIndex, key);
    }
    _argIndex = 2;
    _statement.d(_argIndex, limit);
    // The returned LiveData runs the query again whenever the observer reports a change to
    // searchentity.
    return new androidx.lifecycle.c_2<List<RecentItem>>(database.j()) {
      private d_2.c_2 observer;

      @Override
      protected List<RecentItem> a() {
        // The observer is registered only on the first computation and reused after that.
        if (observer == null) {
          observer = new d_2.c_2("searchentity") {
            @Override
            public void a(Set<String> tables) {
              c();
            }
          };
          database.h().b(observer);
        }
        final Cursor _cursor = database.p(_statement);
        // The cursor is closed in finally, even if a column lookup throws.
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
            _item = new RecentItem(_tmpLabel,_tmpDetail);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // The timestamp is set after construction because the constructor takes only label and
            // detail.
            _item.timestamp = _tmpTimestamp;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is released only when this object is finalized.
      @Override
      protected void finalize() {
        _statement.v();
      }
    }.b();
  }

  @Override
  public void delete(RecentItem item) {
    database.b();
    try {
      deletionAdapter.h(item);
      database.r();
    } finally {
      database.f();
    }
  }

  @Override
  public void deleteByKey(String key) {
    // The statement is borrowed from deleteAdapter and handed back in finally, after the
    // transaction has ended.
    final c.s.a.f_2 _stmt = deleteAdapter.a();
    database.b();
    try {
      int _argIndex = 1;
      // A null key binds NULL, which matches no row, so nothing is deleted.
      if (key == null) {
        _stmt.f(_argIndex);
      } else {
        _stmt.b(_argIndex, key);
      }
      _stmt.k();
      database.r();
    } finally {
      database.f();
      deleteAdapter.f(_stmt);
    }
  }
}
