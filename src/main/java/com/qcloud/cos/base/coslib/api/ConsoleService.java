/*
 * Calls console web endpoints for a user signed in with a cookie login key. Each public method
 * fills a query map and passes it to getConsoleRequest, which adds the shared query values and the
 * uin/skey Cookie header and builds an HTTPS request. resolveRequest then runs that request on the
 * shared default QCloudHttpClient. The reply body is read as JSON into an authorization status, a
 * re-serialized string or a success flag. No state is kept between calls.
 */
package com.qcloud.cos.base.coslib.api;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.console.GetAuthorizationResult;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import cos.login.credential.model.CookieLoginKey;
import f.d.a.a.l.account.AccountInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleService {


    /**
     * Time33 hash: starting from 5381, each character does hash = hash * 33 + c, since hash +
     * (hash << 5) is 33 times hash. Overflow wraps, and the mask clears the sign bit, so the
     * result is never negative. Example: "a" (97) gives 5381 * 33 + 97 = 177670, and an empty
     * string gives 5381.
     */
    private int time33(String string) {
        int hash = 5381;
        for (char c : string.toCharArray()) {
            hash += (hash << 5) + c;
        }
        return hash & 0x7fffffff;
    }

    /**
     * Writes from and mc_gtk into the caller's queries map and overwrites any values already
     * there, so that map must be mutable. entity and its skey must be non-null because time33
     * reads the skey's characters. Any extra headers are added on top of the Cookie header set
     * here.
     */
    private HttpRequest<String> getConsoleRequest(String host, String path, String method,
                                                  Map<String, String> queries,
                                                  Map<String, List<String>> headers, CookieLoginKey entity) {
        queries.put("from", "cos_android_app");
        queries.put("mc_gtk", String.valueOf(time33(entity.getSkey())));
        HttpRequest.Builder<String> builder = new HttpRequest.Builder<String>()
                .scheme("https")
                .host(host)
                .path(path)
                .method(method)
                .addHeader("Cookie", String.format("uin=%s; skey=%s", entity.getUin(), entity.getSkey()))
                .query(queries);
        if(headers != null) {
            builder.addHeaders(headers);
        }
        // Only PUT and POST, in any letter case, get a fixed "{}" JSON body; the GET calls in this
        // class send none.
        if(method.equalsIgnoreCase("put") || method.equalsIgnoreCase("post")) {
            builder.body(RequestBodySerializer.string("application/json", "{}"));
        }
        return builder.build();
    }

    /**
     * Client-side failures propagate as QCloudClientException, and so does a
     * QCloudServiceException, wrapped in one.
     */
    private HttpResult<String> resolveRequest(HttpRequest<String> request) throws QCloudClientException{
        QCloudHttpClient client = QCloudHttpClient.getDefault();
        HttpResult<String> httpResult = null;
        try {
            // executeNow runs on the calling thread and returns with the response, so every public
            // method here blocks its caller.
            httpResult = client.resolveRequest(request)
                    .executeNow();
        } catch (QCloudServiceException e) {
            throw new QCloudClientException(e);
        }
        return httpResult;
    }

    /**
     * Returns null when the body parses to nothing or lacks fields.userDetail. Otherwise each flag
     * is true only for the exact number 1, so isAuthenticate 1 with isNew 0 gives (true, false).
     * Malformed JSON is not caught here, so Gson's unchecked exception reaches the caller.
     */
    public GetAuthorizationResult getAuthorization(CookieLoginKey entity, AccountInfo userAccount) throws QCloudClientException {
        Map<String, String> query = new HashMap<String, String>();
        query.put("Action", "GetUserStatus");
        query.put("_uin", userAccount.getNickname());
        query.put("_ownerUin", userAccount.getToken());

        HttpRequest<String> request = getConsoleRequest("cosapi4.cloud.tencent.com", "api.php",
                "GET", query, null, entity);
        HttpResult<String> result = resolveRequest(request);
        String content = result.content();
        Gson gson = new Gson();

        GetAuthorizationResult.AuthorizationResult authorizationResult =
                gson.fromJson(content, GetAuthorizationResult.AuthorizationResult.class);
        if(authorizationResult != null && authorizationResult.fields != null
            && authorizationResult.fields.userDetail != null) {
            GetAuthorizationResult.UserDetail userDetail = authorizationResult.fields.userDetail;
            return new GetAuthorizationResult(userDetail.isAuthenticate == 1, authorizationResult.isNew == 1);
        }
        return null;
    }

    public String getResourceByTagKey(CookieLoginKey entity, AccountInfo userAccount, String tagKey) throws QCloudClientException {
        // This Cookie list is sent as extra headers alongside the Cookie header that
        // getConsoleRequest always adds, and its uin is taken from the account nickname.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        List<String> cookieValue = new LinkedList<>();
        cookieValue.add(String.format("uin=%s", userAccount.getNickname()));
        cookieValue.add(String.format("skey=%s", entity.getSkey()));
        headers.put("Cookie", cookieValue);
        Map<String, String> query = new HashMap<String, String>();
        query.put("_", String.valueOf(System.currentTimeMillis() / 1000));
        query.put("tagKey", tagKey);
        HttpRequest<String> request = getConsoleRequest("cos5.cloud.tencent.com", "tag/getResourceByTagKey",
                "GET", query, headers, entity);
        HttpResult<String> result = resolveRequest(request);
        String content = result.content();
        // A JSON object body comes back re-serialized without its original whitespace; an array,
        // plain text or empty body gives an empty string.
        try {
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * True only when the reply is a JSON object whose code reads as the integer 0. Any other code,
     * a missing code or a non-object body gives false, while transport failures still throw from
     * resolveRequest.
     */
    public boolean openCOSService(CookieLoginKey entity, AccountInfo userAccount) throws QCloudClientException {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        List<String> cookieValue = new LinkedList<>();
        cookieValue.add(String.format("uin=%s", userAccount.getNickname()));
        cookieValue.add(String.format("skey=%s", entity.getSkey()));
        headers.put("Cookie", cookieValue);
        Map<String, String> query = new HashMap<String, String>();
        query.put("_", String.valueOf(System.currentTimeMillis() / 1000));
        HttpRequest<String> request = getConsoleRequest("cos5.cloud.tencent.com", "cosbrowser/api/subscribe-cos",
                "GET", query, headers, entity);
        HttpResult<String> result = resolveRequest(request);
        String content = result.content();
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            if(code == 0) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
