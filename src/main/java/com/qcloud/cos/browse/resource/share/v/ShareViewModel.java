/*
 * Holds the share settings chosen across the share dialogs and turns them into a share link. setup
 * must supply the region, bucket, prefix and selected objects before createShare is called.
 * createShare posts a loading result, then on the network executor builds an access policy from
 * the permission and object keys and obtains temporary credentials limited to that policy and
 * expiry. It then registers a signed query with the share service and forms the link from the
 * returned share id and an encrypted token. Expiry, permission, extract flag and access code live
 * in lazily created LiveData shared by the dialogs, and the outcome arrives through getResult as a
 * success or an error.
 */
package com.qcloud.cos.browse.resource.share.v;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.utils.DigestUtils;
import com.tencent.cos.xml.utils.URLEncodeUtils;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import app.bucket.ComponentHolder;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.login.HttpHelper;
import f.d.a.a.l.util.AesCipher;
import app.util.NameUtils;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareViewModel extends ViewModel {
    public enum ShareLinkType {
        LINK, QRCODE
    }

    /**
     * Default expiry in seconds is 7200 (two hours), which the constructor raises to 86400 for sub
     * accounts. It is read only when getExpire first creates its LiveData.
     */
    private int expireSeconds = 2 * 60 * 60;
    private char[] alphabet;
    private String region;
    private String bucket;
    private String prefix;
    private ArrayList<COSUri> uris;

    private MutableLiveData<Integer> expireData;
    private MutableLiveData<String> permissionData;
    private MutableLiveData<Boolean> extractData;
    private MutableLiveData<String> accessCodeData;
    private MutableLiveData<Resource<ShareResult>> resultData;

    public ShareViewModel() {
        initAlphabet();

        // Sub accounts get a one-day expiry by default
        AccountInfo info = CurrentAccount.getInstance().getAccount();
        if (info != null && info.getAccountType() == AccountInfo.AccountType.SUB) {
            expireSeconds = 24 * 60 * 60;
        }
    }

    private String generateAccessCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Draws six characters uniformly from the 36-character alphabet with SecureRandom, which
        // gives 36^6 = 2,176,782,336 possible codes.
        for (int i = 0; i < 6; ++i) {
            int index = random.nextInt(alphabet.length);
            builder.append(alphabet[index]);
        }

        return builder.toString();
    }

    private JSONObject buildPolicy() {
        JSONObject policy = new JSONObject();
        try {
            JSONArray action = new JSONArray();
            action.put("name/cos:GetBucket");
            action.put("name/cos:GetObject");
            action.put("name/cos:HeadObject");
            if ("rw".equals(getPermission().getValue())) {
                action.put("name/cos:PostObject");
                action.put("name/cos:PutObject");
                action.put("name/cos:GetObjectTagging");
                action.put("name/cos:PutObjectTagging");
                action.put("name/cos:InitiateMultipartUpload");
                action.put("name/cos:ListMultipartUploads");
                action.put("name/cos:ListParts");
                action.put("name/cos:UploadPart");
                action.put("name/cos:CompleteMultipartUpload");
                action.put("name/cos:UploadPartCopy");
                action.put("name/cos:AbortMultipartUpload");
                action.put("name/cos:DeleteObject");
                action.put("name/cos:DeleteMultipleObject");
                action.put("name/cos:GetBucketReplication");
            }
            JSONArray resource = new JSONArray();
            String appId = NameUtils.getAfterLastDash(bucket);
            for (COSUri uri : uris) {
                String value = String.format(
                        "qcs::cos:%s:uid/%s:%s/%s", region, appId, bucket, uri.key);
                // A directory grants access to everything below it
                if (isDirectory(uri)) {
                    value += "*";
                }
                resource.put(value);
            }
            JSONObject statement = new JSONObject();
            statement.put("action", action);
            statement.put("effect", "allow");
            statement.put("resource", resource);

            policy.put("version", "2.0");
            policy.put("statement", statement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return policy;
    }

    /**
     * Describes the share for the service. Files go in as encoded name, size and mtime,
     * directories as name only. Actions are reduced to their bare names. Both lists are serialised
     * to JSON, Base64-encoded through DigestUtils and joined with the credentials and bucket
     * details into one query string.
     */
    private String buildSignedQuery(
            SessionQCloudCredentials credentials, JSONArray actions)
            throws JSONException, CosXmlClientException {
        JSONArray files = new JSONArray();
        for (COSUri uri : uris) {
            JSONObject file = new JSONObject();
            try {
                file.put("name", URLEncodeUtils.cosPathEncode(getObjectPath(uri)));
            } catch (CosXmlClientException e) {
                e.printStackTrace();
            }
            if (!isDirectory(uri)) {
                file.put("size", uri.size);
                file.put("mtime", uri.lastModify);
            }
            files.put(file);
        }
        // Keep only the part after the "name/cos:" prefix of each action
        JSONArray action = new JSONArray();
        for (int i = 0; i < actions.length(); ++i) {
            String value = actions.get(i).toString();
            // For example, "name/cos:GetObject" splits into "name/cos" and "GetObject", and index
            // 1 keeps "GetObject".
            String[] splits = value.split(":");
            action.put(splits[1]);
        }

        // The query carries the temporary secret id, its expiry time and the session token. The
        // secret key is not included; it is used later only to encrypt the access code.
        String signedQuery = String.format("sid=%s&expire=%s&token=%s&Bucket=%s&Region=%s&Prefix=%s" +
                        "&files=%s&action=%s", credentials.getSecretId(),
                credentials.getExpiredTime(), credentials.getToken(), bucket, region, prefix,
                DigestUtils.getBase64(files.toString()), DigestUtils.getBase64(action.toString()));
        return signedQuery;
    }

    /**
     * Wraps the signed query as the shareInfo field of a JSON body that is POSTed to the share
     * save endpoint.
     */
    private HttpRequest<String> buildSaveRequest(String shareInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("shareInfo", shareInfo);
            // The current access code is sent as the extract value when the extract flag is on,
            // otherwise an empty value is sent.
            json.put("extract", Boolean.TRUE.equals(getExtract().getValue())
                    ? getAccessCode().getValue() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest<String> request = new HttpRequest.Builder<String>()
                .scheme("https")
                .host("share-api.example")
                .path("/api/share/save")
                .method("POST")
                .addHeader("Content-Type",
                        "application/json;charset=utf-8")
                .body(RequestBodySerializer.string("application/json;charset=utf-8", json.toString()))
                .build();
        return request;
    }

    private void initAlphabet() {
        StringBuilder builder = new StringBuilder();
        builder.append("qwertyuiopasdfghjklzxcvbnm");
        // append(int) adds the decimal digits "1234567890", so the alphabet is 26 lowercase
        // letters plus 10 digits, 36 characters in all.
        builder.append(1234567890);
        alphabet = builder.toString().toCharArray();
    }

    private boolean isDirectory(COSUri uri) {
        // A key counts as a directory only when it ends in "/" and its size is 0. A non-empty
        // object whose key ends in "/" is handled as a file.
        return uri.key.endsWith("/") && uri.size == 0;
    }

    // Requests temporary credentials for the policy, registers the share and posts the link
    private void generateShareLink(ShareLinkType linkType) {
        // The two %s slots receive the URL-encoded share id and token.
        String host = "https://share-api.example/share/?id=%s&token=%s";
        SessionQCloudCredentials credentials;
        String shareId;
        String accessCode;
        try {
            JSONObject policy = buildPolicy();
            credentials = ComponentHolder.getInstance().getCredentialProvider()
                    .getSessionCredentials(region, policy.toString(), getExpire().getValue());
            JSONObject statement = (JSONObject) policy.get("statement");
            JSONArray actions = (JSONArray) statement.get("action");
            String signedQuery = buildSignedQuery(credentials, actions);

            HttpRequest<String> request = buildSaveRequest(signedQuery);
            String content = HttpHelper.executeRequest(request).content();
            JSONObject json = new JSONObject(content);
            String code = json.getString("code");

            String message = "";
            if (json.has("message")) {
                message = json.getString("message");
            }

            // Any code other than "0" is a service error. Its message, or an empty string, is
            // posted with a result that carries no url.
            if (!"0".equals(code)) {
                getResult().postValue(Resource.error(message, new ShareResult(null, null, linkType)));
                return;
            }

            JSONObject data = json.getJSONObject("data");
            shareId = data.getString("shareId");
            accessCode = data.getString("accessCode");
        } catch (QCloudClientException | JSONException e) {
            e.printStackTrace();
            getResult().postValue(Resource.error(e.getMessage(), new ShareResult(null, null, linkType)));
            return;
        }

        try {
            // The token is the access code returned by the service, encrypted with the temporary
            // secret key.
            String token = AesCipher.encrypt(credentials.getSecretKey(), accessCode);

            String shareHost = String.format(host, URLEncoder.encode(shareId, "utf-8"),
                    URLEncoder.encode(token, "utf-8"));

            // The result's extract code follows the current extract flag: the local access code
            // when the flag is on, an empty string when it is off.
            getResult().postValue(Resource.success(new ShareResult(shareHost,
                    Boolean.TRUE.equals(getExtract().getValue()) ? getAccessCode().getValue() : "",
                    linkType)));
        } catch (Exception e) {
            e.printStackTrace();
            getResult().postValue(Resource.error(e.getMessage(), new ShareResult(null, null, linkType)));
        }
    }

    /**
     * Result payload observed by the UI. url and extractCode are null on loading and error, while
     * linkType always echoes the request.
     */
    public static class ShareResult {
        public String url;
        public String extractCode;
        public ShareLinkType linkType;

        public ShareResult(String url, String extractCode, ShareLinkType linkType) {
            this.url = url;
            this.extractCode = extractCode;
            this.linkType = linkType;
        }
    }

    public String getObjectPath(COSUri uri) {
        String key = PathUtils.getFileName(uri.key);
        // For a directory the last character of the name is dropped, so a name "photos/" becomes
        // "photos".
        return isDirectory(uri) ? key.substring(0, key.length() - 1) : key;
    }

    /**
     * Each LiveData getter creates its value on first access with a default. Here the default is
     * expireSeconds as the constructor left it.
     */
    public MutableLiveData<Integer> getExpire() {
        if (expireData == null) {
            expireData = new MutableLiveData<>(expireSeconds);
        }
        return expireData;
    }

    public MutableLiveData<String> getPermission() {
        if (permissionData == null) {
            permissionData = new MutableLiveData<>("r");
        }
        return permissionData;
    }

    public MutableLiveData<Boolean> getExtract() {
        if (extractData == null) {
            extractData = new MutableLiveData<>(true);
        }
        return extractData;
    }

    public MutableLiveData<String> getAccessCode() {
        if (accessCodeData == null) {
            // The first code is generated on first access and refreshAccessCode replaces it.
            accessCodeData = new MutableLiveData<>(generateAccessCode());
        }
        return accessCodeData;
    }

    public MutableLiveData<Resource<ShareResult>> getResult() {
        if (resultData == null) {
            resultData = new MutableLiveData<>();
        }
        return resultData;
    }

    /**
     * Must be called before createShare, because buildPolicy and buildSignedQuery iterate uris.
     * The list reference is stored as given.
     */
    public void setup(String region, String bucket, String prefix, ArrayList<COSUri> uris) {
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
        this.uris = uris;
    }

    public void refreshAccessCode() {
        // setValue means this must be called on the main thread; observers then show the new code.
        getAccessCode().setValue(generateAccessCode());
    }

    public ArrayList<COSUri> getUris() {
        return uris;
    }

    public void createShare(ShareLinkType linkType) {
        // The loading state is set synchronously, so the caller must be on the main thread. The
        // work then runs on the network IO executor and reports back with postValue.
        getResult().setValue(Resource.loading(new ShareResult(null, null, linkType)));
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            generateShareLink(linkType);
        });
    }
}
