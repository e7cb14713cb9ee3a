package com.qcloud.cos.networkprobing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qcloud.cos.base.ui.CosApplication;
import com.tencent.qcloud.router.core.QRouter;

import net.belderix.DiagParams;
import net.belderix.DiagResult;
import net.belderix.DiagType;
import net.belderix.NetDiagnose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diagnosis screen, opened through /network/diagnose, runs every check against the loopback address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CosApplication.class)
public class NetworkDiagnoseTest {

    @Test
    public void diagnosesLoopbackAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QRouter.getInstance().init(app);
        QRouter.getInstance().build("/network/diagnose").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.domainEditText)).setText("127.0.0.1");
        activity.findViewById(R.id.probeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long deadline = System.currentTimeMillis() + 60_000;
        View restart = activity.findViewById(R.id.restartButton);
        while ((restart == null || restart.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            restart = activity.findViewById(R.id.restartButton);
        }

        assertEquals(View.VISIBLE, restart.getVisibility());
        String dns = ((TextView) activity.findViewById(R.id.dnsDetail)).getText().toString();
        assertTrue(dns, dns.contains("127.0.0.1"));
        String domain = ((TextView) activity.findViewById(R.id.domainText)).getText().toString();
        assertTrue(domain, domain.endsWith("127.0.0.1"));
    }

    @Test
    public void pingAndTracerouteWithoutTargetAddressFail() {
        DiagResult ping = NetDiagnose.runPing(new DiagParams(""));
        DiagResult traceroute = NetDiagnose.runTraceroute(new DiagParams(""));

        assertFalse(ping.isSuccess());
        assertEquals(DiagType.PING, ping.getType());
        assertEquals("request ip is null", ping.getError().getMessage());
        assertFalse(traceroute.isSuccess());
        assertEquals("request ip is null", traceroute.getError().getMessage());
    }
}
