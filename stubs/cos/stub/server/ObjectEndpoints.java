// Stand-in for the object-storage service's object URLs (virtual-host and presigned path-style GET/HEAD) over the stand-in store (stubs/, see README).
package cos.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.exception.CosXmlServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ObjectEndpoints {
    private static final Pattern BUCKET_HOST = Pattern.compile("^([a-z0-9][a-z0-9-]*)\\.(cos|cos-website|file)\\..+$");

    private ObjectEndpoints() {
    }

    /** Bucket named by a bucket host ("<bucket>.cos.<region>...", website, acceleration and file hosts), or null. */
    static String bucketOfHost(LocalCloudServer server, String host) {
        Matcher matcher = BUCKET_HOST.matcher(host);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        try {
            for (LocalObjectStore.BucketRecord record : server.store.listBuckets()) {
                if (record.domains.contains(host)) {
                    return record.name;
                }
            }
        } catch (CosXmlServiceException e) {
            return null;
        }
        synchronized (server) {
            for (Map.Entry<String, List<String>> entry : server.state.cdnDomains.entrySet()) {
                if (entry.getValue().contains(host)) {
                    return bucketOfHost(server, entry.getKey());
                }
            }
        }
        return null;
    }

    /** {@code /<bucket>/<key>} on the loopback address, as presigned links name objects. */
    static void pathStyle(LocalCloudServer server, HttpExchange exchange, String rawPath) throws IOException {
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        int slash = path.indexOf('/');
        if (slash <= 0) {
            LocalCloudServer.sendError(exchange, LocalObjectStore.error(404, "NoSuchKey", "The specified key does not exist."));
            return;
        }
        serve(server, exchange, decodePath(path.substring(0, slash)), decodePath(path.substring(slash + 1)));
    }

    static void virtualHost(LocalCloudServer server, HttpExchange exchange, String bucket, String rawPath) throws IOException {
        serve(server, exchange, bucket, decodePath(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath));
    }

    private static void serve(LocalCloudServer server, HttpExchange exchange, String bucket, String key) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        try {
            // Only reads are served on object URLs here: any other method gets 405, whereas the
            // real object-storage service also accepts uploads and deletes on these URLs.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                throw LocalObjectStore.error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
            Map<String, String> query = LocalCloudServer.parsePairs(exchange.getRequestURI().getRawQuery());
            LocalObjectStore.BucketRecord bucketRecord = server.store.bucket(bucket);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (query.containsKey("q-signature")) {
                checkSignature(server, method, key, query, query, query.get("x-cos-security-token"));
            } else if (authorization != null) {
                checkSignature(server, method, key, LocalCloudServer.parsePairs(authorization), query,
                        exchange.getRequestHeaders().getFirst("x-cos-security-token"));
            } else if (!publicRead(server.store, bucketRecord, bucket, key)) {
                throw LocalObjectStore.error(403, "AccessDenied", "Access Denied.");
            }
            String versionId = query.get("versionId");
            LocalObjectStore.ObjectRecord record = server.store.head(bucket, key, versionId == null || versionId.isEmpty() ? null : versionId);
            File data = server.store.dataOf(bucket, record);
            long size = data == null ? 0 : record.size;
            long start = 0;
            long end = size - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                try {
                    start = bounds[0].isEmpty() ? Math.max(0, size - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
                    end = bounds[0].isEmpty() || bounds[1].isEmpty() ? size - 1 : Math.min(Long.parseLong(bounds[1]), size - 1);
                } catch (NumberFormatException e) {
                    start = 0;
                    end = size - 1;
                }
                if (start >= size) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    throw LocalObjectStore.error(416, "InvalidRange", "The requested range is not satisfiable.");
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            for (Map.Entry<String, List<String>> header : record.responseHeaders().entrySet()) {
                if (!header.getKey().equalsIgnoreCase("Content-Length")) {
                    exchange.getResponseHeaders().put(header.getKey(), header.getValue());
                }
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            LocalCloudServer.sendFile(exchange, status, data, start, Math.max(0, end - start + 1));
        } catch (CosXmlServiceException e) {
            LocalCloudServer.sendError(exchange, e);
        }
    }

    /** Anonymous read: the object's ACL, or its bucket's when the object follows it, lets all users read. */
    private static boolean publicRead(LocalObjectStore store, LocalObjectStore.BucketRecord bucketRecord, String bucket, String key) {
        LocalObjectStore.ObjectRecord record;
        try {
            record = store.head(bucket, key, null);
        } catch (CosXmlServiceException e) {
            return isPublic(bucketRecord.acl, bucketRecord.grants);
        }
        if ("default".equals(record.acl) && record.grants.isEmpty()) {
            return isPublic(bucketRecord.acl, bucketRecord.grants);
        }
        return isPublic(record.acl, record.grants);
    }

    private static boolean isPublic(String acl, List<LocalObjectStore.Grant> grants) {
        if ("public-read".equals(acl) || "public-read-write".equals(acl)) {
            return true;
        }
        for (LocalObjectStore.Grant grant : grants) {
            if (LocalObjectStore.ALL_USERS.equals(grant.uri) && ("READ".equals(grant.permission) || "FULL_CONTROL".equals(grant.permission))) {
                return true;
            }
        }
        return false;
    }

    /** Checks a q-sign signature (query or Authorization header) against the key pairs the server knows. */
    private static void checkSignature(LocalCloudServer server, String method, String key, Map<String, String> auth,
                                       Map<String, String> query, String token) throws CosXmlServiceException {
        LocalCloudServer.KeyPair pair = server.keyPair(auth.get("q-ak"));
        if (pair == null) {
            throw LocalObjectStore.error(403, "InvalidAccessKeyId", "The access key Id format you provided is invalid.");
        }
        String keyTime = auth.get("q-key-time");
        String[] times = keyTime == null ? new String[0] : keyTime.split(";");
        long start;
        long end;
        try {
            start = Long.parseLong(times[0]);
            end = Long.parseLong(times[1]);
        } catch (RuntimeException e) {
            throw LocalObjectStore.error(403, "AccessDenied", "The q-key-time is invalid.");
        }
        if (end < System.currentTimeMillis() / 1000) {
            throw LocalObjectStore.error(403, "AccessDenied", "Request has expired.");
        }
        if (pair.token != null && !pair.token.equals(token)) {
            throw LocalObjectStore.error(403, "InvalidAccessKeyId", "The security token does not match the access key.");
        }
        String list = auth.get("q-url-param-list");
        Set<String> names = new HashSet<>(Arrays.asList(list == null ? new String[0] : list.split(";")));
        Map<String, String> signed = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!entry.getKey().startsWith("q-") && names.contains(encode(entry.getKey()).toLowerCase(Locale.ROOT))) {
                signed.put(entry.getKey(), entry.getValue());
            }
        }
        // The expected signature is built from the method, path and signed query names only, so
        // headers named in q-header-list and the q-sign-time window are not checked here, unlike
        // the real service, whose signature covers the listed headers.
        String signature = auth.get("q-signature");
        String[] methods = method.equals("HEAD") ? new String[]{"HEAD", "GET"} : new String[]{method};
        for (String candidate : methods) {
            Map<String, String> expected = LocalCloudServer.parsePairs(
                    CosXmlBaseService.authorization(pair.secretId, pair.secretKey, start, end, candidate, "/" + key, signed));
            if (expected.get("q-signature").equals(signature)) {
                return;
            }
        }
        throw LocalObjectStore.error(403, "SignatureDoesNotMatch", "The Signature you specified is invalid.");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes %XX escapes only ('+' stays a plus in a path). */
    static String decodePath(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16);
                int lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
