/*
 * Entry point for dependency checking: init prepares the probing from the config, and execute runs
 * it and returns the overall status.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;

public interface DependencyDetection {

  /*
   * 依赖服务探活功能内部采用策略模式，探活模块读取config初始化探活策略管理器
   */
  public void init(Config settings);

  /*
   * 依赖探活核心功能
   * 1. 采用探活策略探活
   * 1. 根据探活配置配置重试策略
   * 1. 采用响应策略响应探活结果
   */
  public boolean execute();
}
