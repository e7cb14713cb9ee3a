/*
 * Serializes any object to a JSON string through one shared Gson instance.
 */
package com.qcloud.cos.base.ui.util;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
