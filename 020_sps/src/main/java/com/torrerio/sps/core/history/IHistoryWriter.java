package com.torrerio.sps.core.history;

/**
 * Call start before submitting entries. Call close only after the last submit.
 */
public interface IHistoryWriter {
  /**
   * 提交历史日志
   *
   * @param entryStr String 类型的日志内容
   */
  void submit(String entryStr);

  /**
   * 提交历史日志
   *
   * @param entry IHistoryEntry 类型的日志内容
   */
  void submit(IHistoryEntry entry);

  /**
   * 启动传输线程
   */
  void start();

  /**
   * 所有日志结束后调用，结束传输线程
   */
  void close();

}
