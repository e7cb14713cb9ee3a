// Stand-in for the object-storage foundation's converter that saves a response body to a file (stubs/, see README).
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ResponseFileConverter<T> extends ResponseBodyConverter<T> {
    private final String filePath;
    private final long offset;

    public ResponseFileConverter(String filePath, long offset) {
        this.filePath = filePath;
        this.offset = offset;
    }

    @Override
    public T convert(HttpResponse<T> response) throws QCloudClientException, QCloudServiceException {
        if (!response.isSuccessful()) {
            QCloudServiceException e = new QCloudServiceException(response.message());
            e.setStatusCode(response.code());
            throw e;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = response.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new QCloudClientException(e);
        }
        return null;
    }
}
