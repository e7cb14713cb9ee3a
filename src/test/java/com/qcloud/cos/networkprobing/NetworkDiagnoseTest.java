/*
 * Runs the network diagnosis screen against real host names: the loopback address, which resolves
 * and lets every check report, and a name under the reserved .invalid domain, which cannot
 * resolve. diagnose opens the screen through the /network/diagnose route, checks that the manual
 * host form is shown, types the host, starts the probe and polls until the restart button is
 * visible, the sign that every check has reported. The first test also shares the written log and
 * reads the log file from external cache. The last test calls the diagnosis library directly with
 * an empty address.
 */
package com.qcloud.cos.networkprobing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.router.core.QRouter;

import net.belderix.DiagParams;
import net.belderix.DiagResult;
import net.belderix.DiagType;
import net.belderix.NetDiagnose;

import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The diagnosis screen, opened through /network/diagnose, runs every check against the host typed in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void diagnosesTheLoopbackHostAndSharesTheLog() throws Exception {
        NetworkDiagnoseActivity activity = diagnose("127.0.0.1");

        String dns = text(activity, R.id.dnsDetail);
        // The DNS detail must carry the resolved address.
        assertTrue(dns, dns.contains("127.0.0.1"));
        assertFalse(text(activity, R.id.pingDetail).startsWith("检测"));
        assertFalse(text(activity, R.id.tracerouteDetail).startsWith("检测"));
        assertFalse(text(activity, R.id.httpDetail).startsWith("检测"));

        // The result band heads the page; Share log is reached by scrolling down.
        Press.assertOnScreen(activity.findViewById(R.id.statusTitle));
        View shareLog = activity.findViewById(R.id.shareLogButton);
        shareLog.requestRectangleOnScreen(new Rect(0, 0, shareLog.getWidth(), shareLog.getHeight()), true);
        Press.assertOnScreen(shareLog);
        Press.click(shareLog);
        Intent share = waitForStartedActivity(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream's uri must come from the app's file provider authority.
        assertEquals("com.qcloud.cos.client.fileprovider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        String log = new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "NetworkProbing/logFile.txt").toPath()),
                StandardCharsets.UTF_8);
        // The log must hold the resolved ip as a JSON field, followed by the http section marker.
        assertTrue(log, log.contains("\"ip\":\"127.0.0.1\""));
        assertTrue(log, log.contains("-----------------httpResult-----------------"));
    }

    @Test
    public void unknownHostShowsTheFailure() throws Exception {
        NetworkDiagnoseActivity activity = diagnose("no-such-host.invalid");

        // An unresolvable host makes the whole run show the failure title; the ping detail shows a
        // fixed message, and the http detail names UnknownHostException.
        assertEquals(app.getString(R.string.failureTitle), text(activity, R.id.statusTitle));
        assertTrue(text(activity, R.id.dnsDetail).contains("无法解析域名"));
        assertEquals("没有目标IP，请检查DNS服务诊断是否成功", text(activity, R.id.pingDetail));
        assertTrue(text(activity, R.id.httpDetail).contains("UnknownHostException"));
    }

    @Test
    public void pingAndTracerouteWithoutTargetAddressFail() {
        DiagResult ping = NetDiagnose.runPing(new DiagParams(""));
        DiagResult traceroute = NetDiagnose.runTraceroute(new DiagParams(""));

        // Both checks must fail on an empty address with the same error message; only the ping
        // result's type is checked.
        assertFalse(ping.isSuccess());
        assertEquals(DiagType.PING, ping.getType());
        assertEquals("request ip is null", ping.getError().getMessage());
        assertFalse(traceroute.isSuccess());
        assertEquals("request ip is null", traceroute.getError().getMessage());
    }

    /** Opens the screen by its route, types the host as the user does and waits until every check has reported. */
    private NetworkDiagnoseActivity diagnose(String host) throws InterruptedException {
        QRouter.getInstance().build("/network/diagnose").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manualInputLayout).getVisibility());
        Press.assertOnScreen(activity.findViewById(R.id.domainEditText));
        // The region picker stays hidden while the manual host form is in use.
        assertFalse(activity.findViewById(R.id.regionButton).isShown());

        ((EditText) activity.findViewById(R.id.domainEditText)).setText(host);
        Press.click(activity.findViewById(R.id.probeButton));
        shadowOf(Looper.getMainLooper()).idle();

        // The probes finish asynchronously; each round sleeps 50 ms, then drains the main looper
        // so posted results reach the views, for at most two minutes.
        long deadline = System.currentTimeMillis() + 120_000;
        View restart = activity.findViewById(R.id.restartButton);
        while ((restart == null || restart.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            restart = activity.findViewById(R.id.restartButton);
        }
        // This fails if the deadline passed before the restart button became visible.
        assertEquals(View.VISIBLE, restart.getVisibility());
        assertTrue(text(activity, R.id.domainText).endsWith(host));
        // The result page is added over the domain form: it paints its own background.
        assertTrue(((View) activity.findViewById(R.id.statusLayout).getParent()).getBackground() != null);
        return activity;
    }

    private static Intent waitForStartedActivity(NetworkDiagnoseActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        Intent started;
        // Returns the first activity this screen starts within 10 seconds, draining the looper
        // between polls.
        while ((started = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("nothing started", started != null);
        return started;
    }

    private static String text(NetworkDiagnoseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
