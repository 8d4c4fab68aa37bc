package com.torrerio.sps.core.history;

/**
 * 扩展的历史文件内容
 *
 */
public interface IExtensionHistoryContent extends IHistoryContent {

  /**
   * 标识符（包括起始标志）
   *
   * @return
   */
  String getTag();
}
