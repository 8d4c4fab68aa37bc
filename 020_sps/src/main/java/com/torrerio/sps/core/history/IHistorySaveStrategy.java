/*
 * Strategy that captures running workflow histories, flushes captured ones to disk and releases
 * them from memory.
 */
package com.torrerio.sps.core.history;

/**
 * 历史保存策略
 *
 */
public interface IHistorySaveStrategy {


  /**
   * 策略名称，不可重复
   *
   * @return
   */
  String getName();


  /**
   * 把运行状态的历史捕捉下来
   *
   * @param runningHistory
   */
  void capture(IWorkflowHistory runningHistory);

  /**
   * 将捕捉到的全部提交到磁盘
   */
  void flush();

  /**
   * 将捕捉到的历史从内存中清除
   */
  void release(IWorkflowHistory runningHistory);

  /**
   * Injects the storage option that supplies history writers and readers.
   */
  void setHistoryStorage(IHistoryStorageOption storage);
}
