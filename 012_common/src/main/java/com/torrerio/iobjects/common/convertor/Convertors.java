/*
 * Lazily created singleton that gathers the convertors from factories found by SPI, grouped by
 * factory priority, and answers lookups by source and target class. find first tries a forward
 * convertor, searching lower priority values first, and within a group prefers an exact type match
 * over the first compatible one. If no forward convertor exists, it searches the opposite
 * direction and wraps the result in a ReverseConvertor. Convertors matched by a source subclass,
 * and lookups that ask for a clone, get a fresh instance instead of the shared one.
 */
package com.torrerio.iobjects.common.convertor;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 转换器查找类单例
 */
public class Convertors {

    /**
     * volatile lets the double-checked locking in instance() publish a fully built object.
     */
    private static volatile Convertors instance;

    public static Convertors instance() {
        if (instance == null) {
            synchronized (Convertors.class) {
                if (instance == null) {
                    instance = new Convertors();
                }
            }
        }
        return instance;
    }

    /**
     * Written only in the private constructor and read afterwards. Keys are factory priorities,
     * and each list keeps factory and convertor order.
     */
    private Map<Integer, List<IConvertor>> convertorsByPriority;

    private Convertors() {
        convertorsByPriority = new HashMap<>();
        SPIUtils.foreachRemaining(IConvertorFactory.class, factory -> {
            int key = factory.getPriority();
            IConvertor[] convertors = factory.getConvertors();

            // Factories with no convertors add no key, so empty priority groups never appear.
            if (!ArrayUtil.isEmpty(convertors)) {
                if (!convertorsByPriority.containsKey(key)) {
                    convertorsByPriority.put(key, new ArrayList<>());
                }
                for (IConvertor convertor : convertors) {
                    convertorsByPriority.get(key).add(convertor);
                }
            }
        });
    }

    /**
     * 获取与给定任意类型可以相互转换的其它类型列表
     *
     */
    public Class<?>[] findConvertableByAny(Class<?>... sourceClass) {
        // Keeps the first-seen order and drops duplicates; iterating the HashMap values does not
        // follow priority order.
        Set<Class<?>> results = new LinkedHashSet<>();
        for (List<IConvertor> convertors : convertorsByPriority.values()) {
            for (IConvertor convertor : convertors) {
                // Matches by exact class equality and adds the other side of the pair; e.g. asking
                // for Integer yields String from IntStringConvertor. When both sides match, only
                // the target is added.
                if (containsClass(sourceClass, convertor.getSourceType())) {
                    results.add(convertor.getTargetType());
                } else if (containsClass(sourceClass, convertor.getTargetType())) {
                    results.add(convertor.getSourceType());
                }
            }
        }
        return results.toArray(new Class<?>[0]);
    }

