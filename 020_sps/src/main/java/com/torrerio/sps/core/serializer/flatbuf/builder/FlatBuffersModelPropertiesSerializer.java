/*
 * Converts ModelProperties to and from ModelPropertiesMsg tables: the precondition mode as an enum
 * name, the maximum concurrency number and the execution priority. On write, the mode is omitted
 * when it is ORDER_AND_REACHABLE. On read, an absent or empty mode leaves the mode ModelProperties
 * already has.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.JavaEnumUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.IModelPropertiesSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelPropertiesMsg;
import com.torrerio.sps.core.workflow.impls.ModelProperties;

public class FlatBuffersModelPropertiesSerializer implements IModelPropertiesSerializer {
    private final FlatBufferBuilder builder;

    public FlatBuffersModelPropertiesSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ModelProperties serializeFrom(Object object) {
        if (!(object instanceof ModelPropertiesMsg)) {
            return null;
        }
        ModelPropertiesMsg modelPropertiesMsg = (ModelPropertiesMsg) object;
        ModelProperties modelProperties = new ModelProperties();
        // The stored name is matched back to a PreConditionMode constant through
        // JavaEnumUtils.findEnum.
        Optional.ofNullable(modelPropertiesMsg.preconditionMode())
                .filter(StringUtils::isNotNullOrEmpty)
                .map(preconditionMode -> JavaEnumUtils.findEnum(ModelProperties.PreConditionMode.class, preconditionMode))
                .ifPresent(modelProperties::setPreConditionMode);
        // Non-positive numbers are ignored; for example, 0 keeps the default concurrency limit.
        Optional.ofNullable(modelPropertiesMsg.maxConcurrencyNumber())
                .filter(number -> number > 0)
                .ifPresent(modelProperties::setMaxConcurrencyNumber);
        // Priority has no range check and is always applied.
        Optional.ofNullable(modelPropertiesMsg.priority())
                .ifPresent(modelProperties::setExecutionPriority);
        return modelProperties;
    }

    @Override
    public Integer serializeTo(ModelProperties modelProperties) {
        if (modelProperties == null || builder == null) {
            return 0;
        }
        // An offset of 0 marks the mode field as absent, which the read path treats as "keep the
        // default".
        int modePropOffset = 0;
        if (modelProperties.getPreConditionMode() != ModelProperties.PreConditionMode.ORDER_AND_REACHABLE) {
            modePropOffset = FlatBuffersUtil.createStringOffset(builder, modelProperties.getPreConditionMode().name());
        }
        return ModelPropertiesMsg.createModelPropertiesMsg(
                builder,
                modePropOffset,
                modelProperties.getMaxConcurrencyNumber(),
                modelProperties.getExecutionPriority()
        );
    }
}
