/*
 * Inputs and outputs of one process, looked up by name, with both the own lists and the complete
 * lists that also cover inherited entries.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.workflow.IProcess;

import java.util.List;

/**
 * 代表一个算法的输入输出参数的集合
 */
public interface IParameters {
    // 该输入输出对应的步骤
    IProcess getProcess();

    // 获取完整输入的结果集，包含继承的内容
    List<IInput> getCompleteInputs();
    List<String> getCompleteInputNames();

    // 获取完整输出的结果集，包含继承的内容
    List<IOutput> getCompleteOutputs();
    List<String> getCompleteOutputNames();

    /**
     * 根据名称获取输入
     *
     * @param inputId
     * @return
     */
    IInput getInput(String inputId);
    boolean containsInput(String inputId);
    void addInput(IInput input);

    /**
     * 可供创建的输出定义，如接口写入数据时，需要由Parameter提供的输出定义来创建具体的输出实例
     *
     * @param outputName
     * @return
     */
    IOutput getOutput(String outputName);
    boolean containsOutput(String outputName);
    void addOutput(IOutput output);
    /**
     * By default the overwrite flag is ignored, and the single-argument addOutput decides what
     * happens to a name already present.
     */
    default void addOutput(IOutput output, boolean overwrite){
        addOutput(output);
    }

    List<IInput> getInputs();
    List<String> getInputNames();

    List<IOutput> getOutputs();
    List<String> getOutputNames();
}
