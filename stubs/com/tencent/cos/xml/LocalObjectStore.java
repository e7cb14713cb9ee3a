// Stand-in for the object-storage service itself: a folder per bucket, files as objects, JSON side files (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.cos.xml.model.tag.ListVersionResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Layout under the root folder (system property {@value #ROOT_PROPERTY}, default files/cos-stub):
 * {@code <bucket>/<key>} object data (a key ending in "/" is a folder); {@code .buckets/<bucket>.json}
 * bucket settings (region, ACL, versioning, acceleration, domains, tiering, document preview);
 * {@code .meta/<bucket>/<key>.json} object headers, storage class, ACL, tags and older versions;
 * {@code .versions/<bucket>/<versionId>} data of older versions; {@code .tmp/} staging.
 */
public final class LocalObjectStore {
    public static final String ROOT_PROPERTY = "cos.stub.root";
    /** Account uin that owns every bucket (owner id qcs::cam::uin/N:uin/N). */
    public static final String OWNER_PROPERTY = "cos.stub.owner";
    /** Region of a bucket folder that has no settings file yet. */
    public static final String REGION_PROPERTY = "cos.stub.region";
    public static final String ALL_USERS = "http://cam.qcloud.com/groups/global/AllUsers";

    private static final Map<String, LocalObjectStore> stores = new HashMap<>();
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    private final File root;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private LocalObjectStore(File root) {
        this.root = root;
        root.mkdirs();
    }

    public static LocalObjectStore get(Context context) {
        String path = System.getProperty(ROOT_PROPERTY);
        return at(path != null && !path.isEmpty() ? new File(path) : new File(context.getFilesDir(), "cos-stub"));
    }

    public static synchronized LocalObjectStore at(File root) {
        String key = root.getAbsolutePath();
        LocalObjectStore store = stores.get(key);
        if (store == null) {
            store = new LocalObjectStore(root);
            stores.put(key, store);
        }
        return store;
    }

    public File root() {
        return root;
    }

    public static String ownerId() {
        String uin = System.getProperty(OWNER_PROPERTY, "100000000001");
        return "qcs::cam::uin/" + uin + ":uin/" + uin;
    }

    // ---------------------------------------------------------------- records (JSON side files)

    public static class Grant {
        public String id;
        public String uri;
        public String permission;

        public Grant(String id, String uri, String permission) {
            this.id = id;
            this.uri = uri;
            this.permission = permission;
        }
    }

    public static class BucketRecord {
        public String name;
        public String region;
        public long created;
        public String acl = "private";
        public List<Grant> grants = new ArrayList<>();
        public String versioning;
        public String accelerate;
        public List<String> domains = new ArrayList<>();
        public String tieringStatus;
        public int tieringDays;
        public boolean maz;
        public boolean docPreview;
        public long docPreviewSince;
    }

    public static class ObjectRecord {
        public String key;
        public String versionId = "null";
        public boolean deleteMarker;
        public long size;
        public String etag;
        public long lastModified;
        public String storageClass = "STANDARD";
        public Map<String, List<String>> headers = new LinkedHashMap<>();
        public String acl = "default";
        public List<Grant> grants = new ArrayList<>();
        public Map<String, String> tags = new LinkedHashMap<>();
        /** Older versions, newest first (kept on the current record only). */
        public List<ObjectRecord> history = new ArrayList<>();

        /** The headers a HEAD/GET of this object answers with. */
        public Map<String, List<String>> responseHeaders() {
            Map<String, List<String>> out = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                out.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            out.put("Content-Length", one(String.valueOf(size)));
            out.put("ETag", one("\"" + etag + "\""));
            out.put("Last-Modified", one(httpDate(lastModified)));
            if (!"STANDARD".equals(storageClass)) {
                out.put("x-cos-storage-class", one(storageClass));
            }
            if (!"null".equals(versionId)) {
                out.put("x-cos-version-id", one(versionId));
            }
            if (!tags.isEmpty()) {
                out.put("x-cos-tagging-count", one(String.valueOf(tags.size())));
            }
            return out;
        }

        ObjectRecord withoutHistory() {
            ObjectRecord copy = new ObjectRecord();
            copy.key = key;
            copy.versionId = versionId;
            copy.deleteMarker = deleteMarker;
            copy.size = size;
            copy.etag = etag;
            copy.lastModified = lastModified;
            copy.storageClass = storageClass;
            copy.headers = headers;
            copy.acl = acl;
            copy.grants = grants;
            copy.tags = tags;
            return copy;
        }
    }

