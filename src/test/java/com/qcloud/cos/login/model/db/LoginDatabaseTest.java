/*
 * Opens login.db through LoginModule.provideDatabase, the same entry point the app uses, and
 * checks two behaviours. First, saving a key sign-in twice with the same id and key leaves a
 * single row, the later one. Second, a database left at schema version 2 with a hand-built
 * LoginEntity table is upgraded when opened, keeping its rows and giving them an updateTimestamp
 * above zero.
 */
package com.qcloud.cos.login.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.login.di.LoginModule;
import app.login.model.LoginStatus;
import app.login.model.LoginType;

/** login.db opened by the app's LoginModule: key sign-in rows and the 2 to 3 upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LoginDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keySignInReplacesTheRowOfTheSameKeyPair() {
        LoginDao dao = new LoginModule().provideDatabase(context).getLoginDao();
        dao.saveLogin(keyLogin(1L));
        // The two rows differ only in timestamp, which was the primary key in the old table, yet
        // only one remains, so the key pair decides which row is replaced.
        dao.saveLogin(keyLogin(2L));

        assertEquals(1, dao.queryAllLogins().size());
        // findLogin(true) returns the stored row; its timestamp of 2 shows the second save
        // replaced the first.
        LoginEntity stored = dao.findLogin(true);
        assertNotNull(stored);
        assertEquals(2L, stored.timestamp);
        assertEquals("secret-id", stored.secretId);
        assertEquals(LoginType.AK_SKEY, stored.type);
    }

    @Test
    public void version2DatabaseIsMigratedAndKeepsItsRows() {
        File file = context.getDatabasePath("login.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table is built by hand in the version-2 shape, which has no updateTimestamp column;
        // the inserted row fills only timestamp and the two key columns.
        old.execSQL("CREATE TABLE `LoginEntity` (`timestamp` INTEGER NOT NULL, `type` INTEGER, `state` INTEGER, `name` TEXT, `password` TEXT, `secretId` TEXT, `secretKey` TEXT, `uin` TEXT, `sKey` TEXT, `cookie` TEXT, `clientId` TEXT, `clientCode` TEXT, `clientToken` TEXT, `userOpenId` TEXT, PRIMARY KEY(`timestamp`))");
        old.execSQL("INSERT INTO `LoginEntity` (`timestamp`, `secretId`, `secretKey`) VALUES (?, ?, ?)", new Object[]{7L, "old-id", "old-key"});
        // Setting the user version to 2 makes the next open through LoginModule run the migration
        // to version 3.
        old.setVersion(2);
        old.close();

        LoginEntity migrated = new LoginModule().provideDatabase(context).getLoginDao().getFirstLogin();

        assertNotNull(migrated);
        assertEquals("old-id", migrated.secretId);
        assertTrue(migrated.updateTimestamp > 0);
    }

    private static LoginEntity keyLogin(long timestamp) {
        return new LoginEntity(timestamp, LoginType.AK_SKEY, LoginStatus.AVAILABLE, null, null, "secret-id", "secret-key",
                null, 0L, null, null, null, null, null, null, null, null);
    }
}
