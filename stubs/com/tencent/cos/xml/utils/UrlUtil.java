// Stand-in for the object-storage SDK's URL source helper (stubs/, see README).
package com.tencent.cos.xml.utils;

import com.tencent.cos.xml.model.tag.UrlUploadPolicy;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlUtil {

    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /** Asks the source with a HEAD request (hosts mapped by cos.stub.hosts) for its length and range support. */
    public static UrlUploadPolicy getUrlUploadPolicy(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(QCloudHttpClient.hostMapping())
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            if (!response.isSuccessful()) {
                return new UrlUploadPolicy(UrlUploadPolicy.Type.NOTSUPPORT, -1);
            }
            String length = response.header("Content-Length");
            long fileLength = length == null ? -1 : Long.parseLong(length);
            if ("bytes".equalsIgnoreCase(response.header("Accept-Ranges")) && fileLength >= 0) {
                return new UrlUploadPolicy(UrlUploadPolicy.Type.RANGE, fileLength);
            }
            return new UrlUploadPolicy(UrlUploadPolicy.Type.ENTIRETY, fileLength);
        } catch (Exception e) {
            return new UrlUploadPolicy(UrlUploadPolicy.Type.NOTSUPPORT, -1);
        }
    }
}
