/*
 * execute lists the similar objects once and puts taken together with their file names into one
 * array. It returns the strategy's pick from that array, or null when the listing does not come
 * back as a Wrapper.
 */
package com.qcloud.cos.base.coslib.api.action;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.result.BatchObjectsResult;
import com.qcloud.cos.base.coslib.api.strategy.DefaultRenameStrategy;
import com.qcloud.cos.base.coslib.api.strategy.RenameStrategy;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.PathUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Lists objects in directory that are similar to name and lets DefaultRenameStrategy pick a name
 * not among them nor among taken.
 */
public class SimilarRenameAction {
    private ApiService apiService;
    private String region;
    private String bucket;
    private String directory;
    private String name;
    private String[] taken;
    private RenameStrategy renameStrategy;

    public SimilarRenameAction(ApiService apiService,
                               String region,
                               String bucket,
                               String directory,
                               String name,
                               String[] taken) {
        this.apiService = apiService;
        this.region = region;
        this.bucket = bucket;
        this.directory = directory;
        this.name = name;
        this.taken = taken;
        this.renameStrategy =new DefaultRenameStrategy();
    }

    /**
     * 请注意，此操作不是原子性的
     */

    public String execute() {
        ValueFactory<BatchObjectsResult>  rst = apiService.listObjectAllSimilar(region, bucket, directory, name);
        if (rst instanceof Wrapper) {
            List<String> keys =  ((BatchObjectsResult) ((Wrapper)rst).getValue()).successKeys;
            // The array starts as a copy of taken with room for the listed keys. For example,
            // taken ["a(1)"] plus 2 keys gives length 3, and the listed names fill indexes 1 and
            // 2.
            String[] existed = Arrays.copyOf(taken, keys.size() + taken.length);
            for (int i = 0; i < keys.size(); i++) {
                 // Listed keys are full object paths, and only their file names are compared with
                 // name.
                 existed[taken.length + i] =  PathUtils.getFileName(keys.get(i));
            }
            return renameStrategy.rename(name, existed);
        }
        else {
            // Any result other than a Wrapper yields null, and COSBatchRenameAction then returns
            // null for the whole batch.
            return null;
        }
    }
}
