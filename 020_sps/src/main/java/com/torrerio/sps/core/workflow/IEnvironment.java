package com.torrerio.sps.core.workflow;

/**
 * <p>
 * 环境。
 * </p>
 * <p>
 * 执行流程的环境。
 * </p>
 *
 */
public interface IEnvironment {

    /**
     * 流程所在的工作流
     *
     * @return 流程所在的工作流
     */
    IWorkflow getWorkflow();

    /**
     * 获取环境的名称
     *
     * @return 工作流环境名称
     */
    String getName();

    /**
     * 获取环境的展示名称
     *
     * @return 工作流环境显示名称
     */
    String getTitle();

    /**
     * 安装环境。
     * <p>
     * 安装环境时可以准备一些相关处理资源。
     * </p>
     */
    void install();

    /**
     * 卸载环境。
     */
    void uninstall();
}
