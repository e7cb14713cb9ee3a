// Stand-in for the object-storage SDK's object upload request (bytes, file path, content URI or URL source) (stubs/, see README).
package com.tencent.cos.xml.model.object;

import android.net.Uri;

import com.tencent.cos.xml.model.tag.UrlUploadPolicy;

import java.net.URL;

public class PutObjectRequest extends ObjectRequest {
    private byte[] data;
    private String srcPath;
    private Uri uri;
    private URL url;
    private UrlUploadPolicy urlUploadPolicy;

    public PutObjectRequest(String bucket, String cosPath, byte[] data) {
        super(bucket, cosPath);
        this.data = data;
    }

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public PutObjectRequest(String bucket, String cosPath, Uri uri) {
        super(bucket, cosPath);
        this.uri = uri;
    }

    public PutObjectRequest(String bucket, String cosPath, URL url) {
        super(bucket, cosPath);
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public Uri getUri() {
        return uri;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrlUploadPolicy(UrlUploadPolicy urlUploadPolicy) {
        this.urlUploadPolicy = urlUploadPolicy;
    }

    public UrlUploadPolicy getUrlUploadPolicy() {
        return urlUploadPolicy;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
