/*
 * Data item that binds a data definition to a value provider and exposes the value as a workflow
 * variable. The constructor fills in a default data property when the definition has none, then
 * creates one single or collection variable named "dataItem". It links that variable back to this
 * item through a DataItemReference. getVariable copies the provider's current value into that
 * variable on each call. getVariableContext refreshes the context with it before returning the
 * context.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableContext;
import com.torrerio.sps.core.workflow.VariableFactoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认 数据项实现
 *
 * @param <T> 数据类型
 */
public class DefaultDataItem<T> extends AbstractWorkflowItem implements EditableDataItem<T> {

    /**
     * 数据处理所需要的数据信息、数据描述受限制
     */
    private IDataDefinition<T>                dataDefinition;
    /**
     * 数据项的值 初始应该为null，外部进行赋值
     */
    private IValueProvider<T>                 valueProvider;
    /**
     * 数据项的变量容器
     */
    private DefaultDataItemVariableContext    variableContext;
    /**
     * Created once by initVariable; stays null when the definition is neither a single nor a
     * collection definition.
     */
    private IVariable<T>                      variable;
    /**
     * 数据项变量的名称
     */
    private static final String               DATA_ITEM_NAME = "dataItem";
    /**
     * 是否启用当前数据项，默认启用
     */
    private boolean                           enabled        = true;

    /**
     * 创建数据项，数据定义未设置数据属性时使用默认的数据属性
     *
     * @param dataDefinition 数据定义
     */
    public DefaultDataItem(IDataDefinition<T> dataDefinition) {
        this.dataDefinition = dataDefinition;
        // The context is created before initVariable and holds this item, which it later uses to
        // type-check variables.
        this.variableContext = new DefaultDataItemVariableContext(this);
        // The default property is filled in before initVariable, so the definition is complete
        // when the variables are created from it.
        if (dataDefinition != null && dataDefinition.getDataProperty() == null) {
            Optional.ofNullable(DataPropertyFactoryManager.instance().getProperty(dataDefinition.getType())).ifPresent(dataProperty -> {
                dataDefinition.setDataProperty(dataProperty);
            });
        }
        initVariable();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public IDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }

    @Override
    public void setDataDefinition(IDataDefinition<T> dataDefinition) {
        // Only the field changes; the variable built at construction and its definition stay as
        // they were.
        this.dataDefinition = dataDefinition;
    }

    @Override
    public IValueProvider<T> getValueProvider() {
        return valueProvider;
    }

    @Override
    public void setValueProvider(IValueProvider<T> valueProvider) {
        this.valueProvider = valueProvider;
    }

    /**
     * 更新数据项的变量值，并返回该变量，包括单值与集合
     */
    @Override
    public IVariable<T> getVariable() {
        // A null or other kind of provider leaves the variable's current value untouched.
        if (this.valueProvider instanceof ISingleValueProvider) {
            this.variable.setValue(((ISingleValueProvider<T>) this.valueProvider).getValue());
        } else if (this.valueProvider instanceof ICollectionValueProvider) {
            ICollectionValueProvider<T> collectionValueProvider = (ICollectionValueProvider<T>) this.valueProvider;
            List<IVariable<T>> variables = new ArrayList<>();
            IVariable<T> item = null;
            // One variable is built per provider element, named by position: a provider of size 3
            // gives dataItem_0, dataItem_1 and dataItem_2.
            for (int i = 0, size = collectionValueProvider.size(); i < size; i++) {
                item = VariableFactoryManager.instance().createVariable(DATA_ITEM_NAME + "_" + i, this.dataDefinition);
                item.setValue(collectionValueProvider.getItem(i).getValue());
                item.setOwner(this);
                variables.add(item);
            }
            ((ICollectionVariable<T>) this.variable).addAll(variables);
        }
        return this.variable;
    }

    /**
     * 更新数据项的变量容器值，并返回变量容器
     */
    @Override
    public IVariableContext getVariableContext() {
        // The context keeps its earlier variable if this one is null or its type differs from the
        // item's.
        this.variableContext.setVariable(getVariable());
        return this.variableContext;
    }

    private void initVariable() {
        if (this.dataDefinition instanceof ISingleDataDefinition) {
            this.variable = VariableFactoryManager.instance().createVariable(DATA_ITEM_NAME, this.dataDefinition);
        } else if (this.dataDefinition instanceof ICollectionDataDefinition) {
            ICollectionDataDefinition<T> collectionDataDefinition = (ICollectionDataDefinition<T>) this.dataDefinition;
            this.variable = VariableFactoryManager.instance().createCollectionVariable(DATA_ITEM_NAME, collectionDataDefinition);
        }
        if (variable != null) {
            this.variable.setOwner(this);
            // Links the variable back to this item, so reading through the reference returns the
            // item's value once the provider is ready.
            DataItemReference<T> reference = new DataItemReference(this,DATA_ITEM_NAME);
            this.variable.setDefaultReference(reference);
            this.variable.setParentAndMember(null,DATA_ITEM_NAME);
        }
    }
}
