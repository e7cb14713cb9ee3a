// Stand-in for the object-storage foundation's request body holder (stubs/, see README).
package com.tencent.qcloud.core.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * This stub builds bodies only from a string or a byte array; the library's serializer also builds
 * them from files, URIs and streams.
 */
public class RequestBodySerializer {
    private final RequestBody body;

    private RequestBodySerializer(RequestBody body) {
        this.body = body;
    }

    public static RequestBodySerializer string(String contentType, String content) {
        return new RequestBodySerializer(RequestBody.create(contentType == null ? null : MediaType.parse(contentType), content == null ? "" : content));
    }

    public static RequestBodySerializer bytes(String contentType, byte[] content) {
        return new RequestBodySerializer(RequestBody.create(contentType == null ? null : MediaType.parse(contentType), content));
    }

    RequestBody body() {
        return body;
    }
}
