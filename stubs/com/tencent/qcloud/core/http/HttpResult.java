// Stand-in for the object-storage foundation's converted HTTP result (stubs/, see README).
package com.tencent.qcloud.core.http;

import java.util.List;
import java.util.Map;

public class HttpResult<T> {
    private final int code;
    private final String message;
    private final Map<String, List<String>> headers;
    private final T content;

    HttpResult(HttpResponse<T> response, T content) {
        this.code = response.code();
        this.message = response.message();
        this.headers = response.headers();
        this.content = content;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T content() {
        return content;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
