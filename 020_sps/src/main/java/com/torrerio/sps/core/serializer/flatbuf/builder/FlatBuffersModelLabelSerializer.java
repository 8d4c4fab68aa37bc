/*
 * Converts model labels to and from ModelLabelMsg tables, carrying the label id, the bound item id
 * and the text. On read, a null or empty text is not applied, so the label keeps the text
 * ModelLabelImpl starts with.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLabelMsg;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.impls.ModelLabelImpl;

public class FlatBuffersModelLabelSerializer {
    private final FlatBufferBuilder builder;

    public FlatBuffersModelLabelSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    public IModelLabel serializeFrom(ModelLabelMsg modelLabelMsg) {
        if (modelLabelMsg == null) {
            return null;
        }
        String id = modelLabelMsg.id();
        String itemId = modelLabelMsg.bindingItemId();
        ModelLabelImpl modelLabelImpl = new ModelLabelImpl(id, itemId);
        // Null or empty text is skipped and leaves the constructor's default text.
        Optional.ofNullable(modelLabelMsg.text()).filter(StringUtils::isNotNullOrEmpty).ifPresent(modelLabelImpl::setText);
        return modelLabelImpl;
    }

    public int serializeTo(IModelLabel modelLabel) {
        if (modelLabel == null || builder == null) {
            return 0;
        }
        // The three strings are created while the arguments are evaluated, before the label table
        // is opened.
        return ModelLabelMsg.createModelLabelMsg(
                builder,
                FlatBuffersUtil.createStringOffset(builder, modelLabel.getId()),
                FlatBuffersUtil.createStringOffset(builder, modelLabel.getBindingItemId()),
                FlatBuffersUtil.createStringOffset(builder, modelLabel.getText())
        );
    }
}
