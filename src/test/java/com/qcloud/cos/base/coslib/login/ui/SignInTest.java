/*
 * Drives the app's sign-in screens under Robolectric against a local cloud server and checks what
 * each path writes to login.db. setUp starts the server on a fresh temporary folder with one key
 * pair, and tearDown stops it. stored() reads the first login row but counts it only if it was
 * written after the test started, so rows from earlier tests in the same process read as nothing.
 * Key sign-in types into the login fragment, while the console-page and mini-program paths both
 * end in completeOAuth, which plays out the OAuth screen and feeds its result back. waitFor pumps
 * the main looper and polls, because results come from background work.
 */
package com.qcloud.cos.base.coslib.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.client.R;
import com.qcloud.cos.client.wxapi.WXEntryActivity;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.qcloud.cos.testing.Press;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.router.core.QRouter;

import app.login.di.LoginComponentHolder;
import app.login.model.LoginStatus;
import app.login.model.LoginType;
import app.login2.LoginManager;
import cos.stub.server.LocalCloudServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sign-in screens (key, console web, mini-program) store the account in login.db, or refuse it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Page address under which the console cookies are set and for which onPageFinished is
     * reported.
     */
    private static final String CONSOLE_URL = "https://console.cloud.tencent.com/";
    /**
     * The only key id and key put into the server's map in setUp; the key test signs in with this
     * pair and with other keys under the same id.
     */
    private static final String KEY_ID = "AKIDsignintest0001";
    private static final String KEY = "signinTestKey0001";

    /**
     * A new folder for each test, inside which setUp makes the server's "store" directory; JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Wall-clock time taken in setUp; stored() treats rows with an older timestamp as absent.
     */
    private long start;

    @Before
    public void setUp() throws Exception {
        Map<String, String> pairs = new HashMap<>();
        pairs.put(KEY_ID, KEY);
        // Starts the local server with the map of key id to key, so requests signed with KEY under
        // KEY_ID can be told apart from ones signed with any other key.
        LocalCloudServer.start(folder.newFolder("store"), pairs);
        // The class's tests share the process's login.db: each looks at accounts stored from its start on.
        start = System.currentTimeMillis();
        // Set for every test so the screens start with the privacy notice already accepted.
        LaunchState.getInstance().setPrivacyNoticeAccepted(true);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test can start its own on a new folder.
        LocalCloudServer.stop();
    }

    @Test
    public void keyPairSignsInAndWrongOrEmptyKeyStoresNothing() throws Exception {
        // Opens the login screen by its router path, ticks the agreement box and switches the form
        // to key login before any key is typed.
        LoginActivity activity = openLoginByRoute();
        View root = fragment(activity).getView();
        ((CheckBox) root.findViewById(R.id.agreement_check_box)).setChecked(true);
        Press.click(root.findViewById(R.id.aksk_login));

        // With an empty key the login button stays disabled, so no request can be sent.
        fragment(activity).fillAccount(KEY_ID, "");
        assertFalse(root.findViewById(R.id.login_button).isEnabled());

        // A key of spaces enables the button but is refused without storing a row.
        fragment(activity).fillAccount(KEY_ID, "   ");
        Press.click(root.findViewById(R.id.login_button));
        // Toast counts add up over the test: 1 after the blank key and 2 after the wrong one, so
        // each wait ends on its own refusal.
        waitFor("refusal of the empty key", () -> ShadowToast.shownToastCount() == 1);
        assertNull(stored());

        fragment(activity).fillAccount(KEY_ID, "notTheKey");
        Press.click(root.findViewById(R.id.login_button));
        waitFor("refusal of the wrong key", () -> ShadowToast.shownToastCount() == 2);
        // The server's refusal of the request signed with the wrong key, in the app's words.
        assertEquals(app.getString(R.string.cos_error_signature_does_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(stored());

        // With the right key the test waits for a row newer than start, then checks that it is a
        // key login for this id, that it is available, and that the manager reports a signed-in
        // user.
        fragment(activity).fillAccount(KEY_ID, KEY);
        Press.click(root.findViewById(R.id.login_button));
        waitFor("stored key login", () -> stored() != null);
        LoginEntity stored = stored();
        assertEquals(LoginType.AK_SKEY, stored.type);
        assertEquals(KEY_ID, stored.secretId);
        assertEquals(LoginStatus.AVAILABLE, stored.state);
        assertTrue(manager().isLoggedIn());
    }

    @Test
    public void consoleWebSignInGoesThroughOAuth() throws Exception {
        LoginActivity activity = openLoginByRoute();
        View root = fragment(activity).getView();
        ((CheckBox) root.findViewById(R.id.agreement_check_box)).setChecked(true);
        // Opens the console web login; its WebView is the first child of the web container.
        Press.click(root.findViewById(R.id.email_login));
        WebView web = (WebView) ((ViewGroup) root.findViewById(R.id.web_container)).getChildAt(0);
        CookieManager cookies = CookieManager.getInstance();
        // Clears all cookies so the first page-finished call runs with no session cookie set.
        cookies.removeAllCookies(null);
        shadowOf(web).getWebViewClient().onPageFinished(web, CONSOLE_URL);
        // The session comes back as one string joined with "; ", and each piece is set as its own
        // cookie, so "a=1; b=2" makes two setCookie calls.
        for (String cookie : LocalCloudServer.current().newConsoleSession().split("; ")) {
            cookies.setCookie(CONSOLE_URL, cookie);
        }
        // With the session cookies in place the page is reported finished a second time;
        // completeOAuth then waits for the OAuth screen the login screen starts.
        shadowOf(web).getWebViewClient().onPageFinished(web, CONSOLE_URL);

        completeOAuth(activity);
        LoginEntity stored = stored();
        assertEquals(LoginType.QCLOUD_HELPER, stored.type);
        // A web login row must carry both an sKey and a client token.
        assertNotNull(stored.sKey);
        assertNotNull(stored.clientToken);
        assertTrue(manager().isLoggedIn());
    }

    @Test
    public void consolePageWithBothCookiesHandsThemBack() throws Exception {
        // Builds the console page on its own, without the login screen, to check the result it
        // returns.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.cl)).getChildAt(0);
        // With both cookies set, finishing the page must close it and return uin and sKey as
        // extras; the uin loses its leading o, so "o100001" gives "100001".
        CookieManager.getInstance().setCookie(CONSOLE_URL, "uin=o100001");
        CookieManager.getInstance().setCookie(CONSOLE_URL, "skey=page-skey");
        shadowOf(web).getWebViewClient().onPageFinished(web, CONSOLE_URL);
        assertTrue(page.isFinishing());
        assertEquals("100001", shadowOf(page).getResultIntent().getStringExtra("uin"));
        assertEquals("page-skey", shadowOf(page).getResultIntent().getStringExtra("sKey"));
    }

    @Test
    public void miniProgramReturnSignsInWithItsToken() throws Exception {
        // The return intent carries a command type and an ext message whose JSON holds the token;
        // WXEntryActivity must turn it into a LoginActivity start that has the token as an extra.
        Intent back = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 19)
                .putExtra(WXAPIFactory.EXTRA_EXT_MSG, "{\"token\":\"mini-program-token\"}");
        Robolectric.buildActivity(WXEntryActivity.class, back).setup();
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("mini-program-token", route.getStringExtra("token"));

        // A login screen built from that intent signs in through the same OAuth path as the
        // console login and stores a helper-type row.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, route).setup().get();
        completeOAuth(activity);
        assertEquals(LoginType.QCLOUD_HELPER, stored().type);
        assertTrue(manager().isLoggedIn());
    }

    /**
     * Waits for the login screen to start OAuthActivity for result, builds that screen from the
     * same intent, waits until its WebView loads an /open/authorize address, reports success,
     * waits for the screen to finish, and then hands its result code and intent back. It returns
     * only once a new row is stored.
     */
    private void completeOAuth(LoginActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // One-element array so the lambda can keep the request it pops; each poll pops the next
        // for-result start, so a start aimed at another screen is consumed and skipped.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        waitFor("OAuth screen opened", () -> (request[0] = shadow.getNextStartedActivityForResult()) != null
                && OAuthActivity.class.getName().equals(request[0].intent.getComponent().getClassName()));
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, request[0].intent).setup().get();
        WebView page = oauth.findViewById(R.id.webView);
        waitFor("authorize page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/open/authorize"));
        oauth.authorizationSuccess();
        waitFor("OAuth result", oauth::isFinishing);
        // Robolectric does not pass results between activities that were built separately, so the
        // OAuth result is delivered to the login screen by hand.
        shadow.receiveResult(request[0].intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        waitFor("stored web login", () -> stored() != null);
    }

    private LoginActivity openLoginByRoute() {
        // Robolectric records the start instead of launching it, so the intent is taken from the
        // application shadow and the activity is built from it by hand.
        QRouter.getInstance().build("/login/main").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static LoginFragment fragment(LoginActivity activity) {
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
    }

    private static LoginManager manager() {
        return LoginComponentHolder.get().getLoginManager();
    }

    /** The latest stored account, if stored since the test's start. */
    private LoginEntity stored() {
        // getFirstLogin returns a single row, and the timestamp check hides one written before
        // this test: with start at 1000, a row stamped 999 gives null.
        LoginEntity first = LoginComponentHolder.get().loginDao().getFirstLogin();
        return first != null && first.timestamp >= start ? first : null;
    }

    /**
     * Polls for up to 20 s. Each round runs the main looper's queued work, checks the condition,
     * and sleeps 20 ms so background threads can move on. On timeout the test fails and names what
     * it was waiting for.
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
