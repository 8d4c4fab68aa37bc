package com.torrerio.sps.core.parameters;

/**
 * 提供参数集合的构建接口
 */
public interface IParameterBuilder {

    /**
     * Supplies the parameter set that describes a process's inputs and outputs.
     */
    IParameters getParameters();

}
