/*
 * HttpChecker sets url at construction and afterwards fills statusCode, connectTime and totalTime,
 * all times in milliseconds.
 */
package net.belderix.http;

import net.belderix.result.TargetIpResult;

public class HttpResult extends TargetIpResult {
    public String url;
    public int statusCode;
    public long connectTime;
    public long totalTime;

    public HttpResult(String targetIp, String url) {
        super(targetIp);
        this.url = url;
    }
}
