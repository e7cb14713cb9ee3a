/*
 * Singleton built by injection from MediaObservers. Requesting it forces the media observers, and
 * their content-observer registrations, to be created.
 */
package com.qcloud.cos.transfer.backup;

import com.qcloud.cos.transfer.backup.media.observer.MediaObservers;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TransferController {
    @Inject
    public TransferController(MediaObservers mediaObservers) {

    }
}
