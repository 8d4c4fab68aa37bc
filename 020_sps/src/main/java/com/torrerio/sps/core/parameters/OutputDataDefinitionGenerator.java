package com.torrerio.sps.core.parameters;

/**
 * @Ignore
 */
public interface OutputDataDefinitionGenerator {


    /**
     * 生成数据定义信息的方法
     */
    IDataDefinition generateDataDefinition(IDataDefinition inputDataDefinition, IDataDefinition inputValueDefinition);


    /***
     * 根据自定义的数据定义信息先获取定义信息
     */
    IDataDefinition generateDataDefinition(IDataDefinition inputDataDefinition, Object inputDataDefinitionContent);

}
