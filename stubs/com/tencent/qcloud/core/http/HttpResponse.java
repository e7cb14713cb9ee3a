// Stand-in for the object-storage foundation's HTTP response wrapper (stubs/, see README).
package com.tencent.qcloud.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpResponse<T> {
    private final HttpRequest<T> request;
    private final Response response;

    HttpResponse(HttpRequest<T> request, Response response) {
        this.request = request;
        this.response = response;
    }

    public HttpRequest<T> request() {
        return request;
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String header(String name) {
        return response.header(name);
    }

    public Map<String, List<String>> headers() {
        Map<String, List<String>> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(response.headers().toMultimap());
        return headers;
    }

    public long contentLength() {
        return response.body() == null ? 0 : response.body().contentLength();
    }

    public String string() throws IOException {
        return response.body() == null ? null : response.body().string();
    }

    public InputStream byteStream() {
        return response.body() == null ? null : response.body().byteStream();
    }

    void close() {
        response.close();
    }
}
