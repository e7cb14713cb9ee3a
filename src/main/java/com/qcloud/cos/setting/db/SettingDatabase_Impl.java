package com.qcloud.cos.setting.db;

import java.util.HashMap;
import java.util.HashSet;

public final class SettingDatabase_Impl extends SettingDatabase {

    /**
     * volatile lets the unlocked read in getAccountDao see a fully built instance.
     */
    private volatile AccountInfoDao _accountInfoDao;

    @Override
    protected c.r.d_2 d() {
        return new c.r.d_2(this, "AccountInfoEntity");
    }

    @Override
    protected c.s.a.c_2 e(c.r.a config) {
        final c.r.h_2 _openCallback = new c.r.h_2(config, new c.r.h_2.a(2) {
            @Override
            public void a(c.s.a.b _db) {
                // The column list and constraints here must match the expected table built in e():
                // loginId is the primary key, and loginId and accountType are NOT NULL.
                _db.j("CREATE TABLE IF NOT EXISTS `AccountInfoEntity` (`loginId` TEXT NOT NULL, `appid` TEXT, `uin` TEXT, `uinName` TEXT, `ownerUinName` TEXT, `accountType` INTEGER NOT NULL, `ownerUin` TEXT, PRIMARY KEY(`loginId`))");
                _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is identical to the first string passed to c.r.h_2 below, and the
                // two are kept equal.
                _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"12375c16aa8bc235c584a3c5383d67c9\")");
            }

            @Override
            public void b(c.s.a.b _db) {
                _db.j("DROP TABLE IF EXISTS `AccountInfoEntity`");
            }

            @Override
            protected void c(c.s.a.b _db) {
                // The g list may be null, so it is checked before iterating.
                if (SettingDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = SettingDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((c.r.f_2.b) SettingDatabase_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(c.s.a.b _db) {
                // a_4 is set before m(_db) and the registered callbacks run, so they see the open
                // database.
                SettingDatabase_Impl.this.a_4 = _db;
                SettingDatabase_Impl.this.m(_db);
                if (SettingDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = SettingDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((c.r.f_2.b) SettingDatabase_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(c.s.a.b _db) {
                // The initial capacity of 7 is one slot per column of AccountInfoEntity.
                final HashMap<String, c.r.l.b.a> _columnsAccountInfoEntity = new HashMap<String, c.r.l.b.a>(7);
                // The true flags mark the NOT NULL columns, and the 1 marks loginId as the primary
                // key, as in the CREATE TABLE statement.
                _columnsAccountInfoEntity.put("loginId", new c.r.l.b.a("loginId", "TEXT", true, 1));
                _columnsAccountInfoEntity.put("appid", new c.r.l.b.a("appid", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("uin", new c.r.l.b.a("uin", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("uinName", new c.r.l.b.a("uinName", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("ownerUinName", new c.r.l.b.a("ownerUinName", "TEXT", false, 0));
                _columnsAccountInfoEntity.put("accountType", new c.r.l.b.a("accountType", "INTEGER", true, 0));
                _columnsAccountInfoEntity.put("ownerUin", new c.r.l.b.a("ownerUin", "TEXT", false, 0));
                // The table is declared with no foreign keys and no indices, so both sets stay
                // empty.
                final HashSet<c.r.l.b.b_2> _foreignKeysAccountInfoEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesAccountInfoEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoAccountInfoEntity = new c.r.l.b("AccountInfoEntity", _columnsAccountInfoEntity, _foreignKeysAccountInfoEntity, _indicesAccountInfoEntity);
                final c.r.l.b _existingAccountInfoEntity = c.r.l.b.a(_db, "AccountInfoEntity");
                // Any difference between the expected and the found table layout throws, and the
                // message includes both descriptions.
                if (!_infoAccountInfoEntity.equals(_existingAccountInfoEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle AccountInfoEntity(com.qcloud.cos.setting.db.AccountInfoEntity).\n"
                            + " Expected:\n" + _infoAccountInfoEntity + "\n"
                            + " Found:\n" + _existingAccountInfoEntity);
                }
            }
        }, "12375c16aa8bc235c584a3c5383d67c9", "3960bf3efe413f37a96b94e55f355221");
        final c.s.a.c_2.b.a _sqliteConfigBuilder = c.s.a.c_2.b.a(config.b);
        _sqliteConfigBuilder.c(config.c);
        _sqliteConfigBuilder.b(_openCallback);
        final c.s.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        final c.s.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public AccountInfoDao getAccountDao() {
        // Double-checked creation yields one AccountInfoDaoImpl per database instance, and only
        // the first call enters the lock.
        if (_accountInfoDao != null) {
            return _accountInfoDao;
        } else {
            synchronized(this) {
                if(_accountInfoDao == null) {
                    _accountInfoDao = new AccountInfoDaoImpl(this);
                }
                return _accountInfoDao;
            }
        }
    }
}
