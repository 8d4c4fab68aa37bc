/*
 * Contract for components that are set up with init and released with destroy.
 */
package com.torrerio.iportal.web.components;

public interface ComponentLifeCycle {
  /**
   * 初始化
   */
  void init();

  /**
   * 释放
   */
  void destroy();
}
