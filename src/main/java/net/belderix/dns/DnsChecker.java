/*
 * doCheck resolves the target to an IP and reads host names from the device hosts file. It then
 * asks one DNS server for the target's records: the server from params, or else the first one
 * minidns finds. The record query is skipped when no server is known, and its failures are
 * swallowed, which only leaves aRecord and cname null. The status is derived from which fields
 * were filled, and totalTime covers the whole run in milliseconds.
 */
package net.belderix.dns;

import net.belderix.DiagParams;
import net.belderix.DiagType;
import net.belderix.result.BaseChecker;
import net.belderix.result.ResultStatus;
import net.belderix.util.DebugLog;

import org.minidns.DnsClient;
import org.minidns.dnsqueryresult.DnsQueryResult;
import org.minidns.record.A;
import org.minidns.record.CNAME;
import org.minidns.record.Record;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the target through the system resolver (hosts file included) and asks the network's
 * DNS server for its A and CNAME records.
 */
public class DnsChecker extends BaseChecker<DnsResult> {
    private static final String[] HOSTS_FILES = {"/system/etc/hosts", "/etc/hosts"};
    private static final int QUERY_TIMEOUT_MS = 3000;

    @Override
    protected DiagType getType() {
        return DiagType.DNS;
    }

    @Override
    protected DnsResult doCheck(DiagParams params) throws Exception {
        String target = params.getTarget();
        if (target == null || target.isEmpty()) {
            // A null or empty target fails the check before any timing or lookup starts.
            throw new IllegalArgumentException("target is empty");
        }
        long start = System.currentTimeMillis();
        DnsResult result = new DnsResult(resolveTargetIp(params));
        result.localHosts = readLocalHosts();
        result.dnsServer = params.getDnsServer();
        if (result.dnsServer == null) {
            List<String> servers = DnsClient.findDNS();
            if (servers != null && !servers.isEmpty()) {
                result.dnsServer = servers.get(0);
            }
        }
        if (result.dnsServer != null) {
            queryRecords(target, result);
        }
        result.totalTime = System.currentTimeMillis() - start;
        // FAILED when the target did not resolve. PARTIAL when it resolved but the DNS query gave
        // neither A nor CNAME records, for example because no server was found. SUCCESS otherwise.
        result.setStatus(result.ip == null ? ResultStatus.FAILED
                : (result.aRecord == null && result.cname == null ? ResultStatus.PARTIAL : ResultStatus.SUCCESS));
        return result;
    }

    private void queryRecords(String target, DnsResult result) {
        try {
            DnsClient client = new DnsClient();
            // Each query waits at most 3 seconds.
            client.getDataSource().setTimeout(QUERY_TIMEOUT_MS);
            InetAddress server = InetAddress.getByName(result.dnsServer);
            // A single A query is sent. When the name is an alias, CNAME records come back in the
            // same answer section, so both kinds are read from one response.
            DnsQueryResult answer = client.query(target, Record.TYPE.A, server);
            List<String> addresses = new ArrayList<>();
            for (Record<A> record : answer.response.filterAnswerSectionBy(A.class)) {
                addresses.add(record.payloadData.toString());
            }
            if (!addresses.isEmpty()) {
                // Several addresses are joined with ", ", e.g. two records become "a, b".
                result.aRecord = join(addresses);
            }
            List<String> names = new ArrayList<>();
            for (Record<CNAME> record : answer.response.filterAnswerSectionBy(CNAME.class)) {
                names.add(record.payloadData.toString());
            }
            if (!names.isEmpty()) {
                result.cname = join(names);
            }
        } catch (IOException | RuntimeException e) {
            // Errors leave the record fields unset; the stack trace is printed only when
            // DebugLog.enabled is true.
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // The separator goes only between values, so one value yields itself and an empty list
            // yields "".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Host names listed in the device's hosts file.
     */
    static List<String> readLocalHosts() {
        List<String> hosts = new ArrayList<>();
        // Only the first readable file is used: the loop breaks after it even when reading it
        // fails.
        for (String path : HOSTS_FILES) {
            File file = new File(path);
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Text after # is a comment and is dropped.
                    int comment = line.indexOf('#');
                    if (comment >= 0) {
                        line = line.substring(0, comment);
                    }
                    String[] parts = line.trim().split("\\s+");
                    for (int i = 1; i < parts.length; i++) {
                        if (!hosts.contains(parts[i])) {
                            hosts.add(parts[i]);
                        }
                    }
                }
            } catch (IOException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            }
            break;
        }
        return hosts;
    }
}
