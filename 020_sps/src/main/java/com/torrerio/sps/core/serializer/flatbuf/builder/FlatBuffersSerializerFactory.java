/*
 * Wraps one FlatBuffersWorkflowSerializer that is created once and reused for loading, byte export
 * and offset export, so every call shares that serializer's state.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.torrerio.sps.core.serializer.ISerializerFactory;
import com.torrerio.sps.core.workflow.IWorkflow;

public class FlatBuffersSerializerFactory implements ISerializerFactory {
    private final FlatBuffersWorkflowSerializer workflowSerializer;

    public FlatBuffersSerializerFactory() {
        workflowSerializer = new FlatBuffersWorkflowSerializer();
    }

    public IWorkflow loadWorkflow(byte[] data) {
        return workflowSerializer.serializeFrom(data);
    }

    public byte[] getWorkflowBytes(IWorkflow workflow) {
        // The bytes are read back from the serializer, so serializeTo must run first for them to
        // reflect this workflow.
        workflowSerializer.serializeTo(workflow);
        return workflowSerializer.getWorkflowBytes();
    }

    public int getWorkflowOffset(IWorkflow workflow) {
        return workflowSerializer.serializeToOffset(workflow);
    }

    @Override
    public FlatBuffersWorkflowSerializer getWorkflowSerializer() {
        return workflowSerializer;
    }
}
