/*
 * A Serializable holder that lets a route's parameter map travel in a fragment's argument Bundle;
 * FlutterEngineManager fills it and BaseFlutterFragment reads it back.
 */
package com.qcloud.cos.client.ui.flutter;

import java.io.Serializable;
import java.util.Map;

public class RouteParams implements Serializable {

    private Map<String, Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
