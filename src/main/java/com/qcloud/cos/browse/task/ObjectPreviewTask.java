/*
 * Runnable that makes a local copy of an object for preview, named after its etag under the
 * external cache's preview directory. If that file already exists, its path is returned at once.
 * Otherwise the object is downloaded, and the result LiveData reports either the local path or the
 * error message.
 */
package com.qcloud.cos.browse.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.cos.ObjectApi;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.FileUtils;

import app.bucket.ComponentHolder;

import java.io.File;

public class ObjectPreviewTask implements Runnable {

    private COSUri cosUri;

    private MutableLiveData<Resource<String>> resultLiveData;

    private String localPath;

    public ObjectPreviewTask(COSUri cosUri) {
        this.cosUri = cosUri;
        resultLiveData = new MutableLiveData<>();
        // Naming by etag gives a changed object a new file, and two keys with the same etag share
        // one cached file.
        localPath = new File(CosApplication.getInstance().getContext().getExternalCacheDir(),
                "preview/" + cosUri.etag).getPath();
    }

    public LiveData<Resource<String>> getResult() {
        return resultLiveData;
    }

    @Override
    public void run() {
        if (new File(localPath).exists()) {
            LogHelper.debug("GetObjectTask", "hit cache " + cosUri.key);
            resultLiveData.postValue(Resource.success(localPath));
            return;
        }

        // The download is written to a temporary path and renamed to localPath when getObject
        // reports success. The exists check in run only looks at localPath.
        String tempPath = localPath + "_temp";
        ObjectApi objectApi = ComponentHolder.getInstance().getObjectApi();
        LiveData<ValueFactory<Boolean>> getObjectResult = objectApi.getObject(cosUri.region, cosUri.bucket,
                cosUri.key, tempPath);
        getObjectResult.observeForever(new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> valueFactory) {
                // Only a Wrapper result moves the temporary file into place. A StringValue carries
                // the error text and leaves localPath absent, so the next run downloads again.
                if (valueFactory instanceof Wrapper) {
                    FileUtils.renameFile(tempPath, localPath);
                    resultLiveData.postValue(Resource.success(localPath));
                } else if (valueFactory instanceof StringValue) {
                    resultLiveData.postValue(Resource.error(((StringValue) valueFactory).getValue(), null));
                }
            }
        });
    }
}
