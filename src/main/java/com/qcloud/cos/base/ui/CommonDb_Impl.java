package com.qcloud.cos.base.ui;

import c.r.f_2;
import c.r.h_2;

import com.qcloud.cos.base.ui.search.dao.SearchDao;
import com.qcloud.cos.base.ui.search.dao.SearchDaoImpl;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDaoImpl;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class CommonDb_Impl extends CommonDb {
    private volatile RedDotDao searchDao;

    private volatile RedPointDao redDotDao;

    private volatile SearchDao redPointInfoDao;

    @Override
    protected c.r.d_2 d() {
        // These names match the three tables created in a below; keep the two in step.
        return new c.r.d_2(this, "RedPointInfo", "SearchEntity", "RedDotEntity");
    }

    @Override
    protected c.s.a.c_2 e(c.r.a config) {
        // The same literal written into room_master_table in a is also passed as the first string
        // to h_2 below.
        h_2 _openCallback = new h_2(config, new h_2.a(3) {
            @Override
            public void a(c.s.a.b _db) {
                _db.j("CREATE TABLE IF NOT EXISTS `RedPointInfo` (`path` TEXT NOT NULL, `type` INTEGER NOT NULL, `number` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, PRIMARY KEY(`path`))");
                // The primary key is the pair, so one key can hold many different search strings
                // but never the same one twice.
                _db.j("CREATE TABLE IF NOT EXISTS `SearchEntity` (`key` TEXT NOT NULL, `search` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`key`, `search`))");
                _db.j("CREATE TABLE IF NOT EXISTS `RedDotEntity` (`path` TEXT NOT NULL, `number` INTEGER NOT NULL, `visible` INTEGER NOT NULL, PRIMARY KEY(`path`))");
                _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The id is fixed, so INSERT OR REPLACE keeps room_master_table at a single row.
                _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cef0da8842be82f5852350d2d0933667\")");
            }

            // Drops all three tables, so every stored row in them is lost.
            @Override
            public void b(c.s.a.b _db) {
                _db.j("DROP TABLE IF EXISTS `RedPointInfo`");
                _db.j("DROP TABLE IF EXISTS `SearchEntity`");
                _db.j("DROP TABLE IF EXISTS `RedDotEntity`");
            }

            @Override
            protected void c(c.s.a.b _db) {
                // A null g is skipped. Otherwise each element is cast to f_2.b and given the
                // database in list order.
                if (CommonDb_Impl.this.g != null) {
                    for (int _i = 0, _size = CommonDb_Impl.this.g.size(); _i < _size; _i++) {
                        ((f_2.b) CommonDb_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(c.s.a.b _db) {
                // a_4 is set before m is called and before the callbacks run.
                CommonDb_Impl.this.a_4 = _db;
                CommonDb_Impl.this.m(_db);
                if (CommonDb_Impl.this.g != null) {
                    for (int _i = 0, _size = CommonDb_Impl.this.g.size(); _i < _size; _i++) {
                        ((f_2.b) CommonDb_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            // Each expected table must mirror its CREATE TABLE statement in a exactly. Any
            // difference in a column, its type, its NOT NULL flag or its key position throws
            // IllegalStateException, showing both the expected and found table.
            @Override
            protected void e(c.s.a.b _db) {
                final HashMap<String, c.r.l.b.a> _columnsRedPointInfo = new HashMap<String, c.r.l.b.a>(4);
                _columnsRedPointInfo.put("path", new c.r.l.b.a("path", "TEXT", true, 1));
                _columnsRedPointInfo.put("type", new c.r.l.b.a("type", "INTEGER", true, 0));
                _columnsRedPointInfo.put("number", new c.r.l.b.a("number", "INTEGER", true, 0));
                _columnsRedPointInfo.put("modifyTime", new c.r.l.b.a("modifyTime", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysRedPointInfo = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesRedPointInfo = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoRedPointInfo = new c.r.l.b("RedPointInfo", _columnsRedPointInfo, _foreignKeysRedPointInfo, _indicesRedPointInfo);
                final c.r.l.b _existingRedPointInfo = c.r.l.b.a(_db, "RedPointInfo");
                if (!_infoRedPointInfo.equals(_existingRedPointInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle RedPointInfo(com.qcloud.cos.base.ui.service.redpoint.db.RedPointInfo).\n"
                            + " Expected:\n" + _infoRedPointInfo + "\n"
                            + " Found:\n" + _existingRedPointInfo);
                }
                final HashMap<String, c.r.l.b.a> _columnsSearchEntity = new HashMap<String, c.r.l.b.a>(3);
                _columnsSearchEntity.put("key", new c.r.l.b.a("key", "TEXT", true, 1));
                _columnsSearchEntity.put("search", new c.r.l.b.a("search", "TEXT", true, 2));
                _columnsSearchEntity.put("timestamp", new c.r.l.b.a("timestamp", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysSearchEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesSearchEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoSearchEntity = new c.r.l.b("SearchEntity", _columnsSearchEntity, _foreignKeysSearchEntity, _indicesSearchEntity);
                final c.r.l.b _existingSearchEntity = c.r.l.b.a(_db, "SearchEntity");
                if (!_infoSearchEntity.equals(_existingSearchEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle SearchEntity(com.qcloud.cos.base.ui.db.entity.SearchEntity).\n"
                            + " Expected:\n" + _infoSearchEntity + "\n"
                            + " Found:\n" + _existingSearchEntity);
                }
                final HashMap<String, c.r.l.b.a> _columnsRedDotEntity = new HashMap<String, c.r.l.b.a>(3);
                _columnsRedDotEntity.put("path", new c.r.l.b.a("path", "TEXT", true, 1));
                _columnsRedDotEntity.put("number", new c.r.l.b.a("number", "INTEGER", true, 0));
                _columnsRedDotEntity.put("visible", new c.r.l.b.a("visible", "INTEGER", true, 0));
                final HashSet<c.r.l.b.b_2> _foreignKeysRedDotEntity = new HashSet<c.r.l.b.b_2>(0);
                final HashSet<c.r.l.b.d_2> _indicesRedDotEntity = new HashSet<c.r.l.b.d_2>(0);
                final c.r.l.b _infoRedDotEntity = new c.r.l.b("RedDotEntity", _columnsRedDotEntity, _foreignKeysRedDotEntity, _indicesRedDotEntity);
                final c.r.l.b _existingRedDotEntity = c.r.l.b.a(_db, "RedDotEntity");
                if (!_infoRedDotEntity.equals(_existingRedDotEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle RedDotEntity(com.qcloud.cos.base.ui.service.reddot.db.RedDotEntity).\n"
                            + " Expected:\n" + _infoRedDotEntity + "\n"
                            + " Found:\n" + _existingRedDotEntity);
                }
            }
        }, "cef0da8842be82f5852350d2d0933667", "515dc1af088b141764640dc6ad1cc2c0");
        // Builds the helper config from config.b and config.c plus the callback above, then passes
        // it to config.a.
        final c.s.a.c_2.b.a _sqliteConfigBuilder = c.s.a.c_2.b.a(config.b);
        _sqliteConfigBuilder.c(config.c);
        _sqliteConfigBuilder.b(_openCallback);
        final c.s.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        final c.s.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    /**
     * The volatile field plus the second null check inside the lock mean only one instance is ever
     * stored, even when threads race. The same pattern is used for the two accessors below.
     */
    @Override
    public RedDotDao searchDao() {
        if (searchDao != null) {
            return searchDao;
        } else {
            synchronized (this) {
                if(searchDao == null) {
                    searchDao = new RedDotDaoImpl(this);
                }
                return searchDao;
            }
        }
    }

    @Override
    public RedPointDao redDotDao() {
        if (redDotDao != null) {
            return redDotDao;
        } else {
            synchronized (this) {
                if(redDotDao == null) {
                    redDotDao = new RedPointDaoImpl(this);
                }
                return redDotDao;
            }
        }
    }

    @Override
    public SearchDao redPointInfoDao() {
        if (redPointInfoDao != null) {
            return redPointInfoDao;
        } else {
            synchronized (this) {
                if(redPointInfoDao == null) {
                    redPointInfoDao = new SearchDaoImpl(this);
                }
                return redPointInfoDao;
            }
        }
    }
}