    /** Outcome of one delete. */
    public static class Deleted {
        public String versionId;
        public boolean deleteMarker;
    }

    // ---------------------------------------------------------------- errors

    public static CosXmlServiceException error(int status, String code, String message) {
        String httpMessage;
        switch (status) {
            case 400: httpMessage = "Bad Request"; break;
            case 403: httpMessage = "Forbidden"; break;
            case 404: httpMessage = "Not Found"; break;
            case 405: httpMessage = "Method Not Allowed"; break;
            case 409: httpMessage = "Conflict"; break;
            default: httpMessage = "Internal Server Error"; break;
        }
        return new CosXmlServiceException(status, httpMessage, code, message);
    }

    private static CosXmlServiceException noSuchBucket() {
        return error(404, "NoSuchBucket", "The specified bucket does not exist.");
    }

    private static CosXmlServiceException noSuchKey() {
        return error(404, "NoSuchKey", "The specified key does not exist.");
    }

    private static CosXmlServiceException internal(Exception e) {
        return error(500, "InternalError", String.valueOf(e));
    }

    // ---------------------------------------------------------------- buckets

    public synchronized List<BucketRecord> listBuckets() throws CosXmlServiceException {
        List<BucketRecord> buckets = new ArrayList<>();
        File[] dirs = root.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && !dir.getName().startsWith(".")) {
                    buckets.add(bucket(dir.getName()));
                }
            }
        }
        Collections.sort(buckets, (a, b) -> a.name.compareTo(b.name));
        return buckets;
    }

    public synchronized boolean bucketExists(String bucket) {
        return bucket != null && !bucket.isEmpty() && !bucket.startsWith(".") && new File(root, bucket).isDirectory();
    }

    public synchronized BucketRecord bucket(String bucket) throws CosXmlServiceException {
        if (!bucketExists(bucket)) {
            throw noSuchBucket();
        }
        BucketRecord record = read(bucketFile(bucket), BucketRecord.class);
        if (record == null) {
            record = new BucketRecord();
            record.name = bucket;
            record.region = System.getProperty(REGION_PROPERTY, "ap-guangzhou");
            record.created = new File(root, bucket).lastModified();
        }
        return record;
    }

    public synchronized void saveBucket(BucketRecord record) throws CosXmlServiceException {
        write(bucketFile(record.name), record);
    }

    public synchronized BucketRecord createBucket(String bucket, String region, String acl, boolean maz) throws CosXmlServiceException {
        // This check accepts any lowercase name of up to 60 characters. COS names a bucket as a
        // custom name followed by a hyphen and the APPID, for example examplebucket-1250000000,
        // but this store neither requires nor checks that APPID suffix.
        if (bucket == null || !bucket.matches("[a-z0-9][a-z0-9-]{0,59}")) {
            throw error(400, "InvalidBucketName", "The specified bucket is not valid.");
        }
        if (bucketExists(bucket)) {
            throw error(409, "BucketAlreadyOwnedByYou", "Your previous request to create the named bucket succeeded and you already own it.");
        }
        new File(root, bucket).mkdirs();
        BucketRecord record = new BucketRecord();
        record.name = bucket;
        record.region = region;
        record.created = System.currentTimeMillis();
        record.acl = acl == null ? "private" : acl;
        record.maz = maz;
        saveBucket(record);
        return record;
    }

    public synchronized void deleteBucket(String bucket) throws CosXmlServiceException {
        bucket(bucket);
        if (!allKeys(bucket, "", true).isEmpty()) {
            throw error(409, "BucketNotEmpty", "The bucket you tried to delete is not empty.");
        }
        deleteTree(new File(root, bucket));
        deleteTree(new File(root, ".meta/" + bucket));
        deleteTree(new File(root, ".versions/" + bucket));
        bucketFile(bucket).delete();
    }

    private File bucketFile(String bucket) {
        return new File(root, ".buckets/" + bucket + ".json");
    }

    // ---------------------------------------------------------------- objects

    private File dataFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    private File metaFile(String bucket, String key) {
        return new File(new File(root, ".meta/" + bucket), key + ".json");
    }

    private File versionFile(String bucket, String versionId) {
        return new File(root, ".versions/" + bucket + "/" + versionId);
    }

    /** The file holding the bytes of a record (current or older version); null for folders and delete markers. */
    public synchronized File dataOf(String bucket, ObjectRecord record) throws CosXmlServiceException {
        if (record.deleteMarker || record.key.endsWith("/")) {
            return null;
        }
        ObjectRecord current = readRecord(bucket, record.key);
        if (current != null && current.versionId.equals(record.versionId)) {
            return dataFile(bucket, record.key);
        }
        return versionFile(bucket, record.versionId);
    }

    /** The stored record of a key (current version or delete marker, with history), null when unknown. */
    private ObjectRecord readRecord(String bucket, String key) throws CosXmlServiceException {
        ObjectRecord record = read(metaFile(bucket, key), ObjectRecord.class);
        File data = dataFile(bucket, key);
        if (record != null) {
            if (!record.deleteMarker && !key.endsWith("/") && !data.isFile()) {
                record.deleteMarker = true;
            }
            return record;
        }
        if (key.endsWith("/") || !data.isFile()) {
            return null;
        }
        record = new ObjectRecord();
        record.key = key;
        record.size = data.length();
        record.etag = md5(data);
        record.lastModified = data.lastModified();
        record.headers.put("Content-Type", one(contentType(key)));
        return record;
    }

    /** Current version of a key, or a version by id; NoSuchKey/NoSuchVersion when absent. */
    public synchronized ObjectRecord head(String bucket, String key, String versionId) throws CosXmlServiceException {
        bucket(bucket);
        ObjectRecord record = key == null ? null : readRecord(bucket, key);
        if (versionId == null || versionId.isEmpty()) {
            if (record == null || record.deleteMarker) {
                throw noSuchKey();
            }
            return record;
        }
        if (record != null) {
            if (record.versionId.equals(versionId)) {
                if (record.deleteMarker) {
                    throw error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
                }
                return record;
            }
            for (ObjectRecord older : record.history) {
                if (older.versionId.equals(versionId) && !older.deleteMarker) {
                    return older;
                }
            }
        }
        throw error(404, "NoSuchVersion", "The specified version does not exist.");
    }

    public synchronized boolean exists(String bucket, String key) throws CosXmlServiceException {
        bucket(bucket);
        ObjectRecord record = readRecord(bucket, key);
        return record != null && !record.deleteMarker;
    }

    /** A new staging file; pass it to {@link #put} once filled. */
    public File newStagingFile() {
        File dir = new File(root, ".tmp");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString());
    }

    /** Stores the staged bytes (moved away) as the key's current version, headers as sent with the request. */
    public synchronized ObjectRecord put(String bucket, String key, File staged, Map<String, List<String>> requestHeaders) throws CosXmlServiceException {
        BucketRecord bucketRecord = bucket(bucket);
        try {
            // This store refuses only an empty key. COS also caps an object key at 850 bytes and a
            // simple PUT body at 5 GB, and neither limit is checked here, so larger keys or staged
            // files are stored as they are.
            if (key == null || key.isEmpty()) {
                throw error(400, "InvalidArgument", "The object key is empty.");
            }
            checkPath(bucket, key);
            ObjectRecord record = new ObjectRecord();
            record.key = key;
            record.lastModified = System.currentTimeMillis();
            applyHeaders(record, requestHeaders == null ? new HashMap<>() : requestHeaders);
            if (key.endsWith("/")) {
                record.size = 0;
                record.etag = EMPTY_MD5;
                record.headers.remove("Content-Type");
                record.headers.put("Content-Type", one("application/x-directory"));
            } else {
                record.size = staged.length();
                record.etag = md5(staged);
            }
            ObjectRecord old = readRecord(bucket, key);
            keepAsOlder(bucket, bucketRecord, old, record);
            File data = dataFile(bucket, key);
            if (key.endsWith("/")) {
                data.mkdirs();
                if (staged != null) {
                    staged.delete();
                }
            } else {
                data.getParentFile().mkdirs();
                moveFile(staged, data);
            }
            write(metaFile(bucket, key), record);
            return record;
        } finally {
            if (staged != null && staged.exists()) {
                staged.delete();
            }
        }
    }

    /** Copies the source object; with {@code replaceMetadata} false its headers, storage class and tags go along. */
    public synchronized ObjectRecord copy(String srcBucket, String srcKey, String srcVersionId, String bucket, String key,
                                          boolean replaceMetadata, Map<String, List<String>> requestHeaders) throws CosXmlServiceException {
        ObjectRecord source;
        try {
            source = head(srcBucket, srcKey, srcVersionId);
        } catch (CosXmlServiceException e) {
            if ("NoSuchBucket".equals(e.getErrorCode()) || "NoSuchKey".equals(e.getErrorCode())) {
                throw error(404, "NoSuchCopySource", "The source object of the COPY operation does not exist.");
            }
            throw e;
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        if (!replaceMetadata) {
            headers.putAll(source.headers);
            headers.put("x-cos-storage-class", one(source.storageClass));
            if (!source.tags.isEmpty()) {
                headers.put("x-cos-tagging", one(encodeTags(source.tags)));
            }
        }
        if (requestHeaders != null) {
            for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
                String name = entry.getKey().toLowerCase(Locale.ROOT);
                if (replaceMetadata || name.equals("x-cos-storage-class") || name.startsWith("x-cos-acl")
                        || name.startsWith("x-cos-grant-") || name.startsWith("x-cos-server-side-encryption")) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        File staged = newStagingFile();
        File data = dataOf(srcBucket, source);
        try {
            if (data != null) {
                Files.copy(data.toPath(), staged.toPath());
            } else {
                staged.createNewFile();
            }
        } catch (IOException e) {
            throw internal(e);
        }
        return put(bucket, key, staged, headers);
    }

    /** Deletes the current version (a delete marker when versioning is on) or one version by id. */
    public synchronized Deleted delete(String bucket, String key, String versionId) throws CosXmlServiceException {
        BucketRecord bucketRecord = bucket(bucket);
        Deleted outcome = new Deleted();
        ObjectRecord record = readRecord(bucket, key);
        File data = dataFile(bucket, key);
        if (versionId == null || versionId.isEmpty()) {
            if (bucketRecord.versioning == null) {
                removeData(bucket, key, data);
                metaFile(bucket, key).delete();
                pruneEmpty(metaFile(bucket, key).getParentFile(), new File(root, ".meta/" + bucket));
                return outcome;
            }
            if (record == null) {
                return outcome;
            }
            ObjectRecord marker = new ObjectRecord();
            marker.key = key;
            marker.deleteMarker = true;
            marker.lastModified = System.currentTimeMillis();
            marker.headers.clear();
            keepAsOlder(bucket, bucketRecord, record, marker);
            removeData(bucket, key, data);
            write(metaFile(bucket, key), marker);
            outcome.deleteMarker = true;
            outcome.versionId = marker.versionId;
            return outcome;
        }
        outcome.versionId = versionId;
        if (record == null) {
            return outcome;
        }
        if (record.versionId.equals(versionId)) {
            outcome.deleteMarker = record.deleteMarker;
            removeData(bucket, key, data);
            if (record.history.isEmpty()) {
                metaFile(bucket, key).delete();
                pruneEmpty(metaFile(bucket, key).getParentFile(), new File(root, ".meta/" + bucket));
                return outcome;
            }
            ObjectRecord promoted = record.history.remove(0);
            promoted.history = record.history;
            if (!promoted.deleteMarker) {
                File older = versionFile(bucket, promoted.versionId);
                if (key.endsWith("/")) {
                    data.mkdirs();
                } else if (older.isFile()) {
                    data.getParentFile().mkdirs();
                    moveFile(older, data);
                }
            }
            write(metaFile(bucket, key), promoted);
            return outcome;
        }
        for (int i = 0; i < record.history.size(); i++) {
            ObjectRecord older = record.history.get(i);
            if (older.versionId.equals(versionId)) {
                outcome.deleteMarker = older.deleteMarker;
                record.history.remove(i);
                versionFile(bucket, versionId).delete();
                if (record.deleteMarker && record.history.isEmpty()) {
                    metaFile(bucket, key).delete();
                } else {
                    write(metaFile(bucket, key), record);
                }
                break;
            }
        }
        return outcome;
    }

    /** Moves the replaced record into the new one's history and gives the new one its version id. */
    private void keepAsOlder(String bucket, BucketRecord bucketRecord, ObjectRecord old, ObjectRecord record) throws CosXmlServiceException {
        boolean enabled = "Enabled".equals(bucketRecord.versioning);
        record.versionId = enabled ? newVersionId() : "null";
        if (old == null) {
            return;
        }
        List<ObjectRecord> history = new ArrayList<>(old.history);
        if (bucketRecord.versioning != null && (enabled || !"null".equals(old.versionId))) {
            if (!old.deleteMarker && !old.key.endsWith("/")) {
                File data = dataFile(bucket, old.key);
                if (data.isFile()) {
                    moveFile(data, versionFile(bucket, old.versionId));
                }
            }
            history.add(0, old.withoutHistory());
        }
        if (!enabled) {
            for (int i = history.size() - 1; i >= 0; i--) {
                if ("null".equals(history.get(i).versionId)) {
                    versionFile(bucket, "null").delete();
                    history.remove(i);
                }
            }
        }
        record.history = history;
    }

    /**
     * COS keys are flat, so an object a and an object a/b can both exist there. In this store keys
     * map onto real files and folders, so they cannot. Putting a/b when a is an object fails here
     * with 409 PathConflict, as does putting a when a/ or a/b already made a folder named a.
     */
    private void checkPath(String bucket, String key) throws CosXmlServiceException {
        File bucketDir = new File(root, bucket);
        File data = dataFile(bucket, key);
        for (File parent = key.endsWith("/") ? data : data.getParentFile(); parent != null && !parent.equals(bucketDir); parent = parent.getParentFile()) {
            if (parent.isFile()) {
                throw error(409, "PathConflict", "An object and a folder cannot share the name " + parent.getName() + ".");
            }
        }
        if (!key.endsWith("/") && data.isDirectory()) {
            throw error(409, "PathConflict", "An object and a folder cannot share the name " + data.getName() + ".");
        }
    }

    private void applyHeaders(ObjectRecord record, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            String lower = name.toLowerCase(Locale.ROOT);
            List<String> values = entry.getValue();
            if (values == null || values.isEmpty()) {
                continue;
            }
            String value = values.get(0);
            if (lower.equals("x-cos-storage-class")) {
                record.storageClass = value.toUpperCase(Locale.ROOT);
            } else if (lower.equals("x-cos-acl")) {
                record.acl = value;
            } else if (lower.startsWith("x-cos-grant-")) {
                record.grants.addAll(parseGrantHeader(lower, value));
            } else if (lower.equals("x-cos-tagging")) {
                record.tags.putAll(decodeTags(value));
            } else if (lower.startsWith("x-cos-meta-") || lower.startsWith("x-cos-server-side-encryption")
                    || lower.equals("content-type") || lower.equals("cache-control") || lower.equals("content-disposition")
                    || lower.equals("content-encoding") || lower.equals("content-language") || lower.equals("expires")) {
                record.headers.put(canonical(name), new ArrayList<>(values));
            }
        }
        if (!record.headers.containsKey("Content-Type")) {
            record.headers.put("Content-Type", one(contentType(record.key)));
        }
    }

    private static String canonical(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith("x-cos-")) {
            return lower;
        }
        StringBuilder text = new StringBuilder();
        for (String part : lower.split("-")) {
            if (text.length() > 0) {
                text.append('-');
            }
            text.append(part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return text.toString();
    }

    /** Parses a grant header value such as id="qcs::cam::uin/1:uin/2",uri="...". */
    public static List<Grant> parseGrantHeader(String header, String value) {
        String permission;
        switch (header.toLowerCase(Locale.ROOT)) {
            case "x-cos-grant-read": permission = "READ"; break;
            case "x-cos-grant-write": permission = "WRITE"; break;
            case "x-cos-grant-read-acp": permission = "READ_ACP"; break;
            case "x-cos-grant-write-acp": permission = "WRITE_ACP"; break;
            default: permission = "FULL_CONTROL"; break;
        }
        List<Grant> grants = new ArrayList<>();
        for (String part : value.split(",")) {
            String item = part.trim();
            int eq = item.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String type = item.substring(0, eq).trim();
            String id = item.substring(eq + 1).trim().replace("\"", "");
            grants.add("uri".equalsIgnoreCase(type) ? new Grant(null, id, permission) : new Grant(id, null, permission));
        }
        return grants;
    }

    public synchronized Map<String, String> getTags(String bucket, String key, String versionId) throws CosXmlServiceException {
        return new LinkedHashMap<>(head(bucket, key, versionId).tags);
    }

    public synchronized void putTags(String bucket, String key, Map<String, String> tags) throws CosXmlServiceException {
        ObjectRecord record = head(bucket, key, null);
        record.tags = new LinkedHashMap<>(tags);
        write(metaFile(bucket, key), record);
    }

    // ---------------------------------------------------------------- ACL

    /** ACL of a bucket (key null) or object as a policy; {@code header} receives the x-cos-acl value when the object follows its bucket. */
    public synchronized AccessControlPolicy getAcl(String bucket, String key, Map<String, List<String>> header) throws CosXmlServiceException {
        // This store only stores and reports ACLs. None of its reads, writes or listings refuses a
        // call because of a canned ACL or a grant, whereas COS enforces them on every request.
        String acl;
        List<Grant> grants;
        if (key == null) {
            BucketRecord record = bucket(bucket);
            acl = record.acl;
            grants = record.grants;
        } else {
            ObjectRecord record = head(bucket, key, null);
            acl = record.acl;
            grants = record.grants;
            if ("default".equals(acl) && grants.isEmpty()) {
                header.put("x-cos-acl", one("default"));
            }
        }
        AccessControlPolicy policy = new AccessControlPolicy();
        policy.owner = new AccessControlPolicy.Owner();
        policy.owner.id = ownerId();
        policy.owner.displayName = ownerId();
        policy.accessControlList = new AccessControlPolicy.AccessControlList();
        policy.accessControlList.grants = new ArrayList<>();
        boolean ownerListed = false;
        for (Grant grant : grants) {
            ownerListed |= ownerId().equals(grant.id) && "FULL_CONTROL".equals(grant.permission);
        }
        if (!ownerListed) {
            policy.accessControlList.grants.add(toGrant(new Grant(ownerId(), null, "FULL_CONTROL")));
        }
        if ("public-read".equals(acl) || "public-read-write".equals(acl)) {
            policy.accessControlList.grants.add(toGrant(new Grant(null, ALL_USERS, "READ")));
        }
        if ("public-read-write".equals(acl)) {
            policy.accessControlList.grants.add(toGrant(new Grant(null, ALL_USERS, "WRITE")));
        }
        for (Grant grant : grants) {
            policy.accessControlList.grants.add(toGrant(grant));
        }
        return policy;
    }

    /** Replaces the ACL: canned value from x-cos-acl, grants from x-cos-grant-* headers or the policy. */
    public synchronized void putAcl(String bucket, String key, String acl, List<Grant> grants) throws CosXmlServiceException {
        if (key == null) {
            BucketRecord record = bucket(bucket);
            record.acl = acl == null || "default".equals(acl) ? "private" : acl;
            record.grants = grants;
            saveBucket(record);
        } else {
            ObjectRecord record = head(bucket, key, null);
            record.acl = acl == null ? (grants.isEmpty() ? "default" : "private") : acl;
            record.grants = grants;
            write(metaFile(bucket, key), record);
        }
    }

    private static AccessControlPolicy.Grant toGrant(Grant grant) {
        AccessControlPolicy.Grant out = new AccessControlPolicy.Grant();
        out.grantee = new AccessControlPolicy.Grantee();
        out.grantee.id = grant.id;
        out.grantee.uri = grant.uri;
        out.grantee.displayName = grant.id;
        out.permission = grant.permission;
        return out;
    }

    // ---------------------------------------------------------------- listings

    /** Object listing: keys after {@code marker} under {@code prefix}, grouped at {@code delimiter}. */
    public synchronized ListBucket list(String bucket, String prefix, String delimiter, String marker, int maxKeys, boolean urlEncode) throws CosXmlServiceException {
        bucket(bucket);
        prefix = prefix == null ? "" : prefix;
        delimiter = delimiter == null ? "" : delimiter;
        marker = marker == null ? "" : marker;
        // A value of zero or less becomes 1000 here, but a value above 1000 is used as given. COS
        // caps max-keys at 1000, so a caller asking for 5000 gets up to 5000 entries in one page
        // here and at most 1000 from COS.
        maxKeys = maxKeys <= 0 ? 1000 : maxKeys;
        ListBucket listing = new ListBucket();
        listing.name = bucket;
        listing.prefix = prefix;
        listing.marker = marker;
        listing.delimiter = delimiter;
        listing.maxKeys = maxKeys;
        listing.encodingType = urlEncode ? "url" : null;
        String lastPrefix = null;
        int count = 0;
        for (String key : allKeys(bucket, prefix, false)) {
            if (key.compareTo(marker) <= 0 || (!delimiter.isEmpty() && marker.endsWith(delimiter) && key.startsWith(marker) && marker.length() > prefix.length())) {
                continue;
            }
            String group = group(key, prefix, delimiter);
            if (group != null && group.equals(lastPrefix)) {
                continue;
            }
            if (count == maxKeys) {
                listing.isTruncated = true;
                break;
            }
            count++;
            if (group != null) {
                ListBucket.CommonPrefixes item = new ListBucket.CommonPrefixes();
                item.prefix = encode(group, urlEncode);
                listing.commonPrefixesList.add(item);
                lastPrefix = group;
                listing.nextMarker = encode(group, urlEncode);
            } else {
                ObjectRecord record = readRecord(bucket, key);
                ListBucket.Contents item = new ListBucket.Contents();
                item.key = encode(key, urlEncode);
                item.lastModified = isoDate(record.lastModified);
                item.eTag = "\"" + record.etag + "\"";
                item.size = record.size;
                item.storageClass = record.storageClass;
                listing.contentsList.add(item);
                listing.nextMarker = encode(key, urlEncode);
            }
        }
        if (!listing.isTruncated) {
            listing.nextMarker = null;
        }
        return listing;
    }

    /** Version listing: every version and delete marker, newest first per key. */
    public synchronized ListVersionResult listVersions(String bucket, String prefix, String delimiter, String keyMarker,
                                                       String versionIdMarker, int maxKeys, boolean urlEncode) throws CosXmlServiceException {
        bucket(bucket);
        prefix = prefix == null ? "" : prefix;
        delimiter = delimiter == null ? "" : delimiter;
        keyMarker = keyMarker == null ? "" : keyMarker;
        // As in list, a value of zero or less becomes 1000, but a larger value is not capped at
        // the 1000 that COS allows for a version listing.
        maxKeys = maxKeys <= 0 ? 1000 : maxKeys;
        ListVersionResult listing = new ListVersionResult();
        listing.name = bucket;
        listing.prefix = prefix;
        listing.keyMarker = keyMarker;
        listing.versionIdMarker = versionIdMarker;
        listing.delimiter = delimiter;
        listing.maxKeys = maxKeys;
        listing.encodingType = urlEncode ? "url" : null;
        String lastPrefix = null;
        int count = 0;
        outer:
        for (String key : allKeys(bucket, prefix, true)) {
            if (key.compareTo(keyMarker) < 0) {
                continue;
            }
            boolean atMarker = key.equals(keyMarker);
            if (atMarker && (versionIdMarker == null || versionIdMarker.isEmpty())) {
                continue;
            }
            String group = group(key, prefix, delimiter);
            if (group != null) {
                if (group.equals(lastPrefix) || (!keyMarker.isEmpty() && group.compareTo(keyMarker) <= 0 && keyMarker.startsWith(group))) {
                    continue;
                }
                if (count == maxKeys) {
                    listing.isTruncated = true;
                    break;
                }
                count++;
                ListVersionResult.CommonPrefixes item = new ListVersionResult.CommonPrefixes();
                item.prefix = encode(group, urlEncode);
                listing.commonPrefixes.add(item);
                lastPrefix = group;
                listing.nextKeyMarker = encode(group, urlEncode);
                listing.nextVersionIdMarker = null;
                continue;
            }
            ObjectRecord record = readRecord(bucket, key);
            List<ObjectRecord> versions = new ArrayList<>();
            versions.add(record);
            versions.addAll(record.history);
            boolean skipping = atMarker;
            for (int i = 0; i < versions.size(); i++) {
                ObjectRecord version = versions.get(i);
                if (skipping) {
                    skipping = !version.versionId.equals(versionIdMarker);
                    continue;
                }
                if (count == maxKeys) {
                    listing.isTruncated = true;
                    break outer;
                }
                count++;
                if (version.deleteMarker) {
                    ListVersionResult.DeleteMarker item = new ListVersionResult.DeleteMarker();
                    item.key = encode(key, urlEncode);
                    item.versionId = version.versionId;
                    item.isLatest = i == 0;
                    item.lastModified = isoDate(version.lastModified);
                    listing.deleteMarkers.add(item);
                } else {
                    ListVersionResult.Version item = new ListVersionResult.Version();
                    item.key = encode(key, urlEncode);
                    item.versionID = version.versionId;
                    item.isLatest = i == 0;
                    item.lastModified = isoDate(version.lastModified);
                    item.etag = "\"" + version.etag + "\"";
                    item.size = version.size;
                    item.storageClass = version.storageClass;
                    listing.versions.add(item);
                }
                listing.nextKeyMarker = encode(key, urlEncode);
                listing.nextVersionIdMarker = version.versionId;
            }
        }
        if (!listing.isTruncated) {
            listing.nextKeyMarker = null;
            listing.nextVersionIdMarker = null;
        }
        return listing;
    }

    private static String group(String key, String prefix, String delimiter) {
        if (delimiter.isEmpty()) {
            return null;
        }
        int at = key.indexOf(delimiter, prefix.length());
        return at < 0 ? null : key.substring(0, at + delimiter.length());
    }

    /** Sorted keys under a prefix: current objects, or with {@code withMarkers} also keys whose latest version is a delete marker. */
    private TreeSet<String> allKeys(String bucket, String prefix, boolean withMarkers) throws CosXmlServiceException {
        TreeSet<String> keys = new TreeSet<>();
        String base = prefix.contains("/") ? prefix.substring(0, prefix.lastIndexOf('/') + 1) : "";
        File bucketDir = new File(root, bucket);
        collectData(new File(bucketDir, base), base, keys);
        File metaRoot = new File(root, ".meta/" + bucket);
        collectMeta(new File(metaRoot, base), base, keys);
        TreeSet<String> out = new TreeSet<>();
        for (String key : keys) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            ObjectRecord record = readRecord(bucket, key);
            if (record != null && (withMarkers || !record.deleteMarker)) {
                out.add(key);
            }
        }
        return out;
    }

    private static void collectData(File dir, String rel, TreeSet<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectData(file, rel + file.getName() + "/", keys);
            } else {
                keys.add(rel + file.getName());
            }
        }
    }

    private static void collectMeta(File dir, String rel, TreeSet<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collectMeta(file, rel + name + "/", keys);
            } else if (name.equals(".json")) {
                keys.add(rel);
            } else if (name.endsWith(".json")) {
                keys.add(rel + name.substring(0, name.length() - 5));
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    public static List<String> one(String value) {
        List<String> values = new ArrayList<>(1);
        values.add(value);
        return values;
    }

    public static String encodeTags(Map<String, String> tags) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(encode(entry.getKey(), true)).append('=').append(encode(entry.getValue(), true));
        }
        return text.toString();
    }

    private static Map<String, String> decodeTags(String text) {
        Map<String, String> tags = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    tags.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        return tags;
    }

    private static String encode(String text, boolean urlEncode) {
        if (!urlEncode || text == null) {
            return text;
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newVersionId() {
        return "MTg0NDUx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.ROOT);
    }

    public static String contentType(String key) {
        String type = key == null ? null : URLConnection.guessContentTypeFromName(key);
        return type == null ? "application/octet-stream" : type;
    }

    public static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    public static String isoDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public static String md5(File file) throws CosXmlServiceException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw internal(e);
        }
    }

    private void removeData(String bucket, String key, File data) {
        if (key.endsWith("/")) {
            File[] children = data.listFiles();
            if (children != null && children.length == 0) {
                data.delete();
            }
        } else {
            data.delete();
        }
        pruneEmpty(data.getParentFile(), new File(root, bucket));
    }

    private static void pruneEmpty(File dir, File stop) {
        while (dir != null && !dir.equals(stop) && dir.getAbsolutePath().startsWith(stop.getAbsolutePath())) {
            String[] children = dir.list();
            if (children == null || children.length > 0 || !dir.delete()) {
                return;
            }
            dir = dir.getParentFile();
        }
    }

    private static void moveFile(File from, File to) throws CosXmlServiceException {
        to.getParentFile().mkdirs();
        to.delete();
        if (from.renameTo(to)) {
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw internal(e);
        }
        from.delete();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private <T> T read(File file, Class<T> type) throws CosXmlServiceException {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            throw internal(e);
        }
    }

    private void write(File file, Object value) throws CosXmlServiceException {
        file.getParentFile().mkdirs();
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(value, writer);
        } catch (IOException e) {
            throw internal(e);
        }
        file.delete();
        if (!temp.renameTo(file)) {
            throw internal(new IOException("cannot write " + file));
        }
    }
}
