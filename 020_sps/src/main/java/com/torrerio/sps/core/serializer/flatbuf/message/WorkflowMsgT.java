/*
 * Holds a whole workflow message as plain Java objects: a name, title and description, single
 * sub-objects for additional info, UI and model properties, and arrays of processes, data items,
 * relations, environments, groups and labels. deserializeFromBinary and serializeToBinary convert
 * between this object tree and FlatBuffers bytes through the WorkflowMsg table type. Every field
 * starts null and is replaced only through its setter.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/** 工作流消息 */
public class WorkflowMsgT {

    /**
     * ByteBuffer.wrap shares the caller's array instead of copying it, and its position starts at
     * 0, which is where the root offset is read from. The buffer must hold a finished WorkflowMsg,
     * so a size-prefixed buffer needs its 4-byte prefix skipped first.
     */
    public static WorkflowMsgT deserializeFromBinary(byte[] fbBuffer) {
        ByteBuffer byteBuffer = java.nio.ByteBuffer.wrap(fbBuffer);
        // The root table is only a view over the bytes; unpack() is the step that builds the
        // WorkflowMsgT that is returned.
        return WorkflowMsg.getRootAsWorkflowMsg(byteBuffer).unpack();
    }

    /**
     * Each call uses a fresh builder, so no state carries over between calls, and the builder's
     * buffer grows as pack writes into it.
     */
    public byte[] serializeToBinary() {
        final FlatBufferBuilder builder = new FlatBufferBuilder();
        // Packing must come before finishing, because finish records the root offset that pack
        // returns.
        final int obj = WorkflowMsg.pack(builder, this);
        WorkflowMsg.finishWorkflowMsgBuffer(builder, obj);
        // sizedByteArray returns a new array holding only the bytes written, not the builder's
        // whole backing buffer.
        return builder.sizedByteArray();
    }

    /** 工作流名称 */
    public String getName() {
        return name;
    }

    /** 工作流名称 */
    public void setName(String name) {
        this.name = name;
    }

    /** 工程文件名称 */
    public String getTitle() {
        return title;
    }

    /** 工程文件名称 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 工作流描述 */
    public String getDescription() {
        return description;
    }

    /** 工作流描述 */
    public void setDescription(String description) {
        this.description = description;
    }

    /** 附加信息 */
    public MetaInfoMsgT getAdditional() {
        return additional;
    }

    /** 附加信息 */
    public void setAdditional(MetaInfoMsgT additional) {
        this.additional = additional;
    }

    /** 模型节点信息集合 */
    public ProcessMsgT[] getProcesses() {
        // Returns the stored array itself, so changing its elements changes this object; the same
        // holds for the other array getters.
        return processes;
    }

    /** 模型节点信息集合 */
    public void setProcesses(ProcessMsgT[] processes) {
        this.processes = processes;
    }

    /** 数据管道(运行时的临时数据组件)信息集合 */
    public DataItemMsgT[] getDataItems() {
        return dataItems;
    }

    /** 数据管道(运行时的临时数据组件)信息集合 */
    public void setDataItems(DataItemMsgT[] dataItems) {
        this.dataItems = dataItems;
    }

    /** 模型连线信息集合 */
    public RelationMsgT[] getRelations() {
        return relations;
    }

    /** 模型连线信息集合 */
    public void setRelations(RelationMsgT[] relations) {
        this.relations = relations;
    }

    /** 环境信息集合 */
    public EnvironmentMsgT[] getEnvironments() {
        return environments;
    }

    /** 环境信息集合 */
    public void setEnvironments(EnvironmentMsgT[] environments) {
        this.environments = environments;
    }

    /** 模型UI信息 */
    public UiMsgT getUi() {
        return ui;
    }

    /** 模型UI信息 */
    public void setUi(UiMsgT ui) {
        this.ui = ui;
    }

    /** 分组信息集合 */
    public GroupMsgT[] getGroups() {
        return groups;
    }

    /** 分组信息集合 */
    public void setGroups(GroupMsgT[] groups) {
        this.groups = groups;
    }

    /** 标签注释信息集合 */
    public ModelLabelMsgT[] getLabels() {
        return labels;
    }

    /** 标签注释信息集合 */
    public void setLabels(ModelLabelMsgT[] labels) {
        this.labels = labels;
    }

    /** 模型属性信息 */
    public ModelPropertiesMsgT getModelProperties() {
        return modelProperties;
    }

    /** 模型属性信息 */
    public void setModelProperties(ModelPropertiesMsgT modelProperties) {
        this.modelProperties = modelProperties;
    }

    /** 工作流名称 */
    private String name;
    /** 工程文件名称 */
    private String title;
    /** 工作流描述 */
    private String description;
    /** 附加信息 */
    private MetaInfoMsgT additional;
    /** 模型节点信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ProcessMsgT[] processes;
    /** 数据管道(运行时的临时数据组件)信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.DataItemMsgT[] dataItems;
    /** 模型连线信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.RelationMsgT[] relations;
    /** 环境信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.EnvironmentMsgT[] environments;
    /** 模型UI信息 */
    private com.torrerio.sps.core.serializer.flatbuf.message.UiMsgT ui;
    /** 分组信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.GroupMsgT[] groups;
    /** 标签注释信息集合 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ModelLabelMsgT[] labels;
    /** 模型属性信息 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ModelPropertiesMsgT modelProperties;

    /**
     * All twelve fields start null, so code that reads a new object must expect null arrays and
     * sub-objects until a setter runs.
     */
    public WorkflowMsgT() {
        this.name = null;
        this.title = null;
        this.description = null;
        this.additional = null;
        this.processes = null;
        this.dataItems = null;
        this.relations = null;
        this.environments = null;
        this.ui = null;
        this.groups = null;
        this.labels = null;
        this.modelProperties = null;
    }
}
