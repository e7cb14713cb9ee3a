// Stand-in for the cloud API actions the app sends (form POST, HmacSHA1 request signature): answered from the stand-in store and the server's records (stubs/, see README).
package cos.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.cos.xml.LocalObjectStore;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.tag.ListBucket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CloudApiActions {
    /** The bucket holding the archive-extracting function's code package, which the app heads before reusing the function. */
    static final String CODE_PACKAGE_BUCKET = "cosbrowser-appid";

    private final LocalCloudServer server;

    CloudApiActions(LocalCloudServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange, String host) throws IOException {
        Map<String, String> params = LocalCloudServer.parsePairs(new String(LocalCloudServer.readBody(exchange), StandardCharsets.UTF_8));
        Map<String, Object> response = new LinkedHashMap<>();
        String[] refusal = authenticate(exchange.getRequestMethod(), host, exchange.getRequestURI().getRawPath(), params);
        if (refusal != null) {
            error(response, refusal[0], refusal[1]);
        } else {
            try {
                act(params.get("Action"), params, response);
            } catch (CosXmlServiceException e) {
                error(response, e.getErrorCode(), e.getErrorMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                error(response, "InternalError", String.valueOf(e));
            }
        }
        response.put("RequestId", UUID.randomUUID().toString());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Response", response);
        server.sendJson(exchange, body);
    }

    /** Null when the request is signed by a known key pair, else {code, message} of the refusal. */
    String[] authenticate(String method, String host, String path, Map<String, String> params) {
        LocalCloudServer.KeyPair pair = server.keyPair(params.get("SecretId"));
        if (pair == null) {
            return new String[]{"AuthFailure.SecretIdNotFound", "The SecretId is not found, please ensure that your SecretId is correct."};
        }
        if (pair.token != null && !pair.token.equals(params.get("Token"))) {
            return new String[]{"AuthFailure.TokenFailure", "The token is invalid or does not belong to the SecretId."};
        }
        List<String> names = new ArrayList<>(params.keySet());
        names.remove("Signature");
        Collections.sort(names);
        // The string to sign is always hashed with HmacSHA1 whatever SignatureMethod says, whereas
        // the real API signature uses HmacSHA256 when that parameter asks for it.
        StringBuilder source = new StringBuilder(method.toUpperCase(Locale.ROOT)).append(host).append(path).append('?');
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                source.append('&');
            }
            source.append(names.get(i)).append('=').append(params.get(names.get(i)));
        }
        // Timestamp and Nonce count only as signed parameters here and are not checked further,
        // unlike the real API, which refuses a timestamp too far from its clock.
        String signature = params.get("Signature");
        if (signature == null || !signature.trim().equals(sign(pair.secretKey, source.toString()))) {
            return new String[]{"AuthFailure.SignatureFailure", "The provided credentials could not be validated. Please check your signature is correct."};
        }
        return null;
    }

    static String sign(String secretKey, String source) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(Map<String, Object> response, String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("Code", code);
        error.put("Message", message);
        response.put("Error", error);
    }

    private void act(String action, Map<String, String> params, Map<String, Object> response) throws CosXmlServiceException {
        String name = action == null ? "" : action;
        switch (name) {
            case "GetUserAppId":
                response.put("AppId", LocalCloudServer.appId());
                response.put("Uin", LocalCloudServer.ownerUin());
                response.put("OwnerUin", LocalCloudServer.ownerUin());
                break;
            case "ListBuckets": {
                List<Map<String, Object>> buckets = new ArrayList<>();
                for (LocalObjectStore.BucketRecord record : server.store.listBuckets()) {
                    Map<String, Object> bucket = new LinkedHashMap<>();
                    bucket.put("Name", record.name);
                    bucket.put("Location", record.region);
                    bucket.put("CreationDate", LocalObjectStore.isoDate(record.created));
                    bucket.put("Type", record.maz ? "cos-maz" : "cos");
                    buckets.add(bucket);
                }
                response.put("Buckets", buckets);
                break;
            }
            case "ListAccessPaths":
                synchronized (server) {
                    response.put("TotalCount", server.state.accessPaths.size());
                    response.put("AccessPaths", new ArrayList<>(server.state.accessPaths));
                }
                break;
            case "AddAccessPath":
            case "DeleteAccessPath":
                synchronized (server) {
                    Map<String, String> path = new LinkedHashMap<>();
                    path.put("AccessPath", params.get("AccessPath"));
                    path.put("CosRegion", params.get("CosRegion"));
                    server.state.accessPaths.remove(path);
                    if (name.equals("AddAccessPath")) {
                        server.state.accessPaths.add(path);
                    }
                    server.saveState();
                }
                break;
            case "DescribeDomains": {
                List<Map<String, Object>> domains = new ArrayList<>();
                synchronized (server) {
                    // Only the first filter's values are read and its name is not checked, and
                    // each domain is reported online with the queried origin as its only origin,
                    // whereas the real CDN API applies every filter and reports each domain's own
                    // status and origins.
                    for (int i = 0; params.containsKey("Filters.0.Value." + i); i++) {
                        String origin = params.get("Filters.0.Value." + i);
                        List<String> names = server.state.cdnDomains.get(origin);
                        for (String domainName : names == null ? new ArrayList<String>() : names) {
                            Map<String, Object> domain = new LinkedHashMap<>();
                            domain.put("Domain", domainName);
                            domain.put("Status", "online");
                            domain.put("Origin", Collections.singletonMap("Origins", Collections.singletonList(origin)));
                            domains.add(domain);
                        }
                    }
                }
                response.put("Domains", domains);
                response.put("TotalNumber", domains.size());
                break;
            }
            case "DescribeResourcesByTags": {
                String tagKey = params.get("TagFilters.0.TagKey");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (LocalObjectStore.BucketRecord record : server.store.listBuckets()) {
                    Map<String, String> tags;
                    synchronized (server) {
                        tags = server.state.bucketTags.get(record.name);
                    }
                    if (tags != null && tags.containsKey(tagKey)) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("ResourceId", record.name);
                        row.put("ResourceRegion", record.region);
                        row.put("ServiceType", "cos");
                        row.put("ResourcePrefix", "bucket");
                        rows.add(row);
                    }
                }
                response.put("Rows", rows);
                response.put("TotalCount", rows.size());
                // Offset is always 0 and every matching bucket comes back, with Limit only echoed,
                // whereas the real API pages the rows by Offset and Limit.
                response.put("Offset", 0);
                response.put("Limit", parseInt(params.get("Limit"), 15));
                break;
            }
            case "GetFederationToken": {
                long duration = parseInt(params.get("DurationSeconds"), 1800);
                LocalCloudServer.KeyPair pair = server.issueTemporaryKey(duration);
                response.put("Credentials", credentials(pair, "Token"));
                response.put("ExpiredTime", pair.expiredTime);
                response.put("Expiration", LocalObjectStore.isoDate(pair.expiredTime * 1000));
                break;
            }
            case "ListUsers":
                synchronized (server) {
                    response.put("Data", new ArrayList<>(server.state.users));
                }
                break;
            case "GetFunction":
            case "CreateFunction":
            case "UpdateFunctionCode":
            case "ListFunctions":
            case "Invoke":
                function(name, params, response);
                break;
            case "IAPI":
                internal(params, response);
                break;
            default:
                error(response, "InvalidAction", "The action " + action + " is not supported.");
        }
    }

    static Map<String, Object> credentials(LocalCloudServer.KeyPair pair, String tokenName) {
        Map<String, Object> credentials = new LinkedHashMap<>();
        credentials.put(tokenName, pair.token);
        credentials.put("TmpSecretId", pair.secretId);
        credentials.put("TmpSecretKey", pair.secretKey);
        return credentials;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- functions

    /**
     * The one function the app deploys extracts archive objects; invoking a function runs that extraction on the
     * event's records. A function counts as deployed while its code package bucket is in the store (the app heads
     * the package there before reusing it); otherwise the app deploys it again.
     */
    private void function(String action, Map<String, String> params, Map<String, Object> response) throws CosXmlServiceException {
        String id = params.get("Region") + "/" + params.get("FunctionName");
        Map<String, String> function;
        synchronized (server) {
            function = server.state.functions.get(id);
        }
        boolean deployed = function != null && server.store.bucketExists(CODE_PACKAGE_BUCKET);
        switch (action) {
            case "GetFunction":
                if (!deployed) {
                    error(response, "ResourceNotFound.Function", "The function " + params.get("FunctionName") + " does not exist.");
                } else {
                    response.put("FunctionName", params.get("FunctionName"));
                    response.put("ModTime", function.get("ModTime"));
                    response.put("Runtime", function.get("Runtime"));
                }
                break;
            case "CreateFunction":
            case "UpdateFunctionCode":
                synchronized (server) {
                    if (function == null) {
                        function = new LinkedHashMap<>();
                        function.put("FunctionId", "lam-" + server.randomText(8).toLowerCase(Locale.ROOT));
                        function.put("FunctionName", params.get("FunctionName"));
                        function.put("Namespace", "default");
                        function.put("AddTime", functionTime());
                    }
                    if (params.containsKey("Runtime")) {
                        function.put("Runtime", params.get("Runtime"));
                    }
                    if (params.containsKey("Handler")) {
                        function.put("Handler", params.get("Handler"));
                    }
                    function.put("ModTime", functionTime());
                    server.state.functions.put(id, function);
                    server.saveState();
                }
                break;
            case "ListFunctions": {
                List<Map<String, String>> functions = new ArrayList<>();
                String search = params.get("SearchKey");
                synchronized (server) {
                    for (Map.Entry<String, Map<String, String>> entry : server.state.functions.entrySet()) {
                        String name = entry.getValue().get("FunctionName");
                        if (entry.getKey().startsWith(params.get("Region") + "/") && (search == null || name.contains(search))) {
                            functions.add(entry.getValue());
                        }
                    }
                }
                response.put("Functions", functions);
                response.put("TotalCount", functions.size());
                break;
            }
            default:
                if (function == null) {
                    error(response, "ResourceNotFound.Function", "The function " + params.get("FunctionName") + " does not exist.");
                    break;
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("RetMsg", extract(params.get("ClientContext")));
                result.put("InvokeResult", 0);
                result.put("ErrMsg", "");
                response.put("Result", result);
                break;
        }
    }

    private static String functionTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /** Extracts each record's archive object under its target prefix; the reply as the app reads it. */
    private String extract(String clientContext) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String lastTarget = "";
        try {
            JsonObject event = JsonParser.parseString(clientContext == null ? "{}" : clientContext).getAsJsonObject();
            String bucket = event.get("Bucket").getAsString();
            JsonArray records = event.getAsJsonArray("Records");
            for (JsonElement element : records) {
                JsonObject record = element.getAsJsonObject();
                String key = record.get("Key").getAsString();
                String version = record.has("VersionId") ? record.get("VersionId").getAsString() : "";
                lastTarget = record.has("TargetPrefix") ? record.get("TargetPrefix").getAsString() : "";
                LocalObjectStore.ObjectRecord object = server.store.head(bucket, key, version.isEmpty() ? null : version);
                File data = server.store.dataOf(bucket, object);
                new ZipFile(data).close(); // a file that is no archive fails here, as the function fails on it
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(data))) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        String target = lastTarget + entry.getName();
                        if (entry.isDirectory()) {
                            server.store.put(bucket, target, null, new HashMap<>());
                            continue;
                        }
                        File staged = server.store.newStagingFile();
                        try (OutputStream out = new FileOutputStream(staged)) {
                            copy(zip, out);
                        }
                        server.store.put(bucket, target, staged, new HashMap<>());
                    }
                }
            }
            reply.put("code", 200);
            reply.put("message", "Extract and upload success");
            reply.put("data", Collections.singletonMap("targetPrefix", lastTarget));
        } catch (CosXmlServiceException e) {
            reply.put("code", e.getStatusCode());
            reply.put("message", e.getErrorMessage());
        } catch (IOException | RuntimeException e) {
            reply.put("code", 500);
            reply.put("message", "Extract failed: " + e.getMessage());
        }
        return server.gson.toJson(reply);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    // ---------------------------------------------------------------- the app's own service (IAPI with OP)

    /** Object count and bytes by storage class (std_storage, arc_storage, ...) of a bucket in the store. */
    private Map<String, Object> bucketStat(String bucket) {
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("bucket", bucket);
        long count = 0;
        long standard = 0;
        long archive = 0;
        long other = 0;
        try {
            String marker = null;
            ListBucket listing;
            do {
                listing = server.store.list(bucket, "", "", marker, 1000, false);
                for (ListBucket.Contents item : listing.contentsList) {
                    count++;
                    if ("STANDARD".equals(item.storageClass)) {
                        standard += item.size;
                    } else if (String.valueOf(item.storageClass).contains("ARCHIVE")) {
                        archive += item.size;
                    } else {
                        other += item.size;
                    }
                }
                marker = listing.nextMarker;
            } while (listing.isTruncated);
        } catch (CosXmlServiceException e) {
            stat.put("error", e.getErrorCode());
        }
        stat.put("object_count", count);
        stat.put("std_storage", standard);
        stat.put("arc_storage", archive);
        stat.put("other_storage", other);
        return stat;
    }

    private void internal(Map<String, String> params, Map<String, Object> response) {
        String op = params.get("OP") == null ? "" : params.get("OP");
        Object data;
        switch (op) {
            case "getBackupConfig":
                synchronized (server) {
                    data = server.state.backupConfig == null ? new HashMap<>() : Collections.singletonMap("data", server.state.backupConfig);
                }
                break;
            case "setBackupConfig": {
                JsonObject config = JsonParser.parseString(params.get("Params")).getAsJsonObject();
                Map<String, String> backup = new LinkedHashMap<>();
                for (String name : new String[]{"region", "bucket", "prefix"}) {
                    if (config.has(name)) {
                        backup.put(name, config.get(name).getAsString());
                    }
                }
                synchronized (server) {
                    server.state.backupConfig = backup;
                    server.saveState();
                }
                data = new HashMap<>();
                break;
            }
            case "CLSUploadConfig": {
                LocalCloudServer.KeyPair pair = server.issueTemporaryKey(1800);
                Map<String, Object> auth = new LinkedHashMap<>();
                auth.put("Credentials", credentials(pair, "Token"));
                auth.put("ExpiredTime", pair.expiredTime);
                data = Collections.singletonMap("auth", Collections.singletonMap("Response", auth));
                break;
            }
            case "packageList": {
                List<Map<String, Object>> enabled = new ArrayList<>();
                List<Map<String, Object>> expired = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("GMT-8:00"));
                synchronized (server) {
                    for (Map<String, Object> item : server.state.resourcePackages) {
                        Date expire = format.parse(String.valueOf(item.get("expire_time")), new ParsePosition(0));
                        (expire != null && expire.after(new Date()) ? enabled : expired).add(item);
                    }
                }
                Map<String, Object> packages = new LinkedHashMap<>();
                packages.put("total", enabled.size() + expired.size());
                packages.put("enablePackageList", enabled);
                packages.put("expirePackageList", expired);
                data = packages;
                break;
            }
            case "bucketStatForWidget": {
                JsonObject query = JsonParser.parseString(LocalCloudServer.decode(params.get("Params"))).getAsJsonObject();
                JsonObject auth = query.getAsJsonObject("Auth");
                if (auth == null || server.keyPair(auth.get("ak").getAsString()) == null) {
                    response.put("ResCode", -1);
                    response.put("ResMessage", "invalid Auth");
                    return;
                }
                Map<String, Object> stat = bucketStat(query.get("Dimensions.0.bucket").getAsString());
                server.lastBucketStat = stat;
                data = stat;
                break;
            }
            case "dashboardForWidget":
                data = new HashMap<>();
                break;
            default:
                response.put("ResCode", -1);
                response.put("ResMessage", "unknown OP " + op);
                return;
        }
        response.put("ResCode", 0);
        response.put("ResMessage", "ok");
        response.put("Data", server.gson.toJson(data));
    }
}
