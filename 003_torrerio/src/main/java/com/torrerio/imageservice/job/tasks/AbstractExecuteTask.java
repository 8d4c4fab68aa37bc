/*
 * Base for job tasks, each of which pairs an XML model file with a map of named parameters for
 * that model. Subclasses supply getModelFilePath and getParams. The provider, collection name and
 * collection ID are fixed at construction and read back through getters.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.providers.UGCImageServiceProvider;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class AbstractExecuteTask {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    /**
     * One localized logger, resolved through the ImageServiceResource bundle, is shared by every
     * subclass and logs under the UGCImageServiceProvider category.
     */
    protected static LocLogger locLogger = locLoggerFactory.getLocLogger(UGCImageServiceProvider.class);
    protected String providerName;
    protected String collectionName;
    protected String collectionID;

    protected AbstractExecuteTask(String providerName, String collectionName, String collectionID) {
        this.providerName = providerName;
        this.collectionName = collectionName;
        this.collectionID = collectionID;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    public String getCollectionID() {
        return this.collectionID;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public abstract String getModelFilePath();

    public abstract Map<String, Object> getParams();
}
