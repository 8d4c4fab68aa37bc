package com.torrerio.sps.core.parameters.validator;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.List;

/**
 * Metadata数据校验器接口
 */
public interface IValidator {

    /**
     * 校验是否正确
     *
     * @param value      待校验的值
     * @param metaObject 待校验的数据Metadata
     * @return 校验成功 - true， 校验失败 - false
     */
    boolean isValid(Object value, IMetaObject metaObject);

    /**
     * 获取校验器名称标识
     *
     * @return 校验器名称标识
     */
    String getValidatorName();

    /**
     * 校验器支持的数据属性类型
     *
     * @return 支持的数据属性类型列表
     */
    List<Class<? extends IDataProperty>> getSupportDataPropertyTypeList();

    /**
     * 重新加载该校验器<br>
     * 提供默认实现，子类根据需要可重写此方法
     */
    default void reload() {
        // default do nothing
    }
}
