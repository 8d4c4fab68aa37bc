package com.torrerio.sps.core.parameters;

/**
 * 用于支持在流程图中特定输入可以标记为重复的接口
 */
public interface IPropertyRepeatable {

}
