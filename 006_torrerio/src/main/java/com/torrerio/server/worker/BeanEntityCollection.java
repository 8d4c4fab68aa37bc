/*
 * Keeps named bean entities and mirrors them in a BeanRegistry. add only stores an entity,
 * register puts its bean into the registry with its sequence, and removing by name also removes it
 * from the registry. setBeanRegistry must be called before register or before removing a stored
 * name.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.config.Named;

public class BeanEntityCollection<F extends Named, T> extends NamedCollection<BeanEntity<F, T>> {
    private static final long serialVersionUID = -7751658199555097789L;
    private BeanRegistry beanRegistry;

    public BeanEntityCollection() {
        super();
    }

    @Override
    public BeanEntity<F, T> remove(String name) {
        // The registry is touched only when the name was present; otherwise null is returned.
        BeanEntity<F, T> setting = super.remove(name);
        if (setting != null) {
            beanRegistry.remove(setting.name);
        }
        return setting;
    }

    @Override
    public NamedCollection<BeanEntity<F, T>> add(BeanEntity<F, T> setting) {
        return super.add(setting);
    }

    public void register(BeanEntity<F, T> setting) {
        beanRegistry.add(setting.name, setting.bean, setting.sequence);
    }

    public void setBeanRegistry(BeanRegistry value) {
        this.beanRegistry = value;
    }
}
