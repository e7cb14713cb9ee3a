package com.qcloud.cos.base.coslib.db.migration;

import c.s.a.b;

public class Migrations {
    public static final c.r.k.a MIGRATION_1_2 = new c.r.k.a(1, 2) {
        @Override
        public void a(b database) {
            database.j("ALTER TABLE uploadtaskentity ADD COLUMN errorMessage TEXT");
            // NOT NULL columns need a DEFAULT so rows that already exist get 0. errorMessage stays
            // null for old rows.
            database.j("ALTER TABLE uploadtaskentity ADD COLUMN recoverable INTEGER NOT NULL DEFAULT 0");
            database.j("ALTER TABLE downloadtaskentity ADD COLUMN errorMessage TEXT");
            database.j("ALTER TABLE downloadtaskentity ADD COLUMN recoverable INTEGER NOT NULL DEFAULT 0");
            // Rows that already exist get a null userId.
            database.j("ALTER TABLE cosbucketentity ADD COLUMN userId TEXT");
        }
    };


  public static final c.r.k.a MIGRATION_3_4 = new c.r.k.a(3, 4) {
    @Override
    public void a(b database) {
      database.j("ALTER TABLE cosobjectentity ADD COLUMN storageClass TEXT");
      // IF NOT EXISTS keeps this step from failing when the table is already present. The key is
      // the pair (name, path).
      database.j("CREATE TABLE IF NOT EXISTS `AccessPathEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, `uin` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`name`, `path`))");
    }
  };

  public static final c.r.k.a MIGRATION_9_10 = new c.r.k.a(9, 10) {
    @Override
    public void a(b database) {
      // 是否添加到收藏
      database.j("ALTER TABLE objectentity ADD COLUMN isItCollected INTEGER NOT NULL DEFAULT 0");
      // 是否已经插入到MediaStore
      database.j("ALTER TABLE downloadtaskentity ADD COLUMN isInsertMediaStore INTEGER NOT NULL DEFAULT 0");
      // There is no WHERE clause, so every row that already exists is marked 'oldclient'.
      database.j("UPDATE pathentity SET type = 'oldclient'");
    }
  };
}
