package com.torrerio.server.master;

import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;

/**
 * Keeps, by name, proxies of the beans that workers register: each is looked up in the worker's
 * part of the registry and announced to the listener, unless its sequence is outdated.
 */
public class RemoteBeanContainer extends RemoteBeanContainerBase {

    @Override
    void doAdd(BeanInstanceRegistryInfo info) throws ClassNotFoundException {
        Class<?> type = Class.forName(info.type);
        Object bean = registry.get(info.workerId, info.name, type);
        if (sequenceValidator != null && !sequenceValidator.validate(info.name, info.sequence)) {
            return;
        }
        objects.put(info.name, bean);
        listener.inited(info.name, bean, info.sequence);
    }
}
