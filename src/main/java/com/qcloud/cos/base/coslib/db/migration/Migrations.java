/*
 * Room schema migrations, each applied as one step from a start version to an end version: 1 to 2,
 * 3 to 4 and 9 to 10. Room runs a migration's migrate when it upgrades a database across that
 * step.
 */
package com.qcloud.cos.base.coslib.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;


public class Migrations {
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE uploadtaskentity ADD COLUMN errorMessage TEXT");
            // A NOT NULL column added by ALTER TABLE needs a default, so existing rows get
            // recoverable = 0.
            database.execSQL("ALTER TABLE uploadtaskentity ADD COLUMN recoverable INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE downloadtaskentity ADD COLUMN errorMessage TEXT");
            database.execSQL("ALTER TABLE downloadtaskentity ADD COLUMN recoverable INTEGER NOT NULL DEFAULT 0");
            // This column is nullable, so existing bucket rows hold NULL here.
            database.execSQL("ALTER TABLE cosbucketentity ADD COLUMN userId TEXT");
        }
    };


  public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE cosobjectentity ADD COLUMN storageClass TEXT");
      // With the composite key, rows may share a name as long as their paths differ. IF NOT EXISTS
      // lets this statement run when the table already exists.
      database.execSQL("CREATE TABLE IF NOT EXISTS `AccessPathEntity` (`name` TEXT NOT NULL, `region` TEXT, `createTime` TEXT, `userId` TEXT, `uin` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`name`, `path`))");
    }
  };

  public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // 是否添加到收藏
      database.execSQL("ALTER TABLE objectentity ADD COLUMN isItCollected INTEGER NOT NULL DEFAULT 0");
      // 是否已经插入到MediaStore
      database.execSQL("ALTER TABLE downloadtaskentity ADD COLUMN isInsertMediaStore INTEGER NOT NULL DEFAULT 0");
      // There is no WHERE clause, so every existing path row gets this type.
      database.execSQL("UPDATE pathentity SET type = 'oldclient'");
    }
  };
}
