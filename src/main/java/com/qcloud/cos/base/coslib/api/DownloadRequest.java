/*
 * Holds the COS URIs to download and the isInsertMediaStore flag, which the one-argument
 * constructor leaves false.
 */
package com.qcloud.cos.base.coslib.api;

import java.util.List;

public class DownloadRequest {
    public List<COSUri> cosUris;
    public boolean isInsertMediaStore;

    public DownloadRequest(List<COSUri> cosUris) {
        this.cosUris = cosUris;
    }

    public DownloadRequest(List<COSUri> cosUris, boolean isInsertMediaStore) {
        this.cosUris = cosUris;
        this.isInsertMediaStore = isInsertMediaStore;
    }
}
