/*
 * Pairs an output with the input it follows and the generator of its definition.
 */
package com.torrerio.sps.core.parameters;

/**
 * 动态指定输出参数的数据定义，如果提供的时动态数据定义，则绑定到对应的输入参数级联根据输入定义自动变化
 */
public interface DynamicOutputDataDefinitionBuilder{
    IInput getAssociatedInput();
    OutputDataDefinitionGenerator generator();
}
