/*
 * Singleton store that receives a RedDotDao by injection and builds a RedDotQueue when
 * constructed.
 */
package com.qcloud.cos.base.ui.reddot.data;

import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RedDotStore {

    @Inject
    public RedDotStore(RedDotDao redDotDao) {
        new RedDotQueue();
    }
}
