/*
 * Opens setting.db through SettingModule, inserts one account row and reads it back by login id
 * through the DAO's LiveData query. It then checks the owner fields and the account type.
 */
package com.qcloud.cos.setting.db;

import static com.qcloud.cos.testing.DbTestSupport.await;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** setting.db opened by the app's SettingModule: the account row of a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingDatabaseTest {

    @Test
    public void accountInfoIsFoundByLoginId() throws Exception {
        SettingDatabase db = new SettingModule().provideSettingDatabase(RuntimeEnvironment.getApplication());
        db.getAccountDao().insert(new AccountInfoEntity("login-1", "1250000000", "100", "200", "user", "owner", 1));

        // The query answers through LiveData, so await observes it and idles until a value arrives
        // or about five seconds pass.
        AccountInfoEntity found = await(db.getAccountDao().findByLoginId("login-1"));

        assertEquals("200", found.ownerUin);
        assertEquals("owner", found.ownerUinName);
        assertEquals(1, found.accountType);
    }
}
