/*
 * Starts a loopback HTTP server that answers every request with status 502, and maps a console
 * host name to it through the HTTP client's hosts property. The test signs in once with cookie
 * details and once with OAuth details, and lists a bucket after each sign-in. Each listing has to
 * come back as a StringValue error while the user stays logged in. The server is stopped and the
 * property cleared after each test.
 */
package cos.login.credential;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import app.login2.LoginManager;

/** A console that answers the credential fetch of a web sign-in with a server error gives the app's error, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleCredentialTest {
    private static final String REGION = "ap-guangzhou";
    private static final String BUCKET = "docs-1250000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer console;

    @Before
    public void setUp() throws Exception {
        File root = new File(app.getFilesDir(), "store");
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalObjectStore.at(root).createBucket(BUCKET, REGION, "private", false);
        // Port 0 lets the system pick a free port, which is read back when the hosts property is
        // set. A backlog of 0 means the system default.
        console = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        console.createContext("/", exchange -> {
            // A length of -1 sends the 502 status with no response body.
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        console.start();
        // The property maps the host console-api.example to the loopback server's port, written as
        // host=ip:port.
        System.setProperty(QCloudHttpClient.HOSTS_PROPERTY, "console-api.example=127.0.0.1:" + console.getAddress().getPort());
    }

    @After
    public void tearDown() {
        console.stop(0);
        System.clearProperty(QCloudHttpClient.HOSTS_PROPERTY);
    }

    @Test
    public void failedCookieAndOAuthFetchesGiveTheAppsError() throws Exception {
        LoginManager manager = LoginComponentHolder.get().getLoginManager();
        // The first sign-in passes a cookie string and leaves the OAuth fields null. The second
        // passes an empty cookie and sets the OAuth fields.
        manager.loginWithDetails("100001", "skey1", "uin=100001;skey=skey1", null, null, null, null);
        assertListingFails(manager);
        manager.loginWithDetails("100001", "skey1", "", "client1", "code1", "token1", "open1");
        assertListingFails(manager);
    }

    private static void assertListingFails(LoginManager manager) throws Exception {
        // Cached services are dropped, so the listing builds services that use the latest sign-in.
        ComponentHolder.getInstance().getServiceFactory().clear();
        AtomicReference<ValueFactory<CommonPrefix>> result = new AtomicReference<>();
        // The observer keeps the latest value the listing emits, and it is never removed.
        ComponentHolder.getInstance().getCosApi().listObjects(REGION, BUCKET, "", "", "/").observeForever(result::set);
        long end = System.currentTimeMillis() + 10_000;
        // The loop waits up to 10 seconds and does not fail on timeout. If nothing arrived, the
        // assertion below fails with the message "null".
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof StringValue);
        // The failed credential fetch must not log the user out.
        assertTrue(manager.isLoggedIn());
    }
}
