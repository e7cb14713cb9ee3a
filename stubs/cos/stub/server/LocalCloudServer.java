// Stand-in for the remote endpoints the app calls over HTTP (cloud API, console, sign-in, share, config, object URLs): one local server over the stand-in store (stubs/, see README).
package cos.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(File, Map)} (or {@code main(storeRoot, id:key, ...)}): it listens on a loopback port and
 * sets {@code cos.stub.hosts} (every host to this server, also for java.net.URL connections), {@code cos.stub.keys} (the configured pairs and the
 * temporary pairs it issues) and {@code cos.stub.root} (the store), so the app's calls reach it and nothing else.
 * Its own records (access paths, CDN domains, bucket tags, functions, backup setting, sub-accounts, shares, regions)
 * live in {@code <store>/.cloud/state.json}.
 */
public final class LocalCloudServer {
    public static final String APPID_PROPERTY = "cos.stub.appid";

    private static LocalCloudServer current;

    final LocalObjectStore store;
    final File stateFile;
    final Gson gson = new Gson();
    private final Gson stateGson = new GsonBuilder().setPrettyPrinting().create();
    final SecureRandom random = new SecureRandom();
    /** secretId -> key pair, the configured ones and the temporary ones issued here. */
    final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
    /** skey -> uin of console sessions. */
    final Map<String, String> consoleSessions = new ConcurrentHashMap<>();
    /** clientId -> OAuth client. */
    final Map<String, OAuthClient> oauthClients = new ConcurrentHashMap<>();
    State state;
    String latestVersion;
    volatile Map<String, Object> lastBucketStat;

    private final HttpServer server;
    private final CloudApiActions cloudApi;
    private final WebEndpoints web;
    private final Map<String, String> previousProperties = new LinkedHashMap<>();

    static class KeyPair {
        String secretId;
        String secretKey;
        String token;
        long expiredTime;

