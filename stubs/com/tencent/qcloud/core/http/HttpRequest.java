// Stand-in for the object-storage foundation's HTTP request and its builder (stubs/, see README).
package com.tencent.qcloud.core.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest<T> {
    private URL url;
    private final String method;
    private final Map<String, List<String>> headers;
    private final RequestBodySerializer body;
    private final ResponseBodyConverter<T> converter;
    private final Object tag;

    protected HttpRequest(Builder<T> builder) {
        this.url = builder.buildUrl();
        this.method = builder.method == null ? "GET" : builder.method.toUpperCase();
        this.headers = builder.headers;
        this.body = builder.body;
        this.converter = builder.converter;
        this.tag = builder.tag;
        if (builder.userAgent != null && !headers.containsKey("User-Agent")) {
            addHeader("User-Agent", builder.userAgent);
        }
    }

    public URL url() {
        return url;
    }

    public void setUrl(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String method() {
        return method;
    }

    public String host() {
        return url.getHost();
    }

    public Object tag() {
        return tag;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public void addHeader(String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<>();
            headers.put(name, values);
        }
        values.add(value);
    }

    RequestBodySerializer body() {
        return body;
    }

    ResponseBodyConverter<T> converter() {
        return converter;
    }

    public static class Builder<T> {
        URL url;
        String method;
        String scheme = "https";
        String host;
        String path = "/";
        final Map<String, String> queries = new LinkedHashMap<>();
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        RequestBodySerializer body;
        ResponseBodyConverter<T> converter;
        Object tag;
        String userAgent;

        public Builder<T> url(URL url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(String method) {
            this.method = method;
            return this;
        }

        public Builder<T> scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder<T> host(String host) {
            this.host = host;
            return this;
        }

        public Builder<T> path(String path) {
            this.path = path;
            return this;
        }

        public Builder<T> tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            if (name != null && value != null) {
                List<String> values = headers.get(name);
                if (values == null) {
                    values = new ArrayList<>();
                    headers.put(name, values);
                }
                values.add(value);
            }
            return this;
        }

        public Builder<T> addHeaders(Map<String, List<String>> headers) {
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        addHeader(entry.getKey(), value);
                    }
                }
            }
            return this;
        }

        public Builder<T> query(String name, String value) {
            if (name != null) {
                queries.put(name, value);
            }
            return this;
        }

        public Builder<T> query(Map<String, String> queries) {
            if (queries != null) {
                this.queries.putAll(queries);
            }
            return this;
        }

        public Builder<T> body(RequestBodySerializer body) {
            this.body = body;
            return this;
        }

        public Builder<T> converter(ResponseBodyConverter<T> converter) {
            this.converter = converter;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }

        URL buildUrl() {
            StringBuilder text = new StringBuilder();
            if (url != null) {
                text.append(url.toString());
            } else {
                text.append(scheme).append("://").append(host);
                if (path == null || !path.startsWith("/")) {
                    text.append('/');
                }
                if (path != null) {
                    text.append(path);
                }
            }
            if (!queries.isEmpty()) {
                text.append(text.indexOf("?") < 0 ? '?' : '&');
                boolean first = true;
                for (Map.Entry<String, String> entry : queries.entrySet()) {
                    if (!first) {
                        text.append('&');
                    }
                    first = false;
                    text.append(encode(entry.getKey()));
                    if (entry.getValue() != null) {
                        text.append('=').append(encode(entry.getValue()));
                    }
                }
            }
            try {
                return new URL(text.toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
