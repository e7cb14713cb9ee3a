/*
 * Declares the entry points of the dependency graph: four abstract getters each return one
 * repository type, and the default methods are aliases that delegate to them. Because every alias
 * calls its getter, a caller gets whatever instance that getter supplies under any alias name,
 * with no separate binding per alias.
 */
package com.qcloud.cos.browse.di;

import com.qcloud.cos.browse.repository.DomainRepository;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.browse.resource.repository.AccessPathRepository;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import javax.inject.Singleton;

@Singleton
public interface AppComponent {
    DomainRepository getDomainRepository();

    ObjectRepository getBucketRepository();

    SharedFileHandler getTaskRepository();

    AccessPathRepository getRequestRepository();

    /**
     * getObjectRepository, objectRepository, objectActions and repository all resolve through
     * getBucketRepository, so they share its ObjectRepository.
     */
    default ObjectRepository getObjectRepository() { return getBucketRepository(); }
    default ObjectRepository objectRepository() { return getBucketRepository(); }
    default ObjectRepository objectActions() { return getBucketRepository(); }
    default ObjectRepository repository() { return getBucketRepository(); }

    default AccessPathRepository getAccessPathRepository() { return getRequestRepository(); }

    default SharedFileHandler getSharedFileHandler() { return getTaskRepository(); }
    default SharedFileHandler getChooseDstTracker() { return getTaskRepository(); }

    /**
     * All seven of these names return the instance from getDomainRepository, whatever their names
     * suggest.
     */
    default DomainRepository bucketRepository() { return getDomainRepository(); }
    default DomainRepository getResourceRepository() { return getDomainRepository(); }
    default DomainRepository fileService() { return getDomainRepository(); }
    default DomainRepository uploader() { return getDomainRepository(); }
    default DomainRepository getObjectService() { return getDomainRepository(); }
    default DomainRepository getRepository() { return getDomainRepository(); }
    default DomainRepository getBrowseRepository() { return getDomainRepository(); }
}
