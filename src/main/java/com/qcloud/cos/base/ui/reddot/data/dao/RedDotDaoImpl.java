/*
 * Builds two Room statements against the given database. An insertion adapter writes a
 * RedDotEntity's path, number and visible columns with insert-or-replace, and a shared statement
 * deletes every row of the table.
 */
package com.qcloud.cos.base.ui.reddot.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RedDotDaoImpl extends RedDotDao {

  public RedDotDaoImpl(RoomDatabase __db) {
    new EntityInsertionAdapter<RedDotEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RedDotEntity`(`path`,`number`,`visible`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RedDotEntity value) {
        // A null path is bound as SQL NULL, because bindString requires a non-null string;
        // parameter indexes start at 1 and follow the column list.
        if (value.path == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.path);
        }
        statement.bindLong(2, value.number);
        final int _tmp;
        // SQLite has no boolean type, so visible is stored as 1 or 0.
        _tmp = value.visible ? 1 : 0;
        statement.bindLong(3, _tmp);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reddotentity";
        return _query;
      }
    };
  }

}
