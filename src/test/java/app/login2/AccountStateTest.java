/*
 * Robolectric tests that drive the LoginManager held by LoginComponentHolder and check the account
 * row returned by LoginDao.getFirstLogin. The first test walks through a logout, a second key
 * login, and share credentials laid over that login and then cleared. The second stores an
 * account, then checks that init followed by onAccountReady hands it to a registered listener.
 * Every check of stored state polls through waitFor rather than reading once.
 */
package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginEntity;

import app.login.di.LoginComponentHolder;
import app.login.model.LoginStatus;
import app.login.model.LoginType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account state in login.db through LoginManager: log out, switch account, leave a share login, restart. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {
    /**
     * Two distinct key ids, so the switch to the second account shows in the stored row.
     */
    private static final String KEY_ID = "AKIDaccounttest0001";
    private static final String KEY_ID_2 = "AKIDaccounttest0002";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutSwitchAndShareLoginAreKeptInLoginDb() throws Exception {
        LoginManager manager = manager();
        manager.loginWithKey(KEY_ID, "key-one");
        assertTrue(manager.isLoggedIn());
        waitFor("first account stored", () -> stored(KEY_ID));

        manager.logout();
        assertFalse(manager.isLoggedIn());
        // Logout keeps the row in login.db and marks it UNAVAILABLE instead of deleting it.
        waitFor("account marked signed out", () -> dao().getFirstLogin().state == LoginStatus.UNAVAILABLE);
        // Logout also starts the login screen, which is checked here by its class name.
        assertEquals("com.qcloud.cos.base.coslib.login.ui.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        manager.loginWithKey(KEY_ID_2, "key-two");
        waitFor("second account stored", () -> KEY_ID_2.equals(dao().getFirstLogin().secretId));
        assertEquals(KEY_ID_2, manager.getCurrentLogin().secretId);
        assertEquals(LoginType.AK_SKEY, manager.getCurrentLogin().type);

        // The expiry is in epoch seconds: now plus 600, that is, ten minutes ahead.
        manager.saveShareCredentials("shareId", "shareKey", "shareToken", System.currentTimeMillis() / 1000 + 600, "{}");
        // The login type is read without waiting, so the switch to SHARE_AK_SKEY must already be
        // visible; the share token is then checked in the first stored row.
        assertEquals(LoginType.SHARE_AK_SKEY, manager.getCurrentLogin().type);
        assertEquals("shareToken", dao().getFirstLogin().secretToken);
        manager.clearShareCredentials();
        // currentSecretId turns an exception into null, so the wait keeps polling if
        // getCurrentLogin throws while the login falls back.
        waitFor("back on the key account", () -> KEY_ID_2.equals(currentSecretId(manager)));
    }

    @Test
    public void storedAccountIsLoadedAndAnnouncedAtStart() throws Exception {
        manager().loginWithKey(KEY_ID, "key-one");
        waitFor("account stored", () -> stored(KEY_ID));

        // What the app's start does (COSBrowserApp.onCreate, then the splash screen): read login.db, announce the account.
        List<LoginEntity> announced = new ArrayList<>();
        LoginManager restarted = manager();
        restarted.addLoginListener(new LoginManager.LoginListener() {
            @Override
            public void loginIn(LoginEntity account) {
                announced.add(account);
            }

            @Override
            public void loginOut() {
            }
        });
        // init must report true once a stored account exists, before onAccountReady announces it.
        assertTrue(restarted.init());
        restarted.onAccountReady();
        waitFor("stored account announced", () -> !announced.isEmpty());
        // The first announced account must be the one stored by the earlier manager.
        assertEquals(KEY_ID, announced.get(0).secretId);
    }

    private static String currentSecretId(LoginManager manager) {
        try {
            return manager.getCurrentLogin().secretId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An account counts as stored only when it is the first row, has this key id, and is
     * AVAILABLE.
     */
    private static boolean stored(String secretId) {
        LoginEntity first = dao().getFirstLogin();
        return first != null && secretId.equals(first.secretId) && first.state == LoginStatus.AVAILABLE;
    }

    private static LoginManager manager() {
        return LoginComponentHolder.get().getLoginManager();
    }

    private static LoginDao dao() {
        return LoginComponentHolder.get().loginDao();
    }

    /**
     * Idles the main looper before each check so that posted callbacks run. It sleeps 20 ms
     * between tries and fails the test, naming what it waited for, after 20 seconds.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
