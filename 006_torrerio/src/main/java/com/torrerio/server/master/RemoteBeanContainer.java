package com.torrerio.server.master;

import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;

/**
 * Keeps, by name, proxies of the beans that workers register: each is looked up in the worker's
 * part of the registry and announced to the listener, unless its sequence is outdated. A bean
 * registered without a type (one the worker exports under no interface) is announced without a
 * proxy.
 */
public class RemoteBeanContainer extends RemoteBeanContainerBase {

    @Override
    void doAdd(BeanInstanceRegistryInfo info) throws ClassNotFoundException {
        Object bean = info.type == null ? null : registry.get(info.workerId, info.name, Class.forName(info.type));
        if (sequenceValidator != null && !sequenceValidator.validate(info.name, info.sequence)) {
            return;
        }
        if (bean != null) {
            objects.put(info.name, bean);
        }
        listener.inited(info.name, bean, info.sequence);
    }
}
