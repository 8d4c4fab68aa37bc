/*
 * Keeps a service ID from being published by two calls at once. Both publish entry points first
 * claim every requested service ID in a concurrent set shared by all callers. They then run the
 * subclass's work and release the IDs they claimed in a finally block. Subclasses supply doPublish
 * and the two image publishing steps, while the final methods keep the claim-then-release order
 * fixed.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.imagex.commontypes.OrthoFactoryPreparedServiceInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.components.DataPublisher;

import java.util.List;
import java.util.Set;

public abstract class SychronizedDataPublisher implements DataPublisher {

    /**
     * Service IDs now being published; add returns false when another call already holds the ID.
     */
    private Set<String> publishingServiceIds = Sets.newConcurrentHashSet();

    @Override
    public final boolean publish(DataItem dataItem, List<DataServiceParameter> dataServiceParam) {
        // Tracks only the IDs this call claimed, so a rejected request never frees IDs held by
        // another call. For example, if B is already publishing, a request for A and B claims A,
        // throws on B, and the finally block releases only A.
        Set<String> oldIds = Sets.newHashSet();
        try {
            for (DataServiceParameter param : dataServiceParam) {
                String id = param.serviceID;
                if (publishingServiceIds.add(id)) {
                    oldIds.add(id);
                } else {
                    throw new IllegalArgumentException(id + " is publishing");
                }
            }
            return doPublish(dataItem, dataServiceParam);
        } finally {
            for (String id : oldIds) {
                publishingServiceIds.remove(id);
            }
        }
    }

    abstract boolean doPublish(DataItem dataItem, List<DataServiceParameter> dataServiceParam);

    @Override
    public final OrthoFactoryPreparedServiceInfo publish(List<DataServiceParameter> dataServiceParam, DataServiceType type) {
        Set<String> oldIds = Sets.newHashSet();
        try {
            for (DataServiceParameter param : dataServiceParam) {
                String id = param.serviceID;
                if (publishingServiceIds.add(id)) {
                    oldIds.add(id);
                } else {
                    throw new IllegalArgumentException(id + " is publishing");
                }
            }
            // The whole ID list is claimed before dispatching on type, so both image steps run
            // under the same guard as doPublish.
            if (type == DataServiceType.RESTDATA) {
                return imagexPublishRestData(dataServiceParam);
            }
            if (type == DataServiceType.IMAGESERVICE) {
                return imagexPublishImageService(dataServiceParam);
            }
        } finally {
            for (String id : oldIds) {
                publishingServiceIds.remove(id);
            }
        }
        // Reached for any type other than RESTDATA or IMAGESERVICE, after the IDs have been
        // claimed and released.
        return null;
    }

    abstract OrthoFactoryPreparedServiceInfo imagexPublishRestData(List<DataServiceParameter> dataServiceParam);

    abstract OrthoFactoryPreparedServiceInfo imagexPublishImageService(List<DataServiceParameter> dataServiceParam);
}
