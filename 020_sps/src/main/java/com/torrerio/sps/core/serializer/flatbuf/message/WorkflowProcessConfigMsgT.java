/*
 * Holds a model configuration as plain Java objects: arrays of input, output and data-item configs
 * plus English and Chinese titles. deserializeFromBinary and serializeToBinary convert it to and
 * from FlatBuffers bytes through WorkflowProcessConfigMsg. A null array or title is written as an
 * absent field. On reading back, absent arrays become empty arrays, while absent titles stay null.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/** 模型配置消息 */
public class WorkflowProcessConfigMsgT {

    /**
     * The array is wrapped without copying and read from position 0, so it must be a finished
     * buffer without a size prefix.
     */
    public static WorkflowProcessConfigMsgT deserializeFromBinary(byte[] fbBuffer) {
        ByteBuffer byteBuffer = java.nio.ByteBuffer.wrap(fbBuffer);
        return WorkflowProcessConfigMsg.getRootAsWorkflowProcessConfigMsg(byteBuffer).unpack();
    }

    /** 输入配置项 */
    public ConfigInputMsgT[] getInputs() {
        return inputs;
    }

    /** 输入配置项 */
    public void setInputs(ConfigInputMsgT[] inputs) {
        this.inputs = inputs;
    }

    /** 输出配置项 */
    public ConfigOutputMsgT[] getOutputs() {
        return outputs;
    }

    /** 输出配置项 */
    public void setOutputs(ConfigOutputMsgT[] outputs) {
        this.outputs = outputs;
    }

    /** 数据组件配置项 */
    public ConfigDataItemMsgT[] getDataItems() {
        return dataItems;
    }

    /** 数据组件配置项 */
    public void setDataItems(ConfigDataItemMsgT[] dataItems) {
        this.dataItems = dataItems;
    }

    /** 英文名 */
    public String getEnglishTitle() {
        return englishTitle;
    }

    /** 英文名 */
    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }

    /** 中文名 */
    public String getChineseTitle() {
        return chineseTitle;
    }

    /** 中文名 */
    public void setChineseTitle(String chineseTitle) {
        this.chineseTitle = chineseTitle;
    }

    /**
     * Each call uses a fresh builder. pack must run before finish so that finish can record the
     * returned root offset, and sizedByteArray returns only the bytes written.
     */
    public byte[] serializeToBinary() {
        final FlatBufferBuilder builder = new FlatBufferBuilder();
        final int obj = WorkflowProcessConfigMsg.pack(builder, this);
        WorkflowProcessConfigMsg.finishWorkflowProcessConfigMsgBuffer(builder, obj);
        return builder.sizedByteArray();
    }

    /** 输入配置项 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsgT[] inputs;
    /** 输出配置项 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsgT[] outputs;
    /** 数据组件配置项 */
    private com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsgT[] dataItems;
    /** 英文名 */
    private String englishTitle;
    /** 中文名 */
    private String chineseTitle;

    /**
     * All fields start null, so serializing a new object gives a table with no fields set.
     */
    public WorkflowProcessConfigMsgT() {
        this.inputs = null;
        this.outputs = null;
        this.dataItems = null;
        this.englishTitle = null;
        this.chineseTitle = null;
    }
}
