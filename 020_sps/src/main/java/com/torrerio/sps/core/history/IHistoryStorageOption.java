package com.torrerio.sps.core.history;

/**
 * Gives one writer per workflow history and a reader over all stored histories.
 */
public interface IHistoryStorageOption {

  /**
   * 获取历史文件写入器
   *
   * @param history 工作流执行历史信息
   * @return IHistoryWriter
   */
  IHistoryWriter getWriter(IWorkflowHistory history);

  /**
   * 获取历史文件读取器
   *
   * @return IHistoryPageReader
   */
  IHistoryPageReader getReader();

  /*
   * 尝试清理历史文件
   */
  default void tryClean() {
  }

}
