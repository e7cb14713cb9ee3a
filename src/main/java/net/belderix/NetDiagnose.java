/*
 * Runs network checks in the order the caller lists them, on the calling thread, and reports each
 * one through a DiagListener. The first call stores the context and replaces three minidns DNS
 * server lookup mechanisms with a ConnectivityMonitor; later calls skip that setup. Each check
 * comes from a fresh checker built by a run method and gets the same DiagParams. A successful DNS
 * check writes its server back into those params for the checks that follow. The run methods can
 * also be called on their own.
 */
package net.belderix;

import android.content.Context;

import net.belderix.dns.ConnectivityMonitor;
import net.belderix.dns.DnsResult;
import net.belderix.dns.DnsChecker;
import net.belderix.http.HttpResult;
import net.belderix.http.HttpChecker;
import net.belderix.netinfo.NetInfoResult;
import net.belderix.netinfo.NetInfoChecker;
import net.belderix.ping.PingResult;
import net.belderix.ping.PingChecker;
import net.belderix.traceroute.TracerouteResult;
import net.belderix.traceroute.TracerouteChecker;
import net.belderix.util.DeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的诊断类型：
 * 1. 网络信息
 * 2. dns解析
 * 3. ping结果
 * 4. traceroute
 * 5. http(s)信息
 */
public class NetDiagnose {
    // 只在首次调用时设置
    private static Context appContext;

    /**
     * 依次执行types中的诊断，通过listener回调每一项的结果，最后一项完成后回调onFinish
     *
     * @param context
     * @param params
     * @param types
     * @param listener
     */
    public static void diagnose(Context context, final DiagParams params, List<DiagType> types, final DiagListener listener) {
        // Locking on the class keeps the one-time setup from running twice when first calls arrive
        // together.
        synchronized (NetDiagnose.class) {
            if (appContext == null) {
                appContext = context;
                // just once
                org.minidns.DnsClient.removeDNSServerLookupMechanism(org.minidns.dnsserverlookup.AndroidUsingExec.INSTANCE);
                org.minidns.DnsClient.removeDNSServerLookupMechanism(org.minidns.dnsserverlookup.AndroidUsingReflection.INSTANCE);
                org.minidns.DnsClient.removeDNSServerLookupMechanism(org.minidns.dnsserverlookup.UnixUsingEtcResolvConf.INSTANCE);
                org.minidns.DnsClient.addDnsServerLookupMechanism(new ConnectivityMonitor(context));
            }
        }

        // Set again on every call, replacing any value the caller put in params.
        params.setEnabled(DeviceId.isEnabled(context));
        final List<DiagResult> list = new ArrayList<>();

        // With an empty types list no callback fires, including onFinish; a type listed twice runs
        // twice.
        for (int index = 0; index < types.size(); index++) {
            DiagResult result = null;
            final DiagType type = types.get(index);
            listener.onStart(type);
            switch (type) {
                case NET_INFO:
                    result = runNetInfo(context, params);
                    break;
                case DNS:
                    result = runDns(params);
                    if (result.isSuccess()) {
                        DnsResult dnsResult = (DnsResult) result.getData();
                        // Example: for [DNS, PING], PING receives the server that the DNS result
                        // reported.
                        params.setDnsServer(dnsResult.dnsServer);
                    }
                    break;
                case PING:
                    result = runPing(params);
                    break;
                case HTTP:
                    result = runHttpDefault(params);
                    break;
                case TRACEROUTE:
                    result = runTraceroute(params);
                    break;
            }

            // Each check gets exactly one of onSuccess or onFail before its result is stored.
            if (result.isSuccess()) {
                listener.onSuccess(result);
            } else {
                listener.onFail(result);
            }
            list.add(result);

            // onFinish receives every result in run order, only after the last type.
            if (index == types.size() - 1) {
                listener.onFinish(list);
            }
        }
    }

    public static DiagResult<DnsResult> runDns(DiagParams params) {
        return new DnsChecker().check(params);
    }

    public static DiagResult<HttpResult> runHttpDefault(DiagParams params) {
        return runHttp(params, false);
    }

    /**
     * bypassProxy is passed to HttpChecker, and runHttpDefault passes false.
     */
    public static DiagResult<HttpResult> runHttp(DiagParams params, boolean bypassProxy) {
        return new HttpChecker(bypassProxy).check(params);
    }

    public static DiagResult<NetInfoResult> runNetInfo(Context context, DiagParams params) {
        return new NetInfoChecker(context).check(params);
    }

    public static DiagResult<PingResult> runPing(DiagParams params) {
        return new PingChecker().check(params);
    }

    public static DiagResult<TracerouteResult> runTraceroute(DiagParams params) {
        return new TracerouteChecker().check(params);
    }
}
