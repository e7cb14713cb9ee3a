/*
 * Caches the current user's bucket configuration rows from the database and answers lookups by
 * bucket name. observe subscribes to the DAO's LiveData for the user id from backup settings, and
 * each emission replaces the cached list. save writes a row on the disk executor, then re-queries
 * that user's rows into the same cache. findByBucket reads only the cache, so it returns null
 * until observe has delivered a list or a save has finished.
 */
package app.bucket;

import com.qcloud.cos.base.coslib.db.dao.BucketConfigDao;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BucketConfigManager {

    private BucketConfigDao dao = ComponentHolder.getInstance().getDatabase().bucketConfigDao();

    /**
     * Volatile because it is written from the LiveData callback and from the disk executor, and
     * read by findByBucket on the caller's thread.
     */
    private volatile List<BucketConfigEntity> configs;

    @Inject
    public BucketConfigManager() {
        super();
    }

    private void onConfigsLoaded(List<BucketConfigEntity> configs) {
        LogHelper.info(BucketConfigManager.class, "bucket config entity callback");
        this.configs = configs;
    }

    private void insertConfig(BucketConfigEntity configEntity) {
        final String configString = configEntity.toString();
        LogHelper.info(BucketConfigManager.class, "insert bucket config " + configString);
        final String daoString = dao.toString();
        LogHelper.info(BucketConfigManager.class, "insert dao is " + daoString);
        dao.insert(configEntity);
        // Re-reading right after the insert lets findByBucket see the new row without waiting for
        // the observer to fire.
        configs = dao.findByUserId(ComponentHolder.getInstance()
                .getBackupSettings().getUserId());
    }

    public BucketConfigEntity findByBucket(String bucket) {
        if (configs == null) {
            LogHelper.info(BucketConfigManager.class, "bucket config entity is null");
            return null;
        }
        // Iterates a snapshot, so a concurrent replacement of the field cannot change the list
        // mid-loop; the first entry whose bucket matches wins.
        final List<BucketConfigEntity> configs = new ArrayList<>(this.configs);
        for (BucketConfigEntity config : configs) {
            if (config.bucket.equals(bucket)) {
                return config;
            }
        }
        return null;
    }

    public void observe() {
        final String userId = ComponentHolder.getInstance()
                .getBackupSettings().getUserId();
        LogHelper.info(BucketConfigManager.class, "user id is " + userId);
        dao.observeByUserId(userId).observeForever(configs -> onConfigsLoaded(configs));
        final String daoString = dao.toString();
        LogHelper.info(BucketConfigManager.class, "observe dao is " + daoString);
    }

    public void save(BucketConfigEntity configEntity) {
        // A null entity is ignored; otherwise the insert and the reload run off the calling
        // thread.
        if (configEntity != null) {
            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
                insertConfig(configEntity);
            });
        }
    }

}
