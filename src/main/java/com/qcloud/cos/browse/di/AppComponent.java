package com.qcloud.cos.browse.di;

import com.qcloud.cos.browse.repository.DomainRepository;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.browse.resource.repository.AccessPathRepository;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import javax.inject.Singleton;

/**
 * Getter names do not match their return types, so go by the type returned.
 */
@Singleton
public interface AppComponent {
    DomainRepository getDomainRepository();

    ObjectRepository getBucketRepository();

    SharedFileHandler getTaskRepository();

    AccessPathRepository getRequestRepository();
}
