/*
 * Mutable inputs shared by the checks of one diagnose run: a target, an optional DNS server and an
 * enabled flag. diagnose overwrites the flag and, after a successful DNS check, the server. Checks
 * later in the same run therefore see both values.
 */
package net.belderix;

public class DiagParams {
    private String target;

    private String dnsServer;

    private boolean enabled;

    /**
     * dnsServer stays null until it is set.
     */
    public DiagParams(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public boolean isEnabled() {return enabled;}

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DiagParams(String target, String dnsServer)
    {
        this.target = target;
        this.dnsServer = dnsServer;
    }
}
