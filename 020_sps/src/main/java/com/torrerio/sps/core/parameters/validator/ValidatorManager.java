/*
 * Gathers IValidator implementations from SPIUtils into a map from data-property class to
 * validators. The map is built once, when the lazily created singleton is constructed. validate
 * runs every validator registered for a type and fails on the first false result. The reload
 * methods only call reload on validators that are already registered.
 */
package com.torrerio.sps.core.parameters.validator;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Metadata校验器管理器
 */
public class ValidatorManager {

    /**
     * A validator that lists several types sits in each of their lists, so reloadAllValidators
     * calls its reload once per listed type.
     */
    private final Map<Class<? extends IDataProperty>, List<IValidator>> validatorMap = new HashMap<>();

    private ValidatorManager() {
        // The map is filled only here; later methods read it or call reload on its entries, and
        // never change it.
        loadValidators();
    }

    /**
     * 加载所有校验器
     */
    private void loadValidators() {
        // Null validators are skipped, and a validator with a null or empty support list is never
        // registered, so containsValidator cannot find it.
        SPIUtils.foreachRemaining(IValidator.class, validator -> {
            if (validator != null) {
                List<Class<? extends IDataProperty>> supportList = validator.getSupportDataPropertyTypeList();
                if (CollUtil.isNotEmpty(supportList)) {
                    for (Class<? extends IDataProperty> clazz : supportList) {
                        // Each list keeps the order in which validators arrive here, and validate
                        // calls them in that order.
                        validatorMap.computeIfAbsent(clazz, k -> new ArrayList<>())
                                .add(validator);
                    }
                }
            }
        });
    }

    /**
     * volatile lets the double-checked locking in instance() hand other threads a fully
     * constructed manager.
     */
    private static volatile ValidatorManager instance;

    public static ValidatorManager instance() {
        if (null == instance) {
            synchronized (ValidatorManager.class) {
                if (null == instance) {
                    instance = new ValidatorManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取指定数据属性支持的校验器列表
     *
     * @param dataPropertyType 数据属性类型
     * @return 校验器列表
     */
    public List<IValidator> getValidators(Class<? extends IDataProperty> dataPropertyType) {
        // Returns a new list, so a caller that changes it leaves the registered validators
        // untouched.
        return CollUtil.newArrayList(validatorMap.get(dataPropertyType));
    }

    /**
     * 获取是否存在指定name的校验器
     *
     * @param validatorName 校验器名称
     * @return 存在 - true， 不存在 - false
     */
    public boolean containsValidator(String validatorName) {
        // Searches the lists of all types, so a name registered under any type counts.
        return validatorMap.values().stream().anyMatch(e -> e.stream()
                .anyMatch(v -> StrUtil.equals(validatorName, v.getValidatorName())));
    }

    /**
     * 对数据执行校验
     *
     * @param value            待校验的值
     * @param dataPropertyType 数据属性类型
     * @param meta             待校验的数据Metadata
     * @return 校验结果，校验通过 - true，校验失败 - false
     */
    public boolean validate(Object value, Class<? extends IDataProperty> dataPropertyType, IMetaObject meta) {
        // A type with no registered validators passes with true.
        List<IValidator> validatorList = validatorMap.get(dataPropertyType);
        if (CollUtil.isNotEmpty(validatorList)) {
            // 用该属性支持的全部校验器进行校验，只要有一个校验点校验未通过，即该属性校验不通过
            for (IValidator v : validatorList) {
                // Stops at the first failure: with validators A then B, if A returns false, B is
                // never called.
                if (!v.isValid(value, meta)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 重新加载所有校验器
     */
    public synchronized void reloadAllValidators() {
        validatorMap.forEach((k, v) -> v.forEach(IValidator::reload));
    }

    /**
     * 重新加载指定校验器
     *
     * @param validatorName    校验器名称
     * @param dataPropertyType 校验器的数据属性类型
     */
    public synchronized void reloadValidator(String validatorName, Class<? extends IDataProperty> dataPropertyType) {
        // A null type or an unregistered type does nothing. Only the first validator in that
        // type's list with a matching name is reloaded.
        Optional.ofNullable(dataPropertyType)
                .map(validatorMap::get)
                .flatMap(list -> list.stream()
                        .filter(v -> StrUtil.equals(validatorName, v.getValidatorName()))
                        .findFirst())
                .ifPresent(IValidator::reload);
    }
}
