package com.qcloud.cos.base.ui.model.redpoint;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Public entry points over abstract queries that RedPointDaoImpl implements.
 */
public abstract class RedPointDao {

    abstract RedPointInfo queryByPath(String path);

    abstract LiveData<List<RedPointInfo>> queryAll();

    abstract void insert(List<RedPointInfo> list);

    abstract void delete(List<RedPointInfo> list);

    /**
     * Query {@link RedPointInfo} by {@code path}.
     *
     * @param path the path
     * @return the {@link RedPointInfo} with path
     */
    public RedPointInfo getByPath(String path) {
        return queryByPath(path);
    }

    /**
     * Get all {@link RedPointInfo} live data.
     *
     * @return the live data
     */
    public LiveData<List<RedPointInfo>> getRedPoints() {
        return queryAll();
    }

    /**
     * Inserts or replaces the first two lists and deletes the third; null or empty lists are skipped.
     */
    public void updateAll(List<RedPointInfo> insert,
                          List<RedPointInfo> update,
                          List<RedPointInfo> delete) {
        // Order matters: inserts, then updates, then deletes. A path that is in both update and
        // delete ends up deleted. This method is not atomic on its own; RedPointDaoImpl wraps it
        // in a transaction.
        if (insert != null && insert.size() > 0) {
            insert(insert);
        }
        if (update != null && update.size() > 0) {
            // Updates reuse insert, which replaces any row with the same path.
            insert(update);
        }
        if (delete != null && delete.size() > 0) {
            delete(delete);
        }
    }
}
