/*
 * Base for data properties. It keeps a description and an ordered list of DescribeInfo records for
 * the extra settings a property supports, such as encryption. Subclasses fill that list through
 * the addPropertyInfo overloads. Every overload that takes fields ends in the six-argument form,
 * and the single-record overload appends a ready record. preHandle passes values through unchanged
 * for subclasses to override.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.map.MapUtil;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.CollectionDescribleInfoImpl;
import com.torrerio.sps.core.utils.DescribeInfo;
import com.torrerio.sps.core.utils.DescribeSupportValue;
import com.torrerio.sps.core.utils.DescribleInfoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractDataProperty implements IDataProperty {

    private String description;

    @Override
    public String description() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Records keep insertion order; entries with the same name are not merged or filtered.
     */
    protected final List<DescribeInfo> supportedProperties = new ArrayList<>();

    /**
     * 获取支持的输入数据属性信息，用于额外的属性设置，比如是否加密等
     */
    @Override
    public DescribeInfo[] getSupportedProperties() {
        // Returns a new array, so callers that change it do not alter the list.
        return supportedProperties.toArray(new DescribeInfo[0]);
    }

    protected void addPropertyInfo(String name, String title, String description, boolean isCollection, List<DescribeSupportValue> supportedValues, Class<?> dataType) {
        // A null list of supported values becomes an empty one, so a stored record never carries
        // null here.
        if (supportedValues == null) {
            supportedValues = new ArrayList<>();
        }
        DescribleInfoImpl describeInfo = null;
        // The collection flag selects CollectionDescribleInfoImpl instead of DescribleInfoImpl;
        // both are built from the same arguments.
        if (isCollection) {
            describeInfo = new CollectionDescribleInfoImpl(name, title, description, supportedValues, dataType);
        } else {
            describeInfo = new DescribleInfoImpl(name, title, description, supportedValues, dataType);
        }
        supportedProperties.add(describeInfo);
    }

    protected void addPropertyInfo(DescribeInfo describeInfo) {
        // Null records are ignored rather than stored.
        if (describeInfo != null) {
            supportedProperties.add(describeInfo);
        }
    }

    protected void addPropertyInfo(String name, String title, String description, boolean isCollection, List<DescribeSupportValue> supportedValues) {
        addPropertyInfo(name, title, description, isCollection, supportedValues, null);
    }

    protected void addPropertyInfo(String name, String title, String description, boolean isCollection, Map<String, String> aliasMap) {
        List<DescribeSupportValue> supportedValues = new ArrayList<>();
        // Each map entry becomes one supported value, with the key as value and the map value as
        // alias; for example {"true": "Yes"} yields DescribeSupportValue("true", "Yes"), in the
        // map's iteration order.
        if (MapUtil.isNotEmpty(aliasMap)) {
            aliasMap.forEach((value, alias) -> supportedValues.add(new DescribeSupportValue(value, alias)));
        }
        addPropertyInfo(name, title, description, isCollection, supportedValues, null);
    }

    protected void addPropertyInfo(String name, String title, String description) {
        // Shorthand for a single, non-collection property with no supported values and no data
        // type.
        addPropertyInfo(name, title, description, false, null, null);
    }

    @Override
    public Object preHandle(Object value) {
        return value;
    }
}
