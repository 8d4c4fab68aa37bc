/*
 * Creates input and output parameters by picking a builder for a class. The constructor loads each
 * IInputBuilder and IOutputBuilder that SPIUtils yields into two maps keyed by the builder's
 * getType. The create methods apply ClassUtils.getWrapperClass, try an exact key, then the first
 * key the class is assignable to, and otherwise use a new default builder. The maps are filled
 * only in the constructor, and instance() returns a new factory on every call.
 */
package com.torrerio.sps.core.parameters.builder;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.utils.ClassUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建参数的工厂类
 */
public class ParameterFactory {

    private static Logger log = LoggerFactory.getLogger(ParameterFactory.class);

    /**
     * 输入构建器
     */
    private Map<Class, IInputBuilder> inputBuilders;
    /**
     * 输出构建器
     */
    private Map<Class, IOutputBuilder> outputBuilders;

    /**
     * Both maps must be filled before any create method runs, because the lookups read them
     * without checking for null.
     */
    private ParameterFactory() {
        // 初始化输入参数构建器
        initInputBuilders();
        // 初始化输出参数构建器
        initOutputBuilders();
    }

    private void initInputBuilders() {
        inputBuilders = new HashMap<>();
        // put replaces an earlier builder that has the same key, so the last one loaded for a type
        // is kept.
        SPIUtils.foreachRemaining(IInputBuilder.class, object -> {
            inputBuilders.put(object.getType(), object);
        });
    }

    private void initOutputBuilders() {
        outputBuilders = new HashMap<>();
        SPIUtils.foreachRemaining(IOutputBuilder.class, object -> {
            outputBuilders.put(object.getType(), object);
        });
    }

    /**
     * 创建单个输入参数
     *
     * @param id id
     * @param type 类对象
     * @return ISingleInput对象
     */
    public ISingleInput createInput(String id, Class type) {
        // The raw Object-typed builder lets any class be passed through, whatever bound the chosen
        // builder declares.
        IInputBuilder<Object> builder = findInputBuilder(type);
        // The raw Class lets any class reach a builder whose method bound is narrower than
        // Object.
        return builder.build(id, type);
    }

    /**
     * 创建集合输入参数。
     *
     * @param id id
     * @param type 类对象
     * @param rawType type的原始类型。
     * @return CollectionInputImpl对象
     */
    public ICollectionInput createCollectionInput(String id, Class type, Class rawType) {
        IInputBuilder<Object> builder = findInputBuilder(type);
        // The lookup uses the element type, and rawType is only passed on to the builder.
        return builder.buildCollection(id, type, rawType);
    }


    @SuppressWarnings("unchecked")
    private IInputBuilder findInputBuilder(Class type) {
        type = ClassUtils.getWrapperClass(type);
        // An exact key wins first. For example, Integer.class finds IntegerInputBuilder here
        // without scanning.
        if (inputBuilders.containsKey(type)) {
            return inputBuilders.get(type);
        }
        // The scan follows HashMap order. If a class is assignable to more than one key, which
        // builder wins depends on that order, not on when the builders were loaded. An enum class,
        // for example, matches the Enum.class key here.
        for (Map.Entry<Class, IInputBuilder> entry : inputBuilders.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        // A new DefaultInputBuilder is made for each miss and is never stored. For example, a
        // class with no matching key gets a definition that records that class.
        return new DefaultInputBuilder();
    }

    /**
     * 创建单个输出参数
     *
     * @param id id
     * @param type 类对象
     * @return ISingleOutput对象
     */
    public ISingleOutput createOutput(String id, Class type) {
        IOutputBuilder<Object> builder = findOutputBuilder(type);
        // The output side uses the same exact-then-assignable lookup as the input side.
        return builder.build(id, type);
    }

    /**
     * 创建集合输出参数
     *
     * @param id id
     * @param type 类对象
     * @return ICollectionOutput 对象
     */
    public ICollectionOutput createCollectionOutput(String id, Class type) {
        IOutputBuilder<Object> builder = findOutputBuilder(type);
        // Collection outputs take no raw type, which matches IOutputBuilder.buildCollection.
        return builder.buildCollection(id, type);
    }

    @SuppressWarnings("unchecked")
    private IOutputBuilder findOutputBuilder(Class type) {
        type = ClassUtils.getWrapperClass(type);
        if (outputBuilders.containsKey(type)) {
            return outputBuilders.get(type);
        }
        for (Map.Entry<Class, IOutputBuilder> entry : outputBuilders.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        // A new DefaultOutputBuilder is made for each miss and is never put in the map.
        return new DefaultOutputBuilder();
    }


    public static ParameterFactory instance() {
        // No instance is cached, so each call loads the builders again through SPIUtils.
        return new ParameterFactory();
    }
}
