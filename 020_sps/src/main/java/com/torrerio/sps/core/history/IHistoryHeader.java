package com.torrerio.sps.core.history;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 流程执行历史头
 *
 */
public interface IHistoryHeader {
  /**
   * 设置流程执行 ID
   *
   * @param id 流程执行 ID
   */
  void setId(String id);

  /**
   * 获取流程执行 ID
   *
   * @return 流程执行 ID
   */
  String getId();

  /**
   * 流程名称
   *
   * @param workflowName 流程名
   */
  void setWorkflowName(String workflowName);

  /**
   * 流程名称
   *
   * @return 流程名
   */
  String getWorkflowName();

  /**
   * 流程执行是否成功
   *
   * @param successful 执行是否成功
   */
  void setSuccessful(boolean successful);

  /**
   * 流程执行是否成功
   *
   * @return 执行是否成功
   */
  boolean isSuccessful();

  /**
   * 设置流程启动时间
   *
   * @param startTime 启动时间
   */
  void setStartTime(long startTime);

  /**
   * 获取流程启动时间
   *
   * @return 启动时间
   */
  long getStartTime();

  /**
   * 设置流程结束时间
   *
   * @param finishTime 结束时间
   */
  void setFinishTime(long finishTime);

  /**
   * 获取流程结束时间
   *
   * @return 结束时间
   */
  long getFinishTime();

  /**
   * 设置执行进度
   *
   * @param progress 执行进度（百分比 exp: 20）
   */
  void setProgress(int progress);

  /**
   * 获取执行进度
   *
   * @return 执行进度 （百分比 exp: 20）
   */
  int getProgress();

  /**
   * 设置标签
   *
   * @param tags 标签
   */
  void setTags(Map<String, String> tags);

  /**
   * 获取标签
   *
   * @return 标签
   */
  Map<String, String> getTags();

  /**
   * Serializes this header's getters with fastjson without pretty-printing, then strips line
   * breaks so the header stays on a single line.
   */
  default String toJSON() {
    String headerJsonString = JSON.toJSONString(this, false);
    // The platform separator is removed first, for example "\r\n" on Windows. The second pass then
    // removes lone "\n" characters that fastjson may emit.
    headerJsonString = headerJsonString.replaceAll(System.lineSeparator(), "");
    headerJsonString = headerJsonString.replaceAll("\n", "");
    return headerJsonString;
  }
}