    /**
     * 判断列表中是否存在精确相等的类型
     */
    private boolean containsClass(Class<?>[] classes, Class<?> targetClass) {
        //非空校验
        if (ArrayUtil.isEmpty(classes) || targetClass == null) {
            return false;
        }

        for (Class<?> cls : classes) {
            //判断是否是同一个类
            if (cls.equals(targetClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据源类型和目标类型查找转换器（即valueTo方法），先一对一的查找，若未找到正向转换器，则反查是否存在反向转换器，若找到则生成其反向转换器。
     */
    public <Source, Target> IConvertor<Source, Target> find(Class<Source> sourceClass, Class<Target> targetClass) {
        return find(sourceClass, targetClass, false);
    }

    public <Source, Target> IConvertor<Source, Target> find(Class<Source> sourceClass, Class<Target> targetClass,
                                                            boolean cloneConvertor) {
        //查找正向转换器
        return Optional.ofNullable(findConvertor(sourceClass, targetClass, cloneConvertor)).
                orElseGet(() -> //反向查找转换器
                        reverseConvertor(findConvertor(targetClass, sourceClass, cloneConvertor)));
    }

    /**
     * 反向转换器生成函数
     */
    private <Source, Target> IConvertor<Source, Target> reverseConvertor(IConvertor<Target, Source> origin) {
        // A null origin stays null instead of becoming a wrapper around nothing.
        return Optional.ofNullable(origin).map(ReverseConvertor::new).orElse(null);
    }

    /**
     * 根据类型查找转换器
     */
    @SuppressWarnings("unchecked")
    private synchronized <Source, Target> IConvertor<Source, Target> findConvertor(Class<Source> sourceClass, Class<Target> targetClass,
                                                                                   boolean cloneConvertor) {
        //源类型与目标类型一致时返回空
        if (sourceClass.equals(targetClass)) {
            // Same-type requests get no convertor; ConvertorUtils already returns such values as
            // assignable before it looks one up.
            return null;
        }

        //按照优先级对转换器分级查找，优先值越小优先级越高，若得到结果则提前跳出
        IConvertor<Source, Target> convertor = null;
        // Ascending order; e.g. with groups 50 and 1000, the Object-to-String fallback at 1000 is
        // reached only when group 50 finds nothing.
        Integer[] prioriteies = convertorsByPriority.keySet().stream().sorted(Integer::compare).toArray(Integer[]::new);
        if (ArrayUtil.isNotEmpty(prioriteies)) {
            for (Integer priority : prioriteies) {
                if (convertor != null) {
                    break;
                }
                convertor = findInConvertors(sourceClass, targetClass, convertorsByPriority.get(priority));
            }
        }

        //未找到则返回空
        if (convertor == null) {
            return null;
        } else {
            IConvertor<Source, Target> rtn = convertor;

            //指定需要新实例，或转换器支持子类且按子类型匹配时，生成新的转换器实例
            boolean subSource = convertor.isSourceSubClassSupported() && !convertor.getSourceType().equals(sourceClass);
            // The subtype is stored on the convertor itself, so a subclass match needs its own
            // instance; e.g. find(SomeEnum.class, String.class) returns a new JavaEnumConvertor
            // whose subSourceType is SomeEnum.
            if (cloneConvertor || subSource) {
                // The copy needs a no-argument constructor. Only the requested sub source type is set
                // on it; properties added through addProperty stay on the shared instance.
                rtn = (IConvertor<Source, Target>) ReflectUtil.newInstance(convertor.getClass());
                rtn.setSubSourceType(subSource ? sourceClass : null);
            }

            return rtn;
        }
    }

    /**
     * 在给定集合中按源目标类型查找，若精确匹配则返回，否则返回查找到的第一个兼容转换器，集合中没有可用转换器则返回空
     */
    @SuppressWarnings("unchecked")
    private <Source, Target> IConvertor<Source, Target> findInConvertors(Class<Source> sourceClass, Class<Target> targetClass,
                                                                         List<IConvertor> localConvertors) {

        // Within one group, an exact source and target match wins even when it comes later in the
        // list; otherwise the first compatible convertor is kept.
        IConvertor<Source, Target> rtn = null;
        IConvertor<Source, Target> firstFixedCvtor = null;
        for (IConvertor convertor : localConvertors) {
            //源类型与目标类型精确匹配
            if (convertor.getSourceType().equals(sourceClass) && convertor.getTargetType().equals(targetClass)) {
                rtn = (IConvertor<Source, Target>) convertor;
                break;
            }
            //记录第一个兼容的转换器，继续查找精确匹配的转换器
            if (firstFixedCvtor == null && isSourceMatch(convertor, sourceClass) && isTargetMatch(convertor, targetClass)) {
                firstFixedCvtor = (IConvertor<Source, Target>) convertor;
            }
        }
        //若精确查找到则返回精确的，找不到则返回兼容转换器中可以接受的第一个
        if (rtn != null) {
            return rtn;
        } else {
            return firstFixedCvtor;
        }
    }

    /**
     * 判断转换器的源类型是否与给定类型匹配，支持子类时按可赋值判断
     */
    private boolean isSourceMatch(IConvertor convertor, Class sourceClass) {
        // With subclass support, a convertor with source Enum matches any enum class, while other
        // convertors need the exact class.
        if (convertor.isSourceSubClassSupported()) {
            return convertor.getSourceType().isAssignableFrom(sourceClass);
        }
        return convertor.getSourceType().equals(sourceClass);
    }

    private boolean isTargetMatch(IConvertor convertor, Class targetClass) {

        if (convertor.isTargetSubClassSupported()) {
            // With target subclass support, a convertor whose target is a supertype matches the
            // requested subtype.
            return convertor.getTargetType().isAssignableFrom(targetClass);
        }
        return convertor.getTargetType().equals(targetClass);
    }
}
