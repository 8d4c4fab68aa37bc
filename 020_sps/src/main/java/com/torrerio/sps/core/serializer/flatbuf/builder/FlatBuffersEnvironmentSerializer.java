/*
 * Writes an environment's properties into an EnvironmentMsg table and applies one back onto an
 * environment the workflow already holds. serializeTo turns each non-empty property into a
 * PropertyMsg. Arrays and collections become a string vector with the collection flag set, and
 * anything else becomes one String.valueOf string; the runtime class name is stored as type.
 * serializeFrom finds the environment for that type through the workflow and sets each property
 * from the message. Values therefore come back as strings or lists of strings, whatever their
 * original type.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.serializer.IEnvironmentSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.EnvironmentMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象序列化工具类
 **/
public class FlatBuffersEnvironmentSerializer implements IEnvironmentSerializer {

    // 获取日志记录器
    private static final Logger logger = LoggerFactory.getLogger(FlatBuffersEnvironmentSerializer.class);

    private final FlatBufferBuilder builder; // 在构造时传入与 FlatBufferBuilder 对象一致

    public FlatBuffersEnvironmentSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    /**
     * 序列化为 Environment 对象的内容
     *
     * @return Environment 对象的实例
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ISimpleEnvironment serializeFrom(IWorkflow workflow, Object flatBufferModel) {
        // Any model that is not an EnvironmentMsg yields null.
        if (!(flatBufferModel instanceof EnvironmentMsg)) {
            return null;
        } else {
            // 转为 environment value proxy 的对象
            EnvironmentMsg envMsg = (EnvironmentMsg)flatBufferModel;
            String workflowType = envMsg.type();
            // type holds the class name written by serializeTo. The workflow must already have an
            // environment for it, and that instance is filled and returned rather than a new one
            // being created.
            ISimpleEnvironment result = workflow.getEnvironment(workflowType);
            if(result == null){
                logger.warn(String.format("Environment of type %s not found.", workflowType));
                return null;
            }

            // 设置每个属性的值
            PropertyMsg.Vector vector = envMsg.propertiesVector();
            for (int i = 0; i < vector.length(); i++) {
                PropertyMsg propertyMsg = vector.get(i);

                // Collection properties are set as a List of strings, so an Integer[] {1, 2}
                // written earlier reads back as ["1", "2"].
                if(propertyMsg.isCollection()){
                    StringVector valuesVector = propertyMsg.valuesVector();
                    List<String> values = FlatBuffersUtil.stringVectorToList(valuesVector);
                    result.setProperty(propertyMsg.key(), values);
                } else {
                    result.setProperty(propertyMsg.key(), propertyMsg.value());
                }
            }
            return result;
        }
    }

    /**
     * 序列化 Environment 对象为字节内容
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Integer serializeTo(ISimpleEnvironment environment) {
        // A null builder or environment returns 0 without writing anything.
        if(builder == null || environment == null){
            return 0;
        }
        // 当前环境中的数据值
        Map<String, Object> properties = environment.getProperties();

        List<Integer> list = new ArrayList<>();
        for (Map.Entry<String, Object> item : properties.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();
            // Null values and values whose toString is empty are skipped, so such properties are
            // absent from the message and are not set on read.
            if (value == null || StringUtils.isNullOrEmpty(value.toString())) {
                continue;
            }
            boolean isCollection = false;
            int valuesOffset = 0;        // 数组类型值的情况
            int valueOffset = 0;         // 单值的情况

            if(value.getClass().isArray()){
                isCollection = true;
                // The cast only works for arrays of reference types; a primitive array such as
                // int[] fails here.
                Object[] values = (Object[]) value;
                int[] valueOffsets = FlatBuffersUtil.createStringValuesVector(values, builder);
                valuesOffset = PropertyMsg.createValuesVector(builder, valueOffsets);

            } else if(value instanceof Collection){
                isCollection = true;
                Collection<?> values = (Collection<?>) value;
                int[] valueOffsets = FlatBuffersUtil.createStringValuesVector(values.toArray(), builder);
                valuesOffset = PropertyMsg.createValuesVector(builder, valueOffsets);

            } else {
                isCollection = false;
                // Single values are stored as text: Boolean.TRUE becomes "true".
                valueOffset = FlatBuffersUtil.createStringOffset(builder, String.valueOf(value));
            }


            // The key string and the value strings or vectors must all exist before
            // createPropertyMsg builds the table in one call.
            int keyOffset = FlatBuffersUtil.createStringOffset(builder, key);
            int msgOffset = PropertyMsg.createPropertyMsg(builder, keyOffset, valueOffset, isCollection, valuesOffset);
            list.add(msgOffset);
        }

        // The runtime class name written here is what serializeFrom passes to
        // workflow.getEnvironment.
        int typeOffset = FlatBuffersUtil.createStringOffset(builder, environment.getClass().getName());
        // The properties vector lists the PropertyMsg tables in the map's iteration order.
        return EnvironmentMsg.createEnvironmentMsg(builder, typeOffset, EnvironmentMsg.createPropertiesVector(builder, list.stream().mapToInt(Integer::intValue).toArray()));
    }
}
