package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.log.Level;

/**
 * 流程执行历史接口 定义一组保存流程执行历史的日志内容
 *
 */
public interface IProcessHistory {

  /**
   * 获取父亲流程执行历史对象
   *
   * @return 父亲流程执行历史对象
   */
  IWorkflowHistory getParent();

  /**
   * 获取 ID
   *
   * @return ID
   */
  String getId();

  /**
   * 设置 ID
   *
   * @param id ID
   * @return IProcessHistory
   */
  IProcessHistory setId(String id);

  /**
   * 获取所属的线程名
   *
   * @return 线程名
   */
  String getThreadName();

  /**
   * 设置所属的线程名
   *
   * @param threadName 线程名
   * @return IProcessHistory
   */
  IProcessHistory setThreadName(String threadName);

  /**
   * 获取运行工厂名称
   *
   * @return 工厂名称
   */
  String getFactoryName();

  /**
   * 设置运行工厂名称
   *
   * @param factoryName 工厂名称
   * @return IProcessHistory
   */
  IProcessHistory setFactoryName(String factoryName);

  /**
   * 获取命名空间
   *
   * @return 命名空间
   */
  String getNamespace();

  /**
   * 设置命名空间
   *
   * @param namespace 命名空间
   * @return IProcessHistory
   */
  IProcessHistory setNamespace(String namespace);

  /**
   * 获取流程名称
   *
   * @return 流程名称
   */
  String getProcessName();

  /**
   * 设置流程名称
   *
   * @param processName 流程名称
   * @return IProcessHistory
   */
  IProcessHistory setProcessName(String processName);

  /**
   * 获取流程标题
   *
   * @return 流程标题
   */
  String getTitle();

  /**
   * 设置流程标题
   *
   * @param title 流程标题
   * @return IProcessHistory
   */
  IProcessHistory setTitle(String title);

  /**
   * 获取流程运行开始时间
   *
   * @return 开始时间
   */
  long getStartTime();

  /**
   * 设置流程开始运行时间
   *
   * @param startTime 开始运行时间
   * @return IProcessHistory
   */
  IProcessHistory setStartTime(long startTime);

  /**
   * 获取流程运行结束时间
   *
   * @return 结束时间
   */
  long getFinishTime();

  /**
   * 设置任务完成时间
   *
   * @param finishTime 结束时间
   * @return IProcessHistory
   */
  IProcessHistory setFinishTime(long finishTime);

  /**
   * 获取流程执行状态
   *
   * @return 执行状态
   */
  default String getStatus() {
    // An implementation that does not override this always reports "waiting", whatever setStatus
    // was given.
    return "waiting";
  }

  /**
   * 设置流程执行状态
   *
   * @param status 执行状态
   * @return IProcessHistory
   */
  IProcessHistory setStatus(String status);

  /**
   * 获取流程日志
   *
   * @param logLevels 日志等级
   * @return 日志项
   */
  ProcessEntry[] getEntries(Level... logLevels);

  /**
   * 获取流程日志
   *
   * @param logLevels 日志等级
   * @return 日志项
   */
  ProcessEntry[] getEntriesByDisplayLevels(Level... logLevels);

  /**
   * 获取输入内容
   *
   * @return 输入内容
   */
  ProcessEntry getInput();

  /**
   * 获取输出内容
   *
   * @return 输出内容
   */
  ProcessEntry getOutput();

  /**
   * 获取头文件内容
   *
   * @return 头文件内容
   */
  HeaderContent createHeader();
}
