package com.torrerio.sps.core.history;

import com.torrerio.sps.core.log.Level;

/**
 *
 * 每条日志对应一个日志项，他包含了日志内容、日志文件等
 *
 */
public interface IHistoryEntry {

  /**
   * 获取日志级别
   *
   * @return
   */
  Level getLevel();

  /**
   * 设置日志项的日志级别
   *
   * @param level 日志级别
   */
  void setLevel(Level level);

  /**
   * 获取显示日志级别
   *
   * @return
   */
  Level getDisplayLevel();

  /**
   * 设置日志项的显示日志级别
   *
   * @param level 日志级别
   */
  void setDisplayLevel(Level level);

  /**
   * 获取日志时间
   *
   * @return
   */
  long getTime();

  /**
   * 设置日志时间
   *
   * @param millisecond
   */
  void setTime(long millisecond);

  /**
   * 获取日志文件内容
   *
   * @return 可能为 null
   */
  IHistoryContent getContent();

  /**
   * 设置日志文件内容
   *
   * @param content 可能为 null
   */
  void setContent(IHistoryContent content);

  /**
   * 获取时间标志行 获取日志项对应的时间标志行：[日志等级][日志时间] 例如：[Info][201430123216]
   *
   * @return
   */
  String getTimeLeadingLine();
}
