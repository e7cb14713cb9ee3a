package app.login;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;

public class HttpHelper {
    /**
     * Runs the request on the calling thread. A service error reaches the caller as a client
     * error, as client errors do.
     */
    public static HttpResult<String> executeRequest(HttpRequest<String> httpRequest) throws QCloudClientException {
        QCloudHttpClient httpClient = QCloudHttpClient.getDefault();
        HttpResult<String> result = null;
        try {
            result = httpClient.resolveRequest(httpRequest).executeNow();
        } catch (QCloudServiceException e) {
            throw new QCloudClientException(e);
        }
        return result;
    }
}
