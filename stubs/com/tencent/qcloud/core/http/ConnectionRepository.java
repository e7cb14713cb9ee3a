// Stand-in for the object-storage foundation's DNS record cache (stubs/, see README).
package com.tencent.qcloud.core.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class ConnectionRepository {
    private static final ConnectionRepository INSTANCE = new ConnectionRepository();

    public static ConnectionRepository getInstance() {
        return INSTANCE;
    }

    /** Hosts resolve to their mapped loopback address (cos.stub.hosts); other hosts are unknown. */
    public List<InetAddress> getDnsRecord(String host) throws UnknownHostException {
        String address = QCloudHttpClient.mappedAddress(host);
        // No DNS lookup is done here, unlike the foundation library, so unmapped hosts always
        // fail.
        if (address == null) {
            throw new UnknownHostException(host);
        }
        int colon = address.lastIndexOf(':');
        String ip = colon > 0 && address.indexOf(':') == colon ? address.substring(0, colon) : address;
        return Arrays.asList(InetAddress.getAllByName(ip));
    }
}
