package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.Name;

/**
 * 绑定数据在当前工作流的引用
 */
public class DataBindingLocalization {

    /**
     * 当前工作流配置名称
     */
    private String factory;

    /**
     * 当前工作流命名
     */
    private Name name;

    /**
     * 当前工作流绑定属性名称
     */
    private String output;

    /**
     * @param factory 配置名称
     * @param name    工作流命名
     * @param output  属性名称
     */
    public DataBindingLocalization(String factory, Name name, String output) {
        // Values are stored as given, without null checks, and no setter changes them afterwards.
        super();
        this.factory = factory;
        this.name = name;
        this.output = output;
    }

    /**
     * @return 配置名称
     */
    public String getFactory() {
        return factory;
    }

    /**
     * @return 工作流命名
     */
    public Name getName() {
        return name;
    }

    /**
     * @return 属性名称
     */
    public String getOutput() {
        return output;
    }
}
