// Stand-in for the object-storage foundation's HTTP client: sends with OkHttp, hosts mapped to loopback by the setting cos.stub.hosts; java.net.URL connections can be sent the same way (stubs/, see README).
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QCloudHttpClient {
    /** "host=addr:port,*.suffix=addr:port,*=addr:port": where each host is sent; unmapped hosts are refused. */
    public static final String HOSTS_PROPERTY = "cos.stub.hosts";

    private static volatile QCloudHttpClient defaultClient;
    private static boolean urlConnectionsMapped;

    private final OkHttpClient okHttpClient;
    private final Set<String> verifiedHosts = Collections.synchronizedSet(new HashSet<String>());

    private QCloudHttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(hostMapping())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(false)
                .build();
    }

    public static QCloudHttpClient getDefault() {
        if (defaultClient == null) {
            synchronized (QCloudHttpClient.class) {
                if (defaultClient == null) {
                    defaultClient = new QCloudHttpClient();
                }
            }
        }
        return defaultClient;
    }

    public void addVerifiedHost(String host) {
        if (host != null) {
            verifiedHosts.add(host);
        }
    }

    public <T> HttpTask<T> resolveRequest(HttpRequest<T> request) {
        return new HttpTask<>(request, okHttpClient);
    }

    /**
     * The credential provider is ignored here, so requests go out unsigned, unlike the
     * object-storage SDK's client, which signs each request with credentials taken from the
     * provider.
     */
    public <T> HttpTask<T> resolveRequest(QCloudHttpRequest<T> request, QCloudCredentialProvider credentialProvider) {
        return new HttpTask<>(request, okHttpClient);
    }

    /** Loopback address ("host:port") for a host, or null when the setting does not name it. */
    public static String mappedAddress(String host) {
        if (host == null) {
            return null;
        }
        if ("127.0.0.1".equals(host) || "localhost".equals(host) || "::1".equals(host)) {
            return host;
        }
        Map<String, String> map = hostMap();
        String address = map.get(host);
        if (address != null) {
            return address;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String pattern = entry.getKey();
            if (pattern.startsWith("*.") && host.endsWith(pattern.substring(1))) {
                return entry.getValue();
            }
        }
        return map.get("*");
    }

    /** OkHttp interceptor that sends each request to its mapped loopback address, keeping the Host header. */
    public static Interceptor hostMapping() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                String address = mappedAddress(url.host());
                if (address == null) {
                    throw new IOException("host " + url.host() + " is not mapped by " + HOSTS_PROPERTY);
                }
                if (address.equals(url.host())) {
                    return chain.proceed(request);
                }
                int colon = address.lastIndexOf(':');
                String host = colon > 0 ? address.substring(0, colon) : address;
                int port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : 80;
                HttpUrl target = url.newBuilder().scheme("http").host(host).port(port).build();
                String hostHeader = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
                return chain.proceed(request.newBuilder().url(target).header("Host", hostHeader).build());
            }
        };
    }

    /**
     * Sends java.net.URL's http and https connections (the image loader, links a screen opens) the same way: with
     * OkHttp through {@link #hostMapping()}. Set once per process.
     */
    public static synchronized void mapUrlConnections() {
        if (urlConnectionsMapped) {
            return;
        }
        urlConnectionsMapped = true;
        try {
            URL.setURLStreamHandlerFactory(MappedConnection::handler);
        } catch (Error e) {
            // Set already by this class as another class loader loaded it; that one maps the same way.
        }
    }

    /** A GET or HEAD of a URL connection, sent by OkHttp with the host mapping; redirects are left to the caller. */
    private static final class MappedConnection extends HttpURLConnection {
        private Response response;

        MappedConnection(URL url) {
            super(url);
        }

        static URLStreamHandler handler(String protocol) {
            return !"http".equals(protocol) && !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new MappedConnection(url);
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) {
                    return new MappedConnection(url);
                }

                @Override
                protected int getDefaultPort() {
                    return "https".equals(protocol) ? 443 : 80;
                }
            };
        }

        @Override
        public void connect() throws IOException {
            if (response != null) {
                return;
            }
            Request.Builder request = new Request.Builder().url(url.toString()).method(method, null);
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    request.addHeader(header.getKey(), value);
                }
            }
            OkHttpClient client = getDefault().okHttpClient.newBuilder().connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS).build();
            response = client.newCall(request.build()).execute();
            connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return response.code();
        }

        @Override
        public String getResponseMessage() throws IOException {
            connect();
            return response.message();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() >= 400) {
                throw new FileNotFoundException(url.toString());
            }
            return response.body().byteStream();
        }

        @Override
        public InputStream getErrorStream() {
            return response != null && response.code() >= 400 ? response.body().byteStream() : null;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            return response.header(name);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void disconnect() {
            if (response != null) {
                response.close();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    private static Map<String, String> hostMap() {
        Map<String, String> map = new LinkedHashMap<>();
        String setting = System.getProperty(HOSTS_PROPERTY, "");
        for (String entry : setting.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            } else if (!entry.trim().isEmpty()) {
                map.put("*", entry.trim());
            }
        }
        return map;
    }
}
