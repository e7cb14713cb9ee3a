// Stand-in for the object-storage foundation's HTTP task (stubs/, see README).
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpTask<T> {
    private final HttpRequest<T> request;
    private final OkHttpClient client;

    HttpTask(HttpRequest<T> request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    /**
     * This stub sends the request once with only the headers and body the request already holds;
     * the library's task also signs a QCloudHttpRequest with its configured signer before sending,
     * which never happens here.
     */
    @SuppressWarnings("unchecked")
    public HttpResult<T> executeNow() throws QCloudClientException, QCloudServiceException {
        Request.Builder builder = new Request.Builder().url(request.url());
        for (Map.Entry<String, List<String>> entry : request.headers().entrySet()) {
            for (String value : entry.getValue()) {
                builder.addHeader(entry.getKey(), value);
            }
        }
        RequestBody body = request.body() == null ? null : request.body().body();
        String method = request.method();
        if (body == null && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))) {
            body = RequestBody.create(null, new byte[0]);
        }
        builder.method(method, body);
        Response response;
        try {
            response = client.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new QCloudClientException(e);
        }
        HttpResponse<T> httpResponse = new HttpResponse<>(request, response);
        try {
            T content;
            ResponseBodyConverter<T> converter = request.converter();
            if (converter != null) {
                content = converter.convert(httpResponse);
            } else {
                String text = httpResponse.string();
                if (!httpResponse.isSuccessful()) {
                    QCloudServiceException e = new QCloudServiceException(text);
                    e.setStatusCode(httpResponse.code());
                    e.setErrorCode(httpResponse.message());
                    throw e;
                }
                content = (T) text;
            }
            return new HttpResult<>(httpResponse, content);
        } catch (IOException e) {
            throw new QCloudClientException(e);
        } finally {
            httpResponse.close();
        }
    }
}
