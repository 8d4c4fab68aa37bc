/*
 * Builds workflow data items for one value type. The constructor reads the type's description and
 * the property types registered for it once, and keeps them. Each create method asks the
 * definition factory for a single or collection definition and gives up with null if none is made.
 * It then instantiates the chosen property class, loads it with empty meta, attaches it and wraps
 * the definition in a DefaultDataItem.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.DescribeInfo;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.workflow.DataItemInfo;
import com.torrerio.sps.core.workflow.IDataItem;

import java.util.Optional;

public class DataItemInfoImpl<T> implements DataItemInfo<T> {
    private final Class<T> type;
    private final DescribeInfo typeDescribe;
    private final Class<? extends IDataProperty>[] dataPropertyTypes;

    public DataItemInfoImpl(Class<T> type) {
        this.type = type;
        this.typeDescribe = ClassUtils.getClassDescribe(type);
        this.dataPropertyTypes = DataPropertyFactoryManager.instance().getSupportedPropertyTypes(type);
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public DescribeInfo getTypeDescribe() {
        return typeDescribe;
    }

    @Override
    public Class<? extends IDataProperty>[] getDataPropertyTypes() {
        // The stored array itself is returned, so a caller that changes its elements changes what
        // later calls see.
        return dataPropertyTypes;
    }

    @Override
    public IDataItem<T> createSingleDataItem(Class<? extends IDataProperty> dataPropertyType) {
        // A null from the factory means the type cannot be described as a single value, so no item
        // is built.
        ISingleDataDefinition<T> dataDefinition = DataDefinitionFactory.instance().createDataDefinition(this.type);
        if (dataDefinition == null) {
            return null;
        }
        // tryNewInstance can give null; the null is still passed to setDataProperty, and
        // DefaultDataItem then fills in the type's default property.
        IDataProperty dataProperty = ReflectUtils.tryNewInstance(dataPropertyType);
        Optional.ofNullable(dataProperty).ifPresent(p -> {
            // A fresh empty MetaObjectImpl gives the property its default meta.
            p.loadMeta(new MetaObjectImpl());
        });
        dataDefinition.setDataProperty(dataProperty);
        return new DefaultDataItem<>(dataDefinition);
    }

    @Override
    public IDataItem<T> createCollectionDataItem(Class<? extends IDataProperty> dataPropertyType) {
        // The collection definition is asked for with a null second argument.
        ICollectionDataDefinition<T> dataDefinition = DataDefinitionFactory.instance().createCollectionDataDefinition(this.type, null);
        if (dataDefinition == null) {
            return null;
        }
        IDataProperty dataProperty = ReflectUtils.tryNewInstance(dataPropertyType);
        Optional.ofNullable(dataProperty).ifPresent(p -> {
            p.loadMeta(new MetaObjectImpl());
        });
        // The property goes on the element (item) definition, not on the collection definition
        // itself.
        dataDefinition.getItemDefinition().setDataProperty(dataProperty);
        return new DefaultDataItem<>(dataDefinition);
    }
}
