/*
 * Turns EventLog objects into LogRecord entries and hands them to a shared LogUploader, and also
 * logs the outcome of each upload as a record of its own. init must run first: it builds the
 * uploader config, creates the token and pending-event maps, and reads the version name by
 * reflection; the other methods rely on those fields. A timed event goes through startEvent and
 * then finishEvent, which fills in the duration and error data and sends it; recordError and
 * recordEvent send with no timing. Credentials for the upload come from a static provider that
 * asks the cloud API service for them.
 */
package app.analytics.event;

import android.content.Context;
import android.os.Build;

import app.bucket.ComponentHolder;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.common.QCloudAuthenticationException;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.ConnectionRepository;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.cls.DiscardPolicy;
import sdk.cls.LogConfig;
import sdk.cls.LogRecord;
import sdk.cls.LogUploader;
import sdk.cls.UploadCallback;
import sdk.cls.UploadRequest;
import app.channel.core.util.ChannelUtils;

public class EventLogManager {
    /**
     * Shared by all instances. When fetching the upload config fails with a service or client
     * exception, the trace is printed and a client exception wrapping an authentication exception
     * is thrown instead.
     */
    private static BasicLifecycleCredentialProvider credentialProvider = new BasicLifecycleCredentialProvider() {
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            try {
                return ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false).getCLSUploadConfig().getCredentials();
            } catch (QCloudServiceException | QCloudClientException e) {
                e.printStackTrace();
                throw new QCloudClientException(new QCloudAuthenticationException("cannot get credential for CLS upload"));
            }
        }
    };
    private LogUploader logger;
    /**
     * Keyed by token with the controlId as value: addToken stores them in that order, and
     * removeToken looks up and removes by token.
     */
    private Map<String, String> tokens;
    /**
     * Events started by startEvent and not yet finished, keyed by the token that call returned.
     */
    private Map<String, EventLog> pendingEvents;
    private String appVersion;
    /**
     * Given to the uploader config so that each upload request's outcome is reported back through
     * reportUploadResult.
     */
    private UploadCallback reportCallback = (request, successful, err) -> reportUploadResult(request, successful, err);
    // Records older than three days or retried 20 times are dropped.
    private DiscardPolicy discardPolicy = record -> System.currentTimeMillis() - record.timestamp >= TimeUnit.DAYS.toMillis(3L) || record.getRetryCount() >= 20;
    /**
     * Null until setGlobalParams receives a non-empty map; the params provider set in init returns
     * this field when called, so the uploader sees whichever map is current at that moment.
     */
    private Map<String, String> globalParams = null;

    /**
     * The JVM initializes this holder class on the first getInstance call, so the singleton is
     * created lazily and only once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final EventLogManager INSTANCE = new EventLogManager();
    }

    public static EventLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        LogConfig.Builder builder = new LogConfig.Builder();
        builder.setParamsProvider(() -> getGlobalParams());
        builder.setRegion("ap-shanghai");
        builder.setCredentialProvider(credentialProvider);
        builder.setDiscardPolicy(this.discardPolicy);
        builder.setUploadCallback(this.reportCallback);
        LogConfig config = builder.build();
        // The uploader is itself a singleton; it is initialized with the config only at the end of
        // init, after appVersion has been read.
        this.logger = LogUploader.getInstance();
        this.pendingEvents = new HashMap();
        this.tokens = new HashMap();
        try {
            // If the class or the field is missing, the trace is printed and appVersion stays
            // null, so the "ua" values become "android-null".
            Class<?> buildConfig = Class.forName("com.qcloud.base.client.BuildConfig");
            Field version = buildConfig.getField("VERSION_NAME");
            this.appVersion = (String) version.get(buildConfig);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        this.logger.init(context, config);
    }

    public void setGlobalParams(Map<String, String> globalParams) {
        // Null or empty input is ignored and the previous map is kept; otherwise a copy is stored,
        // so later changes by the caller to their map do not reach it.
        if (globalParams == null || globalParams.size() == 0) {
            return;
        }
        this.globalParams = new HashMap(globalParams);
        this.logger.flush(false);
    }

    public void addToken(String controlId, String token) {
        this.tokens.put(token, controlId);
    }

    public String removeToken(String token) {
        return this.tokens.remove(token);
    }

    // The token carries the start time so the duration can be computed when the event finishes.
    public String startEvent(EventLog event) {
        // Example: a call at 5000 ms returns token "t-5000".
        String token = "t-" + System.currentTimeMillis();
        this.pendingEvents.put(token, event);
        return token;
    }

    public void finishEvent(String token, Exception err) {
        // remove makes each token usable only once; an unknown or already finished token is
        // ignored and nothing is sent.
        EventLog event = this.pendingEvents.remove(token);
        if (event == null) {
            return;
        }
        // Strips the "t-" prefix and subtracts: token "t-5000" finished at 5250 gives durationMs
        // 250. The event is then sent with immediately set to false.
        event.setDurationMs(System.currentTimeMillis() - Long.parseLong(token.replace("t-", "")));
        recordError(event, err, false);
    }

    /**
     * A null err matches neither exception type, so applyErrorInfo records status 200 for it.
     */
    public void recordError(EventLog event, Exception err, boolean immediately) {
        applyErrorInfo(event, err);
        recordEvent(event, immediately);
    }

    public void recordEvent(EventLog event, boolean immediately) {
        send(buildLogRecord(event), immediately);
    }

    /**
     * Writes the record to the debug log before queuing it; immediately is passed to
     * LogUploader.log unchanged.
     */
    public void send(LogRecord record, boolean immediately) {
        QCloudLogger.d("EventLogManager", record.toString());
        this.logger.log(record, immediately);
    }

    private Map getGlobalParams() {
        return this.globalParams;
    }

    /**
     * Builds a flat string map for the record. type, costTime, statusCode, ua and device are
     * always put; every other key is added only when its source value is set.
     */
    private LogRecord buildLogRecord(EventLog event) {
        JSONObject extras;
        String extrasStr = null;
        // The size is sent only when it is positive, wrapped in a JSON object string such as
        // {"fileSize":1024}; if the JSON call throws, the extras key is left out.
        if (event.getFileSize() > 0) {
            try {
                extras = new JSONObject();
                extras.put("fileSize", event.getFileSize());
                extrasStr = extras.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap params = new HashMap();
        params.put("type", event.getCategory());
        // The account nickname goes under "uin" only when a current account exists.
        AccountInfo info = CurrentAccount.getInstance().getAccount();
        if (info != null) {
            params.put("uin", info.getNickname());
        }
        if (event.getRemoteAddress() != null) {
            try {
                StringBuilder sb = new StringBuilder();
                // The remote address is resolved through the connection repository's DNS record,
                // and the host addresses are joined with no separator; if the lookup throws
                // UnknownHostException, remoteAddr is left out.
                for (InetAddress addr : ConnectionRepository.getInstance().getDnsRecord(event.getRemoteAddress())) {
                    sb.append(addr.getHostAddress());
                }
                params.put("remoteAddr", sb.toString());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        params.put("costTime", String.valueOf(event.getDurationMs()));
        params.put("statusCode", String.valueOf(event.getStatusCode()));
        if (event.getRequestId() != null) {
            params.put("requestId", event.getRequestId());
        }
        if (event.getErrorCode() != null) {
            params.put("code", event.getErrorCode());
        }
        if (event.getErrorMessage() != null) {
            params.put("message", event.getErrorMessage());
        }
        if (event.getPageName() != null) {
            params.put("rId", event.getPageName());
        }
        params.put("ua", "android-" + this.appVersion);
        // Locale.ENGLISH keeps the formatting independent of the device locale; the result is the
        // device name, "-android", then the OS release.
        params.put("device", String.format(Locale.ENGLISH, "%s-android%s", ChannelUtils.getDeviceName(), Build.VERSION.RELEASE));
        if (extrasStr != null) {
            params.put("extras", extrasStr);
        }
        return new LogRecord(params, event.getAppName());
    }

    /**
     * A service exception supplies the status, error code, message and request id; a client
     * exception supplies only the message and leaves statusCode as it was; any other value, null
     * included, sets statusCode to 200.
     */
    private void applyErrorInfo(EventLog event, Exception err) {
        if (err instanceof QCloudServiceException) {
            QCloudServiceException cosError = (QCloudServiceException) err;
            event.setStatusCode(cosError.getStatusCode());
            event.setErrorCode(cosError.getErrorCode());
            event.setErrorMessage(cosError.getErrorMessage());
            event.setRequestId(cosError.getRequestId());
        } else if (err instanceof QCloudClientException) {
            QCloudClientException clientErr = (QCloudClientException) err;
            event.setErrorMessage(clientErr.getMessage());
        } else {
            event.setStatusCode(200);
        }
    }

    /**
     * Reports the uploader's own result as a separate "cls_upload" record that is queued without
     * the immediate flag. It carries 200 on success, the service fields on a service error, and
     * otherwise status 0 with the exception message, plus the request's contentLength in each
     * case.
     */
    private void reportUploadResult(UploadRequest result, boolean successful, Exception err) {
        Map<String, String> params = new HashMap<>();
        if (successful) {
            params.put("statusCode", "200");
        } else if (err instanceof QCloudServiceException) {
            QCloudServiceException cosError = (QCloudServiceException) err;
            params.put("statusCode", String.valueOf(cosError.getStatusCode()));
            params.put("code", cosError.getErrorCode());
            params.put("message", cosError.getErrorMessage());
            params.put("requestId", cosError.getRequestId());
        } else {
            params.put("statusCode", "0");
            QCloudClientException clientError = (QCloudClientException) err;
            params.put("message", clientError.getMessage());
        }
        params.put("ua", "android-" + this.appVersion);
        params.put("contentLength", String.valueOf(result.getContentLength()));
        send(new LogRecord(params, "cls_upload"), false);
    }
}
