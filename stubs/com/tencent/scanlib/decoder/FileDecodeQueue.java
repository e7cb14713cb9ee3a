// Stand-in for the scan library's FileDecodeQueue: decodes picked pictures on a worker thread (QBar.decodeFile by default) and hands the texts to the callback.
package com.tencent.scanlib.decoder;

import android.content.Context;

import com.tencent.qbar.QBar;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDecodeQueue {
    private static final FileDecodeQueue INSTANCE = new FileDecodeQueue();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Decoder decoder = QBar::decodeFile;

    public static FileDecodeQueue getInstance() {
        return INSTANCE;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    public void addDecodeTask(Context context, long taskTime, String path, FileDecodeCallBack callBack) {
        executor.execute(() -> callBack.afterDecode(taskTime, decoder.decode(path)));
    }

    public interface Decoder {

        List<QBar.QBarResult> decode(String path);
    }

    public interface FileDecodeCallBack {

        void afterDecode(long taskTime, List<QBar.QBarResult> results);
    }
}
