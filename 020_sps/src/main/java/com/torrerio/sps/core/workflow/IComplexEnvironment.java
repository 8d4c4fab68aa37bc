package com.torrerio.sps.core.workflow;

import java.util.Map;

/**
 * A named set of simple environments. getEnvironmentMap keys each one by its class, and
 * getEnvironment looks one up by a string identifier.
 */
public interface IComplexEnvironment extends IEnvironment {
    /**
     * 获取环境类型。
     *
     * @return 组合环境包含的环境类型
     */
    Class[] getEnvironmentTypes();

    /**
     * 设置环境的名称
     *
     * @param name 环境名称
     */
    void setName(String name);

    /**
     * 添加简单环境到集合中
     *
     * @param env 简单环境
     */
    void addEnvironment(ISimpleEnvironment env);

    /**
     * 获取当前IComplexEnvironment中所有的简单环境
     *
     * @return 简单环境数组
     */
    ISimpleEnvironment[] getEnvironments();

    /**
     * 获取简单环境的映射,其key为类型，值为环境。
     *
     * @return 简单环境的映射
     */
    Map<Class, ISimpleEnvironment> getEnvironmentMap();

    /**
     * 获取指定环境。
     *
     * @param envTyp 环境标识
     * @return 指定环境
     */
     ISimpleEnvironment getEnvironment(String envTyp);
}
