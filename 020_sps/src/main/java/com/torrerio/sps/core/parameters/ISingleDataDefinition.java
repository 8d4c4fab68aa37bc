/*
 * Data definition for one value, whose compatibility check accepts related classes directly and
 * otherwise falls back to conversions allowed by an IPropertyConvertibleSupport property.
 */
package com.torrerio.sps.core.parameters;

import cn.hutool.core.util.ClassUtil;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.ClassUtils;

import java.util.List;

public interface ISingleDataDefinition<T> extends IDataDefinition<T> {
    /**
     * 检测数据类型和自身类型之间是否可互相转换，
     * 1、目标为本类或子类，返回true，
     * 2、目标是有属性支持兼容转换的类型，返回true
     *
     * @param checkedType
     * @return
     */
    @Override
    default boolean isAcceptable(Class checkedType) {
        if (checkedType == null) {
            return false;
        }

        // Assignability in either direction counts, so both a subclass and a superclass of the own
        // type pass.
        boolean isAcceptable = getType().isAssignableFrom(checkedType) ||
                checkedType.isAssignableFrom(getType()) ||
                ClassUtils.isSameClass(getType(), checkedType);

        if (isAcceptable) {
            return true;
        }

        // 检查是否支持自动转换
        IDataProperty property = getDataProperty();
        // 不是可转换类型直接返回
        if (!(property instanceof IPropertyConvertibleSupport)) {
            return false;
        }

        // 不是可转换的直接返回
        if (Convertors.instance().find(checkedType, getType()) == null
                && !ClassUtil.isAssignable(Number.class, checkedType )
                && !ClassUtil.isAssignable(Number.class, getType())) {
            return false;
        }

        List<String> supportClasses = ((IPropertyConvertibleSupport) property).getSupportClass();
        // 检查该类型的所有父类是否在支持列表中
        for (Class tmp = checkedType; tmp != null; tmp = tmp.getSuperclass()) {
            String clsName = tmp.getName();
            String simpleName = tmp.getSimpleName();
            // not support or support full name or simple name
            isAcceptable = supportClasses.stream().anyMatch(supInfo -> StringUtils.stringEquals(supInfo, clsName) || StringUtils.stringEquals(supInfo, simpleName));

            if (isAcceptable) {
                return true;
            }
        }

        return false;
    }

}
