/*
 * Lazily created shared factory that picks a data definition for a Java type. It uses a registered
 * class for String and the boxed scalar types, a JavaEnumDefinition for enums and
 * DefaultSingleDataDefinition for everything else. Collection definitions wrap the single
 * definition of the item type together with a container class.
 */
package com.torrerio.sps.core.parameters;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.impls.BooleanDefinition;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.DefaultSingleDataDefinition;
import com.torrerio.sps.core.parameters.impls.DoubleDefinition;
import com.torrerio.sps.core.parameters.impls.FloatDefinition;
import com.torrerio.sps.core.parameters.impls.IntegerDefinition;
import com.torrerio.sps.core.parameters.impls.JavaEnumDefinition;
import com.torrerio.sps.core.parameters.impls.LongDefinition;
import com.torrerio.sps.core.parameters.impls.ShortDefinition;
import com.torrerio.sps.core.parameters.impls.StringDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDefinitionFactory {
    /**
     * Volatile so the double-checked locking in instance() publishes a fully built factory to
     * other threads.
     */
    private static volatile DataDefinitionFactory sharedInstance;
    /**
     * Keys are matched exactly, so a primitive such as int.class finds no entry and ends up with
     * the default definition.
     */
    private Map<Class<?>, Class<? extends ISingleDataDefinition>> definitionTypes;

    private DataDefinitionFactory() {
        registerDefaultDefinitions();
    }

    private void registerDefaultDefinitions() {
        this.definitionTypes = new HashMap<>();
        this.definitionTypes.put(String.class, StringDefinition.class);
        this.definitionTypes.put(Short.class, ShortDefinition.class);
        this.definitionTypes.put(Integer.class, IntegerDefinition.class);
        this.definitionTypes.put(Long.class, LongDefinition.class);
        this.definitionTypes.put(Float.class, FloatDefinition.class);
        this.definitionTypes.put(Double.class, DoubleDefinition.class);
        this.definitionTypes.put(Boolean.class, BooleanDefinition.class);
    }

    public <T> ISingleDataDefinition<T> createDataDefinition(Class<T> dataType) {
        if (definitionTypes.containsKey(dataType)) {
            try {
                return ReflectUtil.newInstance(definitionTypes.get(dataType));
            } catch (Throwable e) {
                // If instantiation fails the error is logged and the type falls through to the
                // enum and default checks instead of failing.
                LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
            }
        }

        if (Enum.class.isAssignableFrom(dataType)) {
            return new JavaEnumDefinition(dataType);
        }

        return new DefaultSingleDataDefinition<T>(dataType);
    }

    public <T> ICollectionDataDefinition<T> createCollectionDataDefinition(Class<T> dataType, Class collectionType) {
        ISingleDataDefinition def = createDataDefinition(dataType);
        if (def != null) {
            // 不是对象数组类型时默认为List
            Class type = Optional.ofNullable(collectionType).filter(Object[].class::isAssignableFrom).orElse(List.class);
            // Only Object[] subtypes are kept as the container: String[].class stays, while
            // int[].class, ArrayList.class or null all become List.class.
            return new CollectionDataDefinitionImpl(def, type);
        }
        return null;
    }

    public static DataDefinitionFactory instance() {
        if (sharedInstance == null) {
            synchronized (DataDefinitionFactory.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (sharedInstance == null) sharedInstance = new DataDefinitionFactory();
            }
        }
        return sharedInstance;
    }
}
