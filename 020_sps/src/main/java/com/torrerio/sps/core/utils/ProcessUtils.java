/*
 * Decides whether an output parameter's bound data can satisfy an input parameter or a data item.
 * Types match when both definitions have non-null types and either type is assignable from the
 * other. Value containment first checks types, then gathers the input's values from either a
 * single or a collection source. It flattens the output's bound value and tries three comparisons
 * in turn: direct equality, equality of the String conversions, and the output data property's own
 * equals over every pair. Any exception while gathering values yields false.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 节点、参数相关工具类
 */
public class ProcessUtils {
    private ProcessUtils() {
    }
    
    /**
     * <p>
     * 判断输入参数与输出参数类型是否一致，
     * 若一个为父类一个为子类
     * 也判定为类型一致
     * 若有为null的，则不匹配
     */
    public static boolean isTypeMatched(IOutput<?> output, IInput<?> input) {
        // The output's definition goes in as source and the input's as target. The check accepts
        // assignability both ways, so the order does not change the result.
        return isTypeMatched(
                Optional.ofNullable(output).map(IOutput::getDataDefinition).orElse(null), 
                Optional.of(input).map(IInput::getDataDefinition).orElse(null));
    }

    /**
     * <p>
     * 判断输入参数的输入数据与输出参数类型是否一致，
     * 若一个为父类一个为子类
     * 也判定为类型一致
     * 若有为null的，则不匹配
     */
    public static boolean isTypeMatched(IOutput<?> output, IDataItem<?> dataItem) {
        // The roles are reversed here, with the data item as source and the output as target. The
        // symmetric check makes this harmless.
        return isTypeMatched(
                Optional.ofNullable(dataItem).map(IDataItem::getDataDefinition).orElse(null),
                Optional.of(output).map(IOutput::getDataDefinition).orElse(null));
    }
    
    /**
     * 判断两个数据类型定义是否兼容
     * 	@param sourceDef 源数据类型
     * 	@param targetDef 要求匹配的类型
     * 	@return boolean
     */
    public static boolean isTypeMatched(IDataDefinition<?> sourceDef, IDataDefinition<?> targetDef) {
        Class<?> sourceType = Optional.ofNullable(sourceDef).map(IDataDefinition::getType).orElse(null);
        Class<?> targetType = Optional.ofNullable(targetDef).map(IDataDefinition::getType).orElse(null);
        // A missing definition or type on either side is a mismatch.
        if (sourceType == null || targetType == null) {
            return false;
        }
        // For example, Number and Integer match in either order, while Integer and String do not.
        if (sourceType.equals(targetType) || 
            sourceType.isAssignableFrom(targetType) || 
            targetType.isAssignableFrom(sourceType)) {
            return true;
        }
        return false;
    }

    /**
     * 输出参数数据是否包含了当前输入参数值
     * 输出参数可能有多条数据，查找是否有，一次匹配则认为有这个值
     * 	@param output 输出参数
     * 	@param input 输入参数
     * 	@return boolean
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean isValueContains(IOutput output, IInput input) {
        if (!isTypeMatched(output, input)) {
            // 类型不匹配
            return false;
        }
        try {
            List inputValues = new ArrayList<>();
            // A single input adds its value only when non-null. A collection input adds its list
            // as is. An input of neither kind contributes nothing, and an empty value list never
            // matches.
            if (input instanceof ISingleInput) {
                Optional.ofNullable(((ISingleInput) input).tryGetValue()).ifPresent(inputValues::add);
            } else if (input instanceof ICollectionInput) {
                inputValues.addAll(((ICollectionInput) input).getListValue());
            }
            return containsMatchingValue(output, inputValues);
        } catch (Exception e) {
            // Exceptions while reading values are swallowed, without logging, and count as no
            // match.
            return false;
        }
    }

    /**
     * 输出参数数据是否包含了当前输入参数数据值
     * 输出参数可能有多条数据，查找是否有，一次匹配则认为有这个值
     * 	@param output 输出参数
     * 	@param dataItem 输入数据
     * 	@return boolean
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean isValueContains(IOutput output, IDataItem dataItem) {
        if (!isTypeMatched(output, dataItem)) {
            // 类型不匹配
            return false;
        }
        try {
            List inputValues = new ArrayList<>();
            IValueProvider valueProvider = dataItem.getValueProvider();
            if (valueProvider instanceof ISingleValueProvider) {
                ISingleValueProvider singleValueProvider = (ISingleValueProvider) valueProvider;
                Optional.ofNullable(singleValueProvider.getValue()).ifPresent(inputValues::add);
            } else if (valueProvider instanceof ICollectionValueProvider) {
                ICollectionValueProvider collectionValueProvider = (ICollectionValueProvider) valueProvider;
                // Each collection item adds its value, and null items and null values are skipped.
                for (int i = 0; i < collectionValueProvider.size(); i++) {
                    Optional.ofNullable(collectionValueProvider.getItem(i)).map(ISingleValueProvider::getValue)
                            .ifPresent(inputValues::add);
                }
            }
            return containsMatchingValue(output, inputValues);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 判断输出参数绑定值中，是否包含参数输入值
     * 	@param output 输出参数
     * 	@param inputValues 输入值
     * 	@return boolean 包含返回true
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean containsMatchingValue(IOutput output, List inputValues){
        List outputValues = new ArrayList<>();
        // 获取该输出参数绑定的值
        Object outputValue = output.getInputBinder().getExistentValue();
        // Arrays are flattened without their null elements, collections are added whole, and any
        // other non-null value is added alone. A null binding leaves the list empty.
        if(ArrayUtil.isArray(outputValue)) {
            for (int i = 0; i < ArrayUtil.length(outputValue); i++) {
                Object outputV = ArrayUtil.get(outputValue, i);
                if(Objects.nonNull(outputV)) {
                    outputValues.add(outputV);
                }
            }
        } else if(outputValue instanceof Collection<?>) {
            outputValues.addAll((Collection<?>) outputValue);
        }else if (!Objects.isNull(outputValue)) {
            outputValues.add(outputValue);
        }
        // 直接比较是否包含
        if (CollUtil.containsAny(outputValues, inputValues)) {
            return true;
        }
        // 尝试转换成字符串再次比较
        if (CollUtil.containsAny(
                (Collection) outputValues.stream()
                    .map(val -> ConvertorUtils.tryConvert(val, String.class))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList()),
                (Collection) inputValues.stream()
                    .map(val -> ConvertorUtils.tryConvert(val, String.class))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList()))) {
            return true;
        }
        // 查看输出参数的数据类型是否提供了相等判断
        try {
            // A null definition here throws, and the exception is logged and ends as false.
            IDataProperty property = output.getDataDefinition().getDataProperty();
            if (property != null) {
                for (Object outputVal : outputValues) {
                    for (Object inputVal : inputValues) {
                        if (property.equals(outputVal, inputVal)) {
                            return true;
                        }
                    }
                }
                // Once a data property exists, its pairwise equals is the final word.
                return false;
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(ProcessUtils.class).error(e.getMessage(), e);
        }
        return false;
    }
}
