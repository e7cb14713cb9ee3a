package com.qcloud.cos.base.coslib.api.action;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.strategy.DefaultRenameStrategy;
import com.qcloud.cos.base.coslib.api.strategy.RenameStrategy;

import java.util.Arrays;

/**
 * Picks a free name inside directory for each entry of names, with a separate listing per name;
 * names picked earlier in the batch count as taken.
 */
public class COSBatchRenameAction  {
    private ApiService apiService;
    private String region;
    private String bucket;
    private String directory;
    private String[] names;
    private RenameStrategy renameStrategy;

    public COSBatchRenameAction(ApiService apiService,
                                String region,
                                String bucket,
                                String directory,
                                String[] names) {
        this.apiService = apiService;
        this.region = region;
        this.bucket = bucket;
        this.directory = directory;
        this.names = names;
        this.renameStrategy =new DefaultRenameStrategy();
    }

    /**
     * 请注意，此操作不是原子性的
     */

    public String[] execute() {
        // rst[i] is the new name for names[i], free in the listing and among rst[0..i-1]. The first
        // failed lookup makes the whole batch return null, and names already resolved are dropped.
        String[] rst = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String simpleRst = new SimilarRenameAction(apiService, region, bucket, directory,
                    names[i], Arrays.copyOf(rst, i)).execute();
            if (simpleRst != null) {
                rst[i]= simpleRst;
            } else {
                return null;
            }
        }
        return rst;
    }

}