        KeyPair(String secretId, String secretKey, String token, long expiredTime) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.token = token;
            this.expiredTime = expiredTime;
        }
    }

    static class OAuthClient {
        String clientCode;
        String clientToken;
        String userOpenId;
    }

    /** Records this server keeps beside the store. */
    static class State {
        List<Map<String, String>> accessPaths = new ArrayList<>();
        /** origin host -> domains served from it. */
        Map<String, List<String>> cdnDomains = new LinkedHashMap<>();
        /** bucket -> tags. */
        Map<String, Map<String, String>> bucketTags = new LinkedHashMap<>();
        /** "region/name" -> function. */
        Map<String, Map<String, String>> functions = new LinkedHashMap<>();
        Map<String, String> backupConfig;
        List<Map<String, String>> users = new ArrayList<>();
        Map<String, Map<String, String>> shares = new LinkedHashMap<>();
        List<Map<String, Object>> regions;
        /** Resource packages of the account, under the package list's field names (expire_time "yyyy-MM-dd HH:mm:ss", GMT-8). */
        List<Map<String, Object>> resourcePackages = new ArrayList<>();
    }

    private LocalCloudServer(File storeRoot, Map<String, String> keyPairs) throws IOException {
        store = LocalObjectStore.at(storeRoot);
        stateFile = new File(storeRoot, ".cloud/state.json");
        state = readState();
        if (keyPairs != null) {
            for (Map.Entry<String, String> pair : keyPairs.entrySet()) {
                keys.put(pair.getKey(), new KeyPair(pair.getKey(), pair.getValue(), null, 0));
            }
        }
        cloudApi = new CloudApiActions(this);
        web = new WebEndpoints(this);
        // The server speaks plain HTTP on a loopback port the system picks, whereas the real
        // endpoints it stands in for are separate hosts reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-cloud-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port (stopping one already running) and points the app's settings at it. */
    public static synchronized int start(File storeRoot, Map<String, String> keyPairs) throws IOException {
        stop();
        LocalCloudServer instance = new LocalCloudServer(storeRoot, keyPairs);
        instance.server.start();
        int port = instance.port();
        instance.setProperty(QCloudHttpClient.HOSTS_PROPERTY, "*=127.0.0.1:" + port);
        QCloudHttpClient.mapUrlConnections();
        instance.setProperty(LocalObjectStore.ROOT_PROPERTY, storeRoot.getAbsolutePath());
        instance.setProperty(CosXmlBaseService.KEYS_PROPERTY, null);
        current = instance;
        instance.publishKeys();
        return port;
    }

    /** Stops the running server and restores the settings it changed. */
    public static synchronized void stop() {
        if (current == null) {
            return;
        }
        current.server.stop(0);
        for (Map.Entry<String, String> entry : current.previousProperties.entrySet()) {
            if (entry.getValue() == null) {
                System.clearProperty(entry.getKey());
            } else {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        current = null;
    }

    /** The running server, or null. */
    public static synchronized LocalCloudServer current() {
        return current;
    }

    /** {@code main(storeRoot, id:key, ...)}: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            if (colon > 0) {
                pairs.put(args[i].substring(0, colon), args[i].substring(colon + 1));
            }
        }
        int port = start(new File(args.length > 0 ? args[0] : "cos-store"), pairs);
        System.out.println("listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public LocalObjectStore store() {
        return store;
    }

    /** A console session for the store's owner: "uin=...; skey=..." as the sign-in page's cookies carry it. */
    public String newConsoleSession() {
        String skey = randomText(24);
        consoleSessions.put(skey, ownerUin());
        return "uin=" + ownerUin() + "; skey=" + skey;
    }

    public synchronized void putBucketTag(String bucket, String key, String value) {
        Map<String, String> tags = state.bucketTags.get(bucket);
        if (tags == null) {
            tags = new LinkedHashMap<>();
            state.bucketTags.put(bucket, tags);
        }
        tags.put(key, value);
        saveState();
    }

    /** An access path "bucket/prefix" of the account, as AddAccessPath stores it. */
    public synchronized void addAccessPath(String accessPath, String region) {
        Map<String, String> path = new LinkedHashMap<>();
        path.put("AccessPath", accessPath);
        path.put("CosRegion", region);
        state.accessPaths.add(path);
        saveState();
    }

    /** A CDN domain (status online) whose origin is the given bucket host. */
    public synchronized void addCdnDomain(String originHost, String domain) {
        List<String> domains = state.cdnDomains.get(originHost);
        if (domains == null) {
            domains = new ArrayList<>();
            state.cdnDomains.put(originHost, domains);
        }
        domains.add(domain);
        saveState();
    }

    /** A sub-account of the account, as ListUsers answers it. */
    public synchronized void addUser(String uin, String name) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("Uin", uin);
        user.put("Name", name);
        state.users.add(user);
        saveState();
    }

    /** The version the config endpoint offers as the latest; null offers the asking version. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** A resource package the package list answers, valid or expired by its expire_time. */
    public synchronized void addResourcePackage(Map<String, Object> resourcePackage) {
        state.resourcePackages.add(resourcePackage);
        saveState();
    }

    /** The bucket statistics last answered to the widget statistics call, null before one. */
    public Map<String, Object> lastBucketStat() {
        return lastBucketStat;
    }

    /** What the console reports of the account: identity verified, storage service opened. */
    public void setAccountState(boolean identityVerified, boolean serviceOpened) {
        web.setAccountState(identityVerified, serviceOpened);
    }

    // ---------------------------------------------------------------- settings and keys

    private void setProperty(String name, String value) {
        if (!previousProperties.containsKey(name)) {
            previousProperties.put(name, System.getProperty(name));
        }
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Writes every key pair known here to cos.stub.keys, the pairs the store's SDK accepts. */
    synchronized void publishKeys() {
        StringBuilder text = new StringBuilder();
        for (KeyPair pair : keys.values()) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(pair.secretId).append(':').append(pair.secretKey);
        }
        setProperty(CosXmlBaseService.KEYS_PROPERTY, text.toString());
    }

    /** Issues a temporary key pair that the server and the store accept until it expires. */
    KeyPair issueTemporaryKey(long durationSeconds) {
        long now = System.currentTimeMillis() / 1000;
        KeyPair pair = new KeyPair("tmp" + randomText(29), randomText(32), randomText(64), now + durationSeconds);
        keys.put(pair.secretId, pair);
        publishKeys();
        return pair;
    }

    /** The key pair of a secretId, null when unknown or expired. */
    KeyPair keyPair(String secretId) {
        KeyPair pair = secretId == null ? null : keys.get(secretId);
        if (pair != null && pair.expiredTime > 0 && pair.expiredTime < System.currentTimeMillis() / 1000) {
            return null;
        }
        return pair;
    }

    static String ownerUin() {
        return System.getProperty(LocalObjectStore.OWNER_PROPERTY, "100000000001");
    }

    static String appId() {
        return System.getProperty(APPID_PROPERTY, "1250000000");
    }

    String randomText(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- state

    private State readState() {
        if (stateFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
                State read = stateGson.fromJson(reader, State.class);
                if (read != null) {
                    return read;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return new State();
    }

    synchronized void saveState() {
        stateFile.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(stateFile.toPath(), StandardCharsets.UTF_8)) {
            stateGson.toJson(state, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            boolean loopback = host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]");
            if (loopback) {
                ObjectEndpoints.pathStyle(this, exchange, path);
            } else if (method.equals("POST") && path.equals("/") && isFormBody(exchange)) {
                cloudApi.handle(exchange, host);
            } else if (!web.handle(exchange, host, path, method)) {
                String bucket = ObjectEndpoints.bucketOfHost(this, host);
                if (bucket != null) {
                    ObjectEndpoints.virtualHost(this, exchange, bucket, path);
                } else {
                    send(exchange, 404, "text/plain", "no such endpoint: " + host + path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any unexpected failure is answered as a 500 whose plain-text body is the exception
            // text, unlike the real services, which answer errors in their own XML or JSON
            // formats.
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static boolean isFormBody(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
    }

    // ---------------------------------------------------------------- HTTP helpers

    static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Pairs of a query or form text, decoded, in order; a repeated name keeps its first value. */
    static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!pairs.containsKey(name)) {
                pairs.put(name, value);
            }
        }
        return pairs;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=utf-8");
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(body));
    }

    /** Sends {@code length} bytes of a file from {@code offset}. */
    static void sendFile(HttpExchange exchange, int status, File file, long offset, long length) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            headers.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length == 0 || file == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buffer = new byte[65536];
            long left = length;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    static void sendError(HttpExchange exchange, CosXmlServiceException e) throws IOException {
        String body = "<?xml version='1.0' encoding='utf-8' ?>\n<Error>\n<Code>" + e.getErrorCode() + "</Code>\n<Message>"
                + e.getErrorMessage() + "</Message>\n<RequestId>" + java.util.UUID.randomUUID() + "</RequestId>\n</Error>";
        send(exchange, e.getStatusCode(), "application/xml", body);
    }
}
