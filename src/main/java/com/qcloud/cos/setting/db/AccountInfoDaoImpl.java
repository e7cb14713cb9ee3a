package com.qcloud.cos.setting.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.Set;

public final class AccountInfoDaoImpl extends AccountInfoDao {

    private final c.r.f_2 database;

    private final c.r.c_2<AccountInfoEntity> insertionAdapter;

    public AccountInfoDaoImpl(c.r.f_2 database) {
        this.database = database;
        this.insertionAdapter = new c.r.c_2<AccountInfoEntity>(database) {
            @Override
            public String d() {
                // Because of OR REPLACE, inserting an entity whose loginId already exists replaces
                // that row instead of adding a second one.
                return "INSERT OR REPLACE INTO `AccountInfoEntity`(`loginId`,`appid`,`uin`,`uinName`,`ownerUinName`,`accountType`,`ownerUin`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void g(c.s.a.f_2 statement, AccountInfoEntity value) {
                // Parameter indexes 1 to 7 follow the column order in the INSERT text, not the
                // field order of AccountInfoEntity.
                if (value.loginId == null) {
                    statement.f(1);
                } else {
                    statement.b(1, value.loginId);
                }
                if (value.appid == null) {
                    statement.f(2);
                } else {
                    statement.b(2, value.appid);
                }
                if (value.uin == null) {
                    statement.f(3);
                } else {
                    statement.b(3, value.uin);
                }
                if (value.uinName == null) {
                    statement.f(4);
                } else {
                    statement.b(4, value.uinName);
                }
                if (value.ownerUinName == null) {
                    statement.f(5);
                } else {
                    statement.b(5, value.ownerUinName);
                }
                // accountType is a primitive int, so it is always bound and never null.
                statement.d(6, value.accountType);
                if (value.ownerUin == null) {
                    statement.f(7);
                } else {
                    statement.b(7, value.ownerUin);
                }
            }
        };
    }

    @Override
    public void insert(final AccountInfoEntity entity) {
        database.b();
        try {
            // database.f() sits in finally and runs whether or not the insert throws. database.r()
            // is reached only when the insert returns normally.
            insertionAdapter.i(entity);
            database.r();
        } finally {
            database.f();
        }
    }

    @Override
    public LiveData<AccountInfoEntity> findByLoginId(final String loginId) {
        // SQLite matches table names case-insensitively, so the lowercase name refers to
        // AccountInfoEntity.
        final c.r.i_2 _statement = c.r.i_2.s("SELECT * FROM accountinfoentity WHERE loginId = ?", 1);
        // Under SQL rules, "loginId = NULL" matches no row, so a null loginId always yields a null
        // result.
        if (loginId == null) {
            _statement.f(1);
        } else {
            _statement.b(1, loginId);
        }
        return new androidx.lifecycle.c_2<AccountInfoEntity>(database.j()) {
            private c.r.d_2.c_2 _observer;

            @Override
            protected AccountInfoEntity a() {
                // The observer is registered on the first computation only, because after that
                // _observer is no longer null.
                if (_observer == null) {
                    _observer = new c.r.d_2.c_2("accountinfoentity") {
                        @Override
                        public void a(Set<String> tables) {
                            c();
                        }
                    };
                    database.h().b(_observer);
                }
                final Cursor _cursor = database.p(_statement);
                try {
                    // With SELECT *, columns are found by name. A missing column throws instead of
                    // reading the wrong index.
                    final int _cursorIndexOfLoginId = _cursor.getColumnIndexOrThrow("loginId");
                    final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
                    final int _cursorIndexOfUin = _cursor.getColumnIndexOrThrow("uin");
                    final int _cursorIndexOfUinName = _cursor.getColumnIndexOrThrow("uinName");
                    final int _cursorIndexOfOwnerUinName = _cursor.getColumnIndexOrThrow("ownerUinName");
                    final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("accountType");
                    final int _cursorIndexOfOwnerUin = _cursor.getColumnIndexOrThrow("ownerUin");
                    final AccountInfoEntity _result;
                    // Only the first row is read. Since loginId is the primary key, at most one
                    // row can match.
                    if (_cursor.moveToFirst()) {
                        final String _tmpLoginId;
                        _tmpLoginId = _cursor.getString(_cursorIndexOfLoginId);
                        final String _tmpAppid;
                        _tmpAppid = _cursor.getString(_cursorIndexOfAppid);
                        final String _tmpUin;
                        _tmpUin = _cursor.getString(_cursorIndexOfUin);
                        final String _tmpUinName;
                        _tmpUinName = _cursor.getString(_cursorIndexOfUinName);
                        final String _tmpOwnerUinName;
                        _tmpOwnerUinName = _cursor.getString(_cursorIndexOfOwnerUinName);
                        final int _tmpAccountType;
                        _tmpAccountType = _cursor.getInt(_cursorIndexOfAccountType);
                        final String _tmpOwnerUin;
                        _tmpOwnerUin = _cursor.getString(_cursorIndexOfOwnerUin);
                        // ownerUin is passed fourth because the constructor takes it in that
                        // position, not in column order.
                        _result = new AccountInfoEntity(_tmpLoginId,_tmpAppid,_tmpUin,_tmpOwnerUin,_tmpUinName,_tmpOwnerUinName,_tmpAccountType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.v();
            }
        }.b();
    }
}
