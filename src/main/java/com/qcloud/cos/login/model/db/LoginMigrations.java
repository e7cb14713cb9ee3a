/*
 * Upgrades the login table one schema version at a time. Version 1 to 2 adds four nullable text
 * columns. Version 2 to 3 adds two nullable text columns and two NOT NULL integer columns with
 * defaults.
 */
package com.qcloud.cos.login.model.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class LoginMigrations {
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE loginentity ADD COLUMN clientId TEXT");
            database.execSQL("ALTER TABLE loginentity ADD COLUMN clientCode TEXT");
            database.execSQL("ALTER TABLE loginentity ADD COLUMN clientToken TEXT");
            database.execSQL("ALTER TABLE loginentity ADD COLUMN userOpenId TEXT");
        }
    };
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE loginentity ADD COLUMN secretToken TEXT");
            database.execSQL("ALTER TABLE loginentity ADD COLUMN secretExpire INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE loginentity ADD COLUMN shareInfo TEXT");
            // The default is the clock time when the migration runs, so every existing row gets
            // that same updateTimestamp. SQLite requires a default when ALTER TABLE adds a NOT
            // NULL column.
            database.execSQL("ALTER TABLE loginentity ADD COLUMN updateTimestamp INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
        }
    };
}
