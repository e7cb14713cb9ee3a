/*
 * Drives the screen that opens a received share link. It reads id, token and nopassword from the
 * link, asks the share service whether the share exists, and after the user enters an extract code
 * it posts that code to fetch the share's bucket, region and object paths. start and
 * verifyExtractCode run the network work on the networkIO executor, and each view update after
 * construction is posted to the main-thread executor. parseLink stores the id and link token in
 * fields that queryFiles reads later, so start must have parsed the link before verifyExtractCode
 * is called. Credentials saved on success are cleared by exit.
 */
package com.qcloud.cos.browse.resource.share;

import com.qcloud.cos.browse.R;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.ResourceIds;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import f.d.a.a.l.util.AesCipher;
import f.d.a.a.l.util.UrlUtils;
import app.login.HttpHelper;
import app.login2.LoginManager;
import app.login.di.LoginComponentHolder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePresenterImpl implements SharePresenter {

    public ShareView view;
    /**
     * Raw link passed in by the caller and parsed only in parseLink; an empty or null value ends
     * the flow with the invalid-link message.
     */
    private String shareUrl;

    private String shareId;
    private String token;
    /**
     * True only when the link's nopassword parameter is exactly "1"; it is passed to
     * view.checkSuccess after a successful check.
     */
    private boolean noPassword;

    /**
     * Login manager from the login component holder; it stores the share credentials built in
     * queryFiles and clears them in exit.
     */
    private LoginManager dataStore;

    public SharePresenterImpl(ShareView view, String shareUrl) {
        this.view = view;
        this.shareUrl = shareUrl;
        view.setPresenter(this);
        this.dataStore = LoginComponentHolder.get().loginManager();
    }

    /**
     * Runs on the networkIO executor and calls checkShare synchronously on that same thread, but
     * only when both id and token are non-empty. For example, a link with id=a&token=b and no
     * nopassword parameter is checked with noPassword false.
     */
    private void parseLink() {
        if (TextUtils.isEmpty(this.shareUrl)) {
            CosApplication.getInstance().getExecutors().mainThread().execute(this::showEmptyLinkError);


        } else {
            Uri uri = Uri.parse(shareUrl);
            shareId = uri.getQueryParameter("id");
            token = uri.getQueryParameter("token");
            noPassword = "1".equals(uri.getQueryParameter("nopassword"));

            if (TextUtils.isEmpty(shareId) || TextUtils.isEmpty(token)) {
                CosApplication.getInstance().getExecutors().mainThread().execute(this::showMissingParamsError);


            } else {
                checkShare();
            }

        }
    }

    private void showEmptyLinkError() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_invalid_link));
    }


    /**
     * Filled from the data object of a successful query response; accessCode is the key used to
     * decrypt both the link token and accessToken.
     */
    private String accessCode;
    private String accessToken;

    /**
     * Sends a blocking POST with the share id and extract code. A client exception hides the
     * loading state and ends the call. Otherwise the JSON code field picks the branch: "0"
     * decrypts and stores credentials, "ErrorExtractCode" asks the view to prompt again, and any
     * other code goes to handleQueryError with the server message.
     */
    private void queryFiles(String extractCode) {
        HttpResult<String> result = null;

        try {
            setLoading(true);

            result = HttpHelper.executeRequest(buildQueryRequest(extractCode));

            // Loading is switched off on both the normal path and the client-exception path, so
            // the view leaves the loading state either way.
            setLoading(false);

        } catch (QCloudClientException e) {
            e.printStackTrace();
            setLoading(false);


            CosApplication.getInstance().getExecutors().mainThread().execute(() -> showClientError(e));
            return;
        }

        String content = result.content();


        try {
            JSONObject jsonObject = new JSONObject(content);

            String code = jsonObject.getString("code");

            // Defaults to empty so that handleQueryError still has a non-null fallback when the
            // response has no message field.
            String message = "";

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");

            }

            if ("0".equals(code)) {
                JSONObject subJson = jsonObject.getJSONObject("data");
                accessCode = subJson.getString("accessCode");
                accessToken = subJson.getString("token");


                // Both the link token and the returned token are encrypted with the access code
                String shareToken = AesCipher.decrypt(token, accessCode);
                String tokenJsonParams = AesCipher.decrypt(accessToken, accessCode);

                // The decrypted token is a query-style string; its Region, Bucket, Prefix, files,
                // sid, token and expire entries are read below.
                Map<String, String> map = UrlUtils.parseQueryParams(tokenJsonParams);

                if (map != null) {
                    String region = map.get("Region");
                    String bucket = map.get("Bucket");
                    // Prefix is optional: a missing one becomes empty, and it is URL-decoded, so
                    // "dir%2Fsub%2F" becomes "dir/sub/".
                    String prefix = map.get("Prefix") != null ? map.get("Prefix") : "";
                    prefix = URLDecoder.decode(prefix, "utf-8");

                    List<String> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray();

                    if (!TextUtils.isEmpty(map.get("files"))) {
                        // files holds Base64 text of a JSON array of objects, each with a
                        // URL-encoded name. Each name is decoded and joined as prefix + name +
                        // "/", so prefix "dir/" and name "a" give "dir/a/". The same paths go both
                        // to the view's list and to the hint JSON.
                        String files = new String(Base64.decode(map.get("files"), Base64.NO_WRAP));
                        JSONArray fileArray = new JSONArray(files);

                        for (int i = 0; i < fileArray.length(); i++) {
                            JSONObject o = (JSONObject) fileArray.get(i);
                            String keyName = URLDecoder.decode(o.getString("name"), "utf-8");
                            keyName = prefix + keyName + "/";
                            list.add(keyName);

                            jsonArray.put(keyName);
                        }
                    }

                    String sid = map.get("sid");
                    // This local token comes from the decrypted map and shadows the field; the
                    // field, which holds the link's token, was already used above to derive
                    // shareToken.
                    String token = map.get("token");
                    // expire must be present and numeric. A missing or non-numeric value throws
                    // NumberFormatException, which the generic Exception handler turns into the
                    // query-failed message.
                    long expire =Long.parseLong( map.get("expire"));

                    // Hint JSON saved with the credentials: region, bucket, and the full prefix
                    // list under the key "prefixs".
                    JSONObject hintJson = new JSONObject();
                    hintJson.put("region", region);
                    hintJson.put("bucket", bucket);
                    hintJson.put("prefixs", jsonArray);

                    this.dataStore.saveShareCredentials(sid, shareToken, token, expire, hintJson.toString());

                    // region, bucket and list are captured for onQuerySuccess, which still rejects
                    // an empty region, bucket or list.
                    CosApplication.getInstance().getExecutors().mainThread().execute(() -> onQuerySuccess(region, bucket, list));
                } else {
                    CosApplication.getInstance().getExecutors().mainThread().execute(this::showQueryFailure);
                }
            } else if ("ErrorExtractCode".equals(code)) {
                CosApplication.getInstance().getExecutors().mainThread().execute(this::showExtractCodeError);
            } else {
                String finalMessage = message;
                CosApplication.getInstance().getExecutors().mainThread().execute(() -> handleQueryError(code, finalMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            CosApplication.getInstance().getExecutors().mainThread().execute(this::showUnknownFailure);
        } catch (Exception e) {
            e.printStackTrace();

            CosApplication.getInstance().getExecutors().mainThread().execute(this::showParseFailure);
        }

    }

    private void showExtractCodeError() {
        view.errorExtractCode();
    }

    private void showParseFailure() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_query_failed));

    }

    private void showQueryFailure() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_query_failed));

    }

    private void showClientError(QCloudClientException e) {
        view.shareFailure(e.getMessage());
    }

    /**
     * An empty path list counts as failure: a response with no files entry reaches here with an
     * empty list and shows the query-failed message.
     */
    private void onQuerySuccess(String region, String bucket, List<String> pathList) {
        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(bucket) || pathList == null || pathList.size() == 0) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_query_failed));
        } else {
            view.querySuccess(region, bucket, pathList);
        }
    }

    /**
     * Maps known server codes to localized messages; an unknown code shows the server's raw
     * message, which is empty when the response had none.
     */
    private void handleQueryError(String code, String message) {
        if ("NoSuchSid".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_no_such_sid));
        } else if ("ExpiredUrl".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_expired_url));
        } else if ("SthWrong".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_something_wrong));
        } else if ("InvalidParams".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_invalid_params));
        } else if ("GetAccessCodeWrong".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_access_code_wrong));
        } else {
            view.shareFailure(message);
        }
    }

    private void showUnknownFailure() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_query_failed));
    }

    private void showMissingParamsError() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_invalid_link));
    }

    /**
     * Called from the networkIO thread, so the view change is posted to the main thread rather
     * than made directly.
     */
    private void setLoading(boolean loading) {
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> showLoading(loading));
    }

    private void showLoading(boolean loading) {
        view.loading(loading);
    }

    /**
     * A JSONException here is only logged, so the request is still sent with whichever fields were
     * set.
     */
    private HttpRequest<String> buildQueryRequest(String extractCode) {
        JSONObject obj = new JSONObject();


        try {
            obj.put("id", this.shareId);
            obj.put("extract", extractCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("share.example")
                .path("/api/share/query")
                .method("POST")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .body(RequestBodySerializer.string("application/json;charset=utf-8", obj.toString()))
                .build();
    }

    /**
     * GET request with the share id as a query parameter; unlike the query request, it carries no
     * extract code.
     */
    private HttpRequest<String> buildCheckRequest() {
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("share.example")
                .path("/api/share/check")
                .query("id", this.shareId)
                .method("GET")
                .build();
    }


    /**
     * Called from parseLink on the networkIO thread, where it blocks on the check request. Code
     * "0" reports success with noPassword, any other code goes to handleCheckError, and a body
     * that is not JSON or lacks code shows the query-failed message.
     */
    public void checkShare() {
        HttpResult<String> result = null;

        try {
            setLoading(true);

            result = HttpHelper.executeRequest(buildCheckRequest());

            setLoading(false);

        } catch (QCloudClientException e) {
            e.printStackTrace();
            setLoading(false);


            CosApplication.getInstance().getExecutors().mainThread().execute(() -> showCheckClientError(e));
            return;
        }

        String content = result.content();


        try {
            JSONObject jsonObject = new JSONObject(content);

            String code = jsonObject.getString("code");

            String message = "";

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }

            if ("0".equals(code)) {
                CosApplication.getInstance().getExecutors().mainThread().execute(this::onCheckSuccess);

            } else {
                String finalMessage = message;
                CosApplication.getInstance().getExecutors().mainThread().execute(() -> handleCheckError(code, finalMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            CosApplication.getInstance().getExecutors().mainThread().execute(this::showCheckFailure);
        }

    }

    private void showCheckFailure() {
        view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_query_failed));
    }

    /**
     * Handles only part of the query codes; InvalidParams and GetAccessCodeWrong fall through to
     * the server message here.
     */
    private void handleCheckError(String code, String message) {
        if ("NoSuchSid".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_no_such_sid));
        } else if ("ExpiredUrl".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_expired_url));
        } else if ("SthWrong".equals(code)) {
            view.shareFailure(CosApplication.getInstance().getString(R.string.share_error_something_wrong));
        } else {
            view.shareFailure(message);
        }
    }

    private void onCheckSuccess() {
        view.checkSuccess(noPassword);
    }

    private void showCheckClientError(QCloudClientException e) {
        view.shareFailure(e.getMessage());
    }


    @Override
    public void start() {
        // Moves link parsing and the blocking check request off the caller's thread.
        CosApplication.getInstance().getExecutors().networkIO().execute(this::parseLink);
    }

    @Override
    public void verifyExtractCode(String extractCode) {
        // Each call posts a new query that sends the extract code exactly as given.
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> queryFiles(extractCode));
    }

    @Override
    public void exit() {
        // Removes the credentials saved by a successful query.
        dataStore.clearShareCredentials();
    }
}
