/*
 * Finds a name under directory that apiService.isExist reports as free. It tries the name
 * unchanged first, then TimestampRenameStrategy with retry 0, 1, 2 and so on. A StringValue from
 * the existence check is passed on through ValueFactory.ofString, and a free name is returned
 * wrapped.
 */
package com.qcloud.cos.base.coslib.api.action;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.strategy.SimpleRenameStrategy;
import com.qcloud.cos.base.coslib.api.strategy.TimestampRenameStrategy;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

public class TimestampRenameAction implements RenameObjectAction {
    private ApiService apiService;
    private String region;
    private String bucket;
    private String directory;

    public TimestampRenameAction(ApiService apiService, String region, String bucket,
                                 String directory) {
        this.apiService = apiService;
        this.region = region;
        this.bucket = bucket;
        this.directory = directory;
    }

    private ValueFactory<Boolean> isExist(String prefix, String name, SimpleRenameStrategy renameStrategy) {
        // The existence check covers the directory prefix joined with the candidate name, not the
        // bare name.
        return apiService.isExist(region, bucket, prefix.concat(rename(name, renameStrategy)));
    }

    @Override
    public ValueFactory<String> rename(String name) {
        int retry = 0;
        SimpleRenameStrategy renameStrategy = null;

        // The strategy is still null here, so the first check uses the name exactly as given.
        ValueFactory<Boolean> isExist = isExist(directory, name, renameStrategy);
        while (true) {
            if (isExist instanceof StringValue){
                return ValueFactory.ofString(((StringValue)isExist).getValue());
            }
            // Anything other than a Wrapper holding false, whether the name is taken or some other
            // result type, moves on to the next timestamp candidate.
            if (!(isExist instanceof Wrapper && !(Boolean) ((Wrapper) isExist).getValue())) {
                renameStrategy = new TimestampRenameStrategy(retry);
                retry++;
                isExist = isExist(directory, name, renameStrategy);
            }  else {
               // The free name is rebuilt from the same strategy whose check just returned false.
               return ValueFactory.ofWrapper(rename(name, renameStrategy));
            }
        }
    }

    private String rename(String name, SimpleRenameStrategy renameStrategy) {
        // A null strategy stands for the unchanged name.
        return renameStrategy != null ? renameStrategy.rename(name) : name;
    }
}
