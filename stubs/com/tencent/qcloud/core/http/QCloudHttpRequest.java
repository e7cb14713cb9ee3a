// Stand-in for the object-storage foundation's signed-service HTTP request and its builder (stubs/, see README).
package com.tencent.qcloud.core.http;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class QCloudHttpRequest<T> extends HttpRequest<T> {

    protected QCloudHttpRequest(Builder<T> builder) {
        super(builder);
    }

    /**
     * This stub's builder overrides only the plain request setters; the library's builder also
     * takes a signer for the request, which cannot be set here.
     */
    public static class Builder<T> extends HttpRequest.Builder<T> {

        @Override
        public Builder<T> url(URL url) {
            super.url(url);
            return this;
        }

        @Override
        public Builder<T> method(String method) {
            super.method(method);
            return this;
        }

        @Override
        public Builder<T> scheme(String scheme) {
            super.scheme(scheme);
            return this;
        }

        @Override
        public Builder<T> host(String host) {
            super.host(host);
            return this;
        }

        @Override
        public Builder<T> path(String path) {
            super.path(path);
            return this;
        }

        @Override
        public Builder<T> tag(Object tag) {
            super.tag(tag);
            return this;
        }

        @Override
        public Builder<T> userAgent(String userAgent) {
            super.userAgent(userAgent);
            return this;
        }

        @Override
        public Builder<T> addHeader(String name, String value) {
            super.addHeader(name, value);
            return this;
        }

        @Override
        public Builder<T> addHeaders(Map<String, List<String>> headers) {
            super.addHeaders(headers);
            return this;
        }

        @Override
        public Builder<T> query(String name, String value) {
            super.query(name, value);
            return this;
        }

        @Override
        public Builder<T> query(Map<String, String> queries) {
            super.query(queries);
            return this;
        }

        @Override
        public Builder<T> body(RequestBodySerializer body) {
            super.body(body);
            return this;
        }

        @Override
        public Builder<T> converter(ResponseBodyConverter<T> converter) {
            super.converter(converter);
            return this;
        }

        @Override
        public QCloudHttpRequest<T> build() {
            return new QCloudHttpRequest<>(this);
        }
    }
}
