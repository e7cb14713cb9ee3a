/*
 * Serializable description of where a resource lives: an integer type tag, and for UriLocation a
 * primary URI string plus an optional fallback. URIs are stored as strings and parsed into Uri
 * objects on each getter call, while the base class returns null from getUri.
 */
package com.qcloud.cos.browse.resource.filter;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class ResourceLocation implements Serializable {

    public final int type;

    ResourceLocation(int type) {
        this.type = type;
    }

    /**
     * Without an explicit type the tag is -1.
     */
    ResourceLocation() {
        this(-1);
    }

    public Uri getUri() {
        return null;
    }

    public static class UriLocation extends ResourceLocation {
        public final String uri;
        public final String fallbackUri;

        /**
         * Converts the file to a file URI string and sets no fallback.
         */
        public UriLocation(int type, File file) {
            this(type, Uri.fromFile(file).toString(), null);
        }

        public Uri getUri() {
            return Uri.parse(uri);
        }

        public Uri getFallbackUri() {
            // Returns null instead of parsing when no fallback was given.
            return fallbackUri == null ? null : Uri.parse(fallbackUri);
        }

        public UriLocation(int type, String uri) {
            this(type, uri, null);
        }

        public UriLocation(int type, String uri, String fallbackUri) {
            super(type);
            this.uri = uri;
            this.fallbackUri = fallbackUri;
        }
    }
}
