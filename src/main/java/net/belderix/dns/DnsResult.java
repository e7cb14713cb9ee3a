/*
 * ip is stored both through the superclass constructor and in its own field; DnsChecker fills the
 * remaining fields after construction.
 */
package net.belderix.dns;

import net.belderix.result.TargetIpResult;

import java.util.List;

public class DnsResult extends TargetIpResult {
    public String dnsServer;
    public String ip;
    public String aRecord;
    public String cname;
    public List<String> localHosts;
    public long totalTime;

    public DnsResult(String ip) {
        super(ip);
        this.ip = ip;
    }
}
