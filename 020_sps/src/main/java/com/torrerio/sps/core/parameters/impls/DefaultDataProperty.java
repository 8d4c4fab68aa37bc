/*
 * Fallback property description used when no factory yields one: it accepts any value, keeps the
 * metadata it is given, and runs the inherited encryption setup on construction.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * @Description: 默认属性描述类
 */
public class DefaultDataProperty extends AbstractPropertyEncryptable implements IDataProperty {

    private IMetaObject meta;

    public DefaultDataProperty() {
        // Starting with a MetaObjectImpl lets getMeta and loadMeta work before any metadata is
        // loaded.
        this.meta = new MetaObjectImpl();
        addEncryptInfo();
        addEncryptKeyInfo();
    }

    @Override
    public void loadMeta(IMetaObject info) {
        Optional.ofNullable(meta).ifPresent(IMetaObject::clear);
        // There is no null check here, so info must be non-null; the manager calls this only with
        // non-empty info.
        this.meta = info.copy();
    }

    @Override
    public IMetaObject getMeta() {
        return Optional.ofNullable(this.meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
    }

    @Override
    public boolean validateValue(Object value) {
        // Every value passes, including null.
        return true;
    }
}
