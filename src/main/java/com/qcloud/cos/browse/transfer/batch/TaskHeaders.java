/*
 * Holds a map from header names to values, exposed through one getter.
 */
package com.qcloud.cos.browse.transfer.batch;

import java.util.Map;

public class TaskHeaders {
    private Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

}
