package com.torrerio.sps.core.history;

/**
 * 日志文件内容扩展接口
 *
 */
public interface IHistoryContent {

  /**
   * 读入日志文件
   *
   * @param logString
   */
  void readContent(String logString);

  /**
   * 序列化以便输出
   *
   * @return
   */
  String contentToString();
}
