// Stand-in for the app's web back ends: console session and credentials, OAuth and mini-program sign-in, share links, remote config, active-user record, code package and plain pages (stubs/, see README).
package cos.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.exception.CosXmlServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class WebEndpoints {
    /** The initial vector the app's share cipher uses. */
    private static final String SHARE_IV = "cosbrowser-share";
    /** The server's region records: id, Chinese label, English label. */
    private static final String[][] DEFAULT_REGIONS = {
            {"ap-nanjing", "南京", "Nanjing (Sourtheast China)"}, {"ap-chengdu", "成都", "Chengdu (Southwest China)"},
            {"ap-beijing", "北京", "Beijing (North China)"}, {"ap-guangzhou", "广州", "Guangzhou (South China)"},
            {"ap-shanghai", "上海", "Shanghai (East China)"}, {"ap-chongqing", "重庆", "Chongqing (Southwest China)"},
            {"ap-beijing-fsi", "北京金融", "Beijing finance"}, {"ap-shanghai-fsi", "上海金融", "Shanghai finance"},
            {"ap-shanghai-fsi-3", "上海金融三区", "Shanghai finance 3"}, {"ap-shenzhen-fsi", "深圳金融", "Shenzhen finance"},
            {"ap-beijing-1", "北京一区", "Tianjin (North China)"}, {"ap-guangzhou-2", "广州二区", "ap-guangzhou-2 (South China)"}};

    private final LocalCloudServer server;
    private volatile boolean identityVerified = true;
    private volatile boolean serviceOpened = true;

    WebEndpoints(LocalCloudServer server) {
        this.server = server;
    }

    void setAccountState(boolean identityVerified, boolean serviceOpened) {
        this.identityVerified = identityVerified;
        this.serviceOpened = serviceOpened;
    }

    /** False when the path is none of these endpoints. */
    boolean handle(HttpExchange exchange, String host, String path, String method) throws IOException {
        Map<String, String> query = LocalCloudServer.parsePairs(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/cosbrowser/client/keepSkep": {
                JsonObject body = json(exchange);
                String skey = body.has("cookie") ? cookie(Collections.singletonList(body.get("cookie").getAsString()), "skey") : null;
                server.sendJson(exchange, skey != null && server.consoleSessions.containsKey(skey) ? result(0, "ok", null) : refused());
                return true;
            }
            case "/login/ajax/": {
                JsonObject body = json(exchange);
                String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
                // Any non-empty token passes once the action is verifyLoginToken: the token itself
                // is never checked before a new console session is made.
                if (!"verifyLoginToken".equals(query.get("action")) || token.isEmpty()) {
                    server.sendJson(exchange, result(-1, "invalid token", null));
                    return true;
                }
                String[] session = server.newConsoleSession().split("; ");
                exchange.getResponseHeaders().add("Set-Cookie", session[0] + "; Path=/");
                exchange.getResponseHeaders().add("Set-Cookie", session[1] + "; Path=/");
                server.sendJson(exchange, result(0, "ok", null));
                return true;
            }
            case "/cosbrowser/api/oauth/handshake": {
                LocalCloudServer.OAuthClient client = new LocalCloudServer.OAuthClient();
                client.clientCode = server.randomText(16);
                String clientId = server.randomText(16);
                server.oauthClients.put(clientId, client);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("clientId", clientId);
                data.put("clientCode", client.clientCode);
                server.sendJson(exchange, result(0, "ok", data));
                return true;
            }
            case "/cosbrowser/api/oauth/check": {
                Map<String, String> form = form(exchange);
                LocalCloudServer.OAuthClient client = server.oauthClients.get(String.valueOf(form.get("clientId")));
                if (client == null || !client.clientCode.equals(form.get("clientCode"))) {
                    server.sendJson(exchange, result(-1, "unauthorized client", null));
                    return true;
                }
                // A fresh token and open id are made on every check, with no user sign-in step. A
                // repeat check replaces the earlier token, so only the newest one works for
                // credential.
                client.clientToken = server.randomText(32);
                client.userOpenId = server.randomText(16);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("clientToken", client.clientToken);
                data.put("userOpenId", client.userOpenId);
                server.sendJson(exchange, result(0, "ok", data));
                return true;
            }
            case "/cosbrowser/api/oauth/credential": {
                Map<String, String> form = form(exchange);
                LocalCloudServer.OAuthClient client = server.oauthClients.get(String.valueOf(form.get("clientId")));
                if (client == null || client.clientToken == null || !client.clientToken.equals(form.get("clientToken"))
                        || !client.userOpenId.equals(form.get("userOpenId"))) {
                    server.sendJson(exchange, result(-2, "invalid client token", null));
                    return true;
                }
                // Keys come from the local server with a fixed 1800-second life, whatever the
                // client sends.
                LocalCloudServer.KeyPair pair = server.issueTemporaryKey(1800);
                Map<String, Object> credentials = new LinkedHashMap<>();
                credentials.put("token", pair.token);
                credentials.put("tmpSecretId", pair.secretId);
                credentials.put("tmpSecretKey", pair.secretKey);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("expiredTime", pair.expiredTime);
                data.put("credentials", credentials);
                server.sendJson(exchange, result(0, "ok", data));
                return true;
            }
            case "/open/authorize": {
                String redirect = query.get("redirect_url");
                if (redirect == null) {
                    LocalCloudServer.send(exchange, 400, "text/plain", "redirect_url is missing");
                    return true;
                }
                // Redirects at once to redirect_url exactly as given: no sign-in page is shown and
                // nothing is added to the URL.
                exchange.getResponseHeaders().set("Location", redirect);
                exchange.sendResponseHeaders(302, -1);
                return true;
            }
            case "/cosbrowser/oauth.html":
                LocalCloudServer.send(exchange, 200, "text/html",
                        "<!DOCTYPE html><html><body><script>if (window.CosOAuth) { CosOAuth.authorizationSuccess(); }</script></body></html>");
                return true;
            case "/auth/cos_sts": {
                String skey = session(exchange, query);
                if (skey == null) {
                    server.sendJson(exchange, refused());
                    return true;
                }
                LocalCloudServer.KeyPair pair = server.issueTemporaryKey(1800);
                Map<String, Object> credentials = new LinkedHashMap<>();
                credentials.put("sessionToken", pair.token);
                credentials.put("tmpSecretId", pair.secretId);
                credentials.put("tmpSecretKey", pair.secretKey);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("startTime", System.currentTimeMillis() / 1000);
                data.put("expiredTime", pair.expiredTime);
                data.put("credentials", credentials);
                server.sendJson(exchange, result(0, "ok", data));
                return true;
            }
            case "/api.php": {
                // Only the GetUserStatus action is answered, and only for a known skey whose
                // mc_gtk matches. Anything else gets the invalid-session reply.
                if (session(exchange, query) == null || !"GetUserStatus".equals(query.get("Action"))) {
                    server.sendJson(exchange, refused());
                    return true;
                }
                Map<String, Object> status = result(0, "ok", null);
                // The answers come only from the two flags that setAccountState sets, so isNew is
                // 1 just while the service is not opened.
                status.put("isNew", serviceOpened ? 0 : 1);
                status.put("fields", Collections.singletonMap("userDetail", Collections.singletonMap("isAuthenticate", identityVerified ? 1 : 0)));
                server.sendJson(exchange, status);
                return true;
            }
            case "/cosbrowser/api/subscribe-cos":
                if (session(exchange, query) == null) {
                    server.sendJson(exchange, refused());
                    return true;
                }
                serviceOpened = true;
                server.sendJson(exchange, result(0, "ok", null));
                return true;
            case "/tag/getResourceByTagKey": {
                if (session(exchange, query) == null) {
                    server.sendJson(exchange, refused());
                    return true;
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                try {
                    for (LocalObjectStore.BucketRecord record : server.store.listBuckets()) {
                        synchronized (server) {
                            Map<String, String> tags = server.state.bucketTags.get(record.name);
                            // A bucket matches when its saved tags hold the key at all, whatever
                            // the value; tag values are never compared.
                            if (tags != null && tags.containsKey(query.get("tagKey"))) {
                                Map<String, Object> row = new LinkedHashMap<>();
                                row.put("resourceId", record.name);
                                row.put("resourceRegion", record.region);
                                rows.add(row);
                            }
                        }
                    }
                } catch (CosXmlServiceException e) {
                    server.sendJson(exchange, result(-1, e.getErrorMessage(), null));
                    return true;
                }
                server.sendJson(exchange, result(0, "ok", Collections.singletonMap("rows", rows)));
                return true;
            }
            case "/api/share/save":
                saveShare(exchange);
                return true;
            case "/api/share/check":
            case "/api/share/query":
                openShare(exchange, path.endsWith("query"), query);
                return true;
            case "/cosbrowser/api/config":
                server.sendJson(exchange, config(query.get("version")));
                return true;
            case "/client/recordActiveUser":
                // The body is read and dropped; nothing is recorded.
                LocalCloudServer.readBody(exchange);
                server.sendJson(exchange, result(0, "ok", null));
                return true;
            case "/mobile/resource/scf/cosbrowser-unzip-object.zip":
                sendBytes(exchange, "application/zip", codePackage());
                return true;
            default:
                // Only hosts ending in .example are served here, from files under
                // .cloud/www/host/path in the store root; for any other unmatched path, handle
                // returns false.
                if (!host.endsWith(".example")) {
                    return false;
                }
                File page = new File(server.store.root(), ".cloud/www/" + host + path);
                if (page.isFile()) {
                    LocalCloudServer.sendFile(exchange, 200, page, 0, page.length());
                } else if (path.matches(".*/[^/]*\\.(?!html?$)\\w+")) {
                    LocalCloudServer.send(exchange, 404, "text/plain", "no such file: " + host + path);
                } else {
                    LocalCloudServer.send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title></title></head><body></body></html>");
                }
                return true;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> result(Object code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static Map<String, Object> refused() {
        return result(-1, "invalid session", null);
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        String text = new String(LocalCloudServer.readBody(exchange), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return LocalCloudServer.parsePairs(new String(LocalCloudServer.readBody(exchange), StandardCharsets.UTF_8));
    }

    /** The value of a cookie in "a=1; b=2" texts; the last one wins. */
    private static String cookie(List<String> headers, String name) {
        String value = null;
        for (String header : headers == null ? Collections.<String>emptyList() : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    value = part.substring(eq + 1).trim();
                }
            }
        }
        return value;
    }

    /** The console session's skey when the request carries a known one with its matching mc_gtk, else null. */
    private String session(HttpExchange exchange, Map<String, String> query) {
        Set<String> candidates = new LinkedHashSet<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? Collections.<String>emptyList() : headers) {
            String skey = cookie(Collections.singletonList(header), "skey");
            if (skey != null) {
                candidates.add(skey);
            }
        }
        for (String skey : candidates) {
            if (server.consoleSessions.containsKey(skey) && String.valueOf(time33(skey)).equals(query.get("mc_gtk"))) {
                return skey;
            }
        }
        return null;
    }

    private static int time33(String text) {
        int hash = 5381;
        for (char c : text.toCharArray()) {
            hash += (hash << 5) + c;
        }
        return hash & 0x7fffffff;
    }

    private static void sendBytes(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.getResponseBody().close();
    }

    /** The archive-extracting function's code package: one handler file. */
    private static byte[] codePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.py"));
            // The one handler returns its event unchanged and extracts nothing.
            zip.write("def main_handler(event, context):\n    return event\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- remote config

    private Map<String, Object> config(String version) {
        Map<String, Object> latest = new LinkedHashMap<>();
        // Offers the server's latestVersion when one is set, else echoes the caller's own version
        // back; force is always false.
        latest.put("dstVersion", server.latestVersion != null ? server.latestVersion : version);
        latest.put("force", false);
        latest.put("style", "default");
        latest.put("srcVersions", Collections.singletonList("all"));
        latest.put("srcChannels", Collections.singletonList("all"));
        latest.put("totalCount", 10);
        latest.put("interval", 86400);
        latest.put("preview", false);
        latest.put("changeLog", "");
        latest.put("changeLogEn", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("latest", latest);
        data.put("regions", regions());
        data.put("sensitive_info", Collections.singletonMap("doc_preview_price", 0));
        return result(0, "ok", data);
    }

    /** The regions set in the server's records, else the default ones and every region a bucket is in. */
    private List<Map<String, Object>> regions() {
        synchronized (server) {
            if (server.state.regions != null) {
                return server.state.regions;
            }
        }
        Map<String, String[]> records = new LinkedHashMap<>();
        for (String[] record : DEFAULT_REGIONS) {
            records.put(record[0], record);
        }
        try {
            for (LocalObjectStore.BucketRecord record : server.store.listBuckets()) {
                // A bucket region missing from the table uses its id for every field: a bucket in
                // ap-example gives label_zh and label_en "ap-example". A listing failure is only
                // printed, and the table alone is used.
                records.putIfAbsent(record.region, new String[]{record.region, record.region, record.region});
            }
        } catch (CosXmlServiceException e) {
            e.printStackTrace();
        }
        List<Map<String, Object>> regions = new ArrayList<>();
        for (String[] record : records.values()) {
            Map<String, Object> region = new LinkedHashMap<>();
            region.put("region", record[0]);
            region.put("region_v4", record[0]);
            region.put("label_zh", record[1]);
            region.put("label_en", record[2]);
            region.put("location_zh", record[1]);
            regions.add(region);
        }
        return regions;
    }

    // ---------------------------------------------------------------- share links

    /** Body {"shareInfo": "sid=..&expire=..&token=..&Bucket=..", "extract": code}: keeps the share for a key pair the server issued. */
    private void saveShare(HttpExchange exchange) throws IOException {
        JsonObject body = json(exchange);
        String shareInfo = body.has("shareInfo") ? body.get("shareInfo").getAsString() : "";
        Map<String, String> info = new LinkedHashMap<>();
        for (String pair : shareInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                info.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        LocalCloudServer.KeyPair pair = server.keyPair(info.get("sid"));
        // A share is kept only when sid names a key pair the server issued and its token matches.
        // The pair's expiredTime is not checked here.
        if (pair == null || pair.token == null || !pair.token.equals(info.get("token"))) {
            server.sendJson(exchange, result("InvalidParams", "the share's credentials are not valid", null));
            return;
        }
        Map<String, String> share = new LinkedHashMap<>();
        share.put("shareInfo", shareInfo);
        share.put("accessCode", server.randomText(16));
        share.put("extract", body.has("extract") && !body.get("extract").isJsonNull() ? body.get("extract").getAsString() : "");
        // Stored as given: openShare reads a missing or non-numeric expire as 0, so such a share
        // always counts as expired.
        share.put("expire", info.get("expire"));
        String shareId = server.randomText(12);
        synchronized (server) {
            server.state.shares.put(shareId, share);
            server.saveState();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shareId", shareId);
        data.put("accessCode", share.get("accessCode"));
        server.sendJson(exchange, result("0", "ok", data));
    }

    /** check: GET ?id=; query: body {"id", "extract"}, answering the access code and the share's details sealed with it. */
    private void openShare(HttpExchange exchange, boolean query, Map<String, String> params) throws IOException {
        JsonObject body = query ? json(exchange) : new JsonObject();
        String id = query ? (body.has("id") ? body.get("id").getAsString() : null) : params.get("id");
        Map<String, String> share;
        synchronized (server) {
            share = id == null ? null : server.state.shares.get(id);
        }
        if (share == null) {
            server.sendJson(exchange, result("NoSuchSid", "the share does not exist", null));
            return;
        }
        long expire;
        try {
            expire = Long.parseLong(share.get("expire"));
        } catch (NumberFormatException e) {
            expire = 0;
        }
        if (expire < System.currentTimeMillis() / 1000) {
            server.sendJson(exchange, result("ExpiredUrl", "the share has expired", null));
            return;
        }
        if (!query) {
            server.sendJson(exchange, result("0", "ok", null));
            return;
        }
        String extract = body.has("extract") && !body.get("extract").isJsonNull() ? body.get("extract").getAsString() : "";
        // An empty saved extract code lets any code through; otherwise the code must match
        // exactly.
        if (!share.get("extract").isEmpty() && !share.get("extract").equals(extract)) {
            server.sendJson(exchange, result("ErrorExtractCode", "the extract code is wrong", null));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessCode", share.get("accessCode"));
        try {
            data.put("token", seal(share.get("shareInfo"), share.get("accessCode")));
        } catch (Exception e) {
            server.sendJson(exchange, result("SthWrong", String.valueOf(e), null));
            return;
        }
        server.sendJson(exchange, result("0", "ok", data));
    }

    /** AES/CBC/PKCS5 with the access code as key, Base64 without wrapping, as the app opens it. */
    static String seal(String text, String accessCode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(accessCode.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(SHARE_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
