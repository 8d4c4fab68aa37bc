/*
 * Converts workflow relations to and from RelationMsg. Writing stores the relation's runtime class
 * name as the key and the ids of its from and to items. It adds the target input name for an
 * IORelation, a non-empty source output key for a PreconditionRelation, and a filter for any
 * relation that supports one. Reading rejects empty messages and hands construction to the base
 * class's createRelation, passing the message along. getFilter then decodes the filter from that
 * same message.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import cn.hutool.core.text.CharSequenceUtil;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.AbstractRelationSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.RelationMsg;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.DefaultWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.core.workflow.impls.ProcessOutputRelation;

import java.util.Objects;

public class FlatBuffersRelationSerializer extends AbstractRelationSerializer {
    private final FlatBufferBuilder builder;
    /**
     * Built over the same builder, so filter offsets can be placed directly inside a RelationMsg.
     */
    private final FlatBuffersFilterSerializer filterSerializer;

    public FlatBuffersRelationSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
        this.filterSerializer = new FlatBuffersFilterSerializer(this.builder);
    }

    @Override
    public IRelation serializeFrom(IWorkflow workflow, Object data) {
        if (!(data instanceof RelationMsg) || workflow == null) {
            return null;
        }
        RelationMsg relationMsg = (RelationMsg) data;

        if (isEmptyRelation(relationMsg)) {
            return null;
        }
        // The raw message is passed as the last argument, and getFilter accepts exactly that
        // object type.
        return createRelation(workflow, relationMsg.from(), relationMsg.to(), relationMsg.key(), relationMsg.toInput(), relationMsg.fromOutput(), data);
    }

    // key 和 to 都为空的关系视为空关系
    private boolean isEmptyRelation(RelationMsg relationMsg) {
        if (relationMsg == null) {
            return true;
        }
        if (CharSequenceUtil.isEmpty(relationMsg.key()) && CharSequenceUtil.isEmpty(relationMsg.to())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Integer serializeTo(IRelation<?> relation) {
        if (relation == null || this.builder == null) {
            return 0;
        }

        // Returning 0 means no RelationMsg is written for this relation.
        if (relation instanceof ProcessOutputRelation) {
            // 不用处理这个关系，此关系由处理流程输出项的序列化去完成。
            return 0;
        }

        int key = FlatBuffersUtil.createStringOffset(builder, relation.getClass().getName());
        // The casts require both ends of the relation to be IWorkflowItem instances.
        int from = FlatBuffersUtil.createStringOffset(builder, ((IWorkflowItem) relation.getFrom()).getId());
        int to = FlatBuffersUtil.createStringOffset(builder, ((IWorkflowItem) relation.getTo()).getId());
        // Slots that are never set stay 0, which FlatBuffers reads as absent fields.
        int[] offsets = new int[3]; // toInput、fromOutput、filter
        if (relation instanceof IORelation) {
            offsets[0] = FlatBuffersUtil.createStringOffset(builder, ((IORelation) relation).getToInputName());
        } else if (relation instanceof PreconditionRelation) {
            Optional.ofNullable(((PreconditionRelation) relation).getFromOutputKey())
                    .filter(StringUtils::isNotNullOrEmpty)
                    .ifPresent(fromOutput -> offsets[1] = FlatBuffersUtil.createStringOffset(builder, fromOutput));
        } else if (relation instanceof DefaultWorkflowRelation) {
            if (!((DefaultWorkflowRelation) relation).isSerializable()) {
                return 0;
            }
        }

        // This check is independent of the type branches above, so any filter-supporting relation
        // gets its filter written, whatever its concrete type.
        if (relation instanceof IFilterSupport) {
            Optional.ofNullable(((IFilterSupport) relation).getFilter())
                    .filter(Objects::nonNull)
                    .map(filterSerializer::serializeTo)
                    .ifPresent(filterOffset -> offsets[2] = filterOffset);
        }

        return RelationMsg.createRelationMsg(builder, key, from, to, offsets[0], offsets[1], offsets[2]);
    }

    @Override
    public IFilter<?> getFilter(Object template) {
        if (!(template instanceof RelationMsg)) {
            return null;
        }
        RelationMsg relationMsg = (RelationMsg) template;

        // Decoding is delegated to the filter serializer using the message's filter field.
        return filterSerializer.serializeFrom(relationMsg.filter());
    }
}
