/*
 * doCheck turns the target into a URL and connects with fixed timeouts. It records the status code
 * and connect time, then drains part of the body before timing the whole exchange. Any response
 * counts as success, while connection or read errors propagate out of doCheck.
 */
package net.belderix.http;

import net.belderix.DiagParams;
import net.belderix.DiagType;
import net.belderix.result.BaseChecker;
import net.belderix.result.ResultStatus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens an HTTPS connection to the target and reads the response. Any HTTP status counts as a
 * reachable server; bypassProxy connects directly, bypassing the system proxy.
 */
public class HttpChecker extends BaseChecker<HttpResult> {
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_BODY = 64 * 1024;

    private final boolean bypassProxy;

    public HttpChecker(boolean bypassProxy) {
        this.bypassProxy = bypassProxy;
    }

    @Override
    protected DiagType getType() {
        return DiagType.HTTP;
    }

    @Override
    protected HttpResult doCheck(DiagParams params) throws Exception {
        String target = params.getTarget();
        if (target == null || target.isEmpty()) {
            throw new IllegalArgumentException("target is empty");
        }
        String url = target.contains("://") ? target : "https://" + target + "/";
        HttpResult result = new HttpResult(resolveTargetIp(params), url);
        // Timing starts before the connection is opened, so connectTime includes both opening the
        // connection and connecting.
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) (bypassProxy
                ? new URL(url).openConnection(Proxy.NO_PROXY) : new URL(url).openConnection());
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx is recorded as the status itself.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            result.connectTime = System.currentTimeMillis() - start;
            result.statusCode = connection.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, because getInputStream would
            // throw instead.
            InputStream in = result.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int total = 0;
                int read;
                // The body is read and discarded up to about 64 KiB. The limit is checked before
                // each read, so the last 8 KiB read can pass it.
                while (total < MAX_BODY && (read = in.read(buffer)) != -1) {
                    total += read;
                }
                in.close();
            }
        } finally {
            // disconnect runs even when connecting or reading throws.
            connection.disconnect();
        }
        result.totalTime = System.currentTimeMillis() - start;
        result.setStatus(ResultStatus.SUCCESS);
        return result;
    }
}
