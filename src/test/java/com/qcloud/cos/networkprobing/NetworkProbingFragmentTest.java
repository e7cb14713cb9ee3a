package com.qcloud.cos.networkprobing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.belderix.DiagParams;
import net.belderix.DiagResult;
import net.belderix.DiagType;
import net.belderix.NetDiagnose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The domain diagnosis runs every check against the loopback address and reports when done. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProbingFragmentTest {

    @Test
    public void diagnosesLoopbackAddress() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NetworkProbingFragment.newInstance("127.0.0.1"))
                .commitNow();

        long deadline = System.currentTimeMillis() + 60_000;
        View restart = activity.findViewById(R.id.restartButton);
        while (restart.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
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
