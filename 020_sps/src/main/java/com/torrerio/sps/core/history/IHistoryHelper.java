package com.torrerio.sps.core.history;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.log.Level;

/**
 * 历史助手接口
 * <p>
 * 定义和历史相关的通用方法的接口
 *
 */
public interface IHistoryHelper {

  /**
   * 获取当前流程的流程执行历史
   *
   * @return 流程执行历史
   */
  IProcessHistory getProcessHistory();

  /**
   * 获取工作流的流程执行历史
   *
   * @return 工作流执行历史
   */
  default IWorkflowHistory getWorkflowHistory() {
    // Returns null when there is no current process history. getParent is called only when one
    // exists.
    return Optional.ofNullable(getProcessHistory())
            .map(IProcessHistory::getParent)
            .orElse(null);
  }

  /**
   * 添加流程执行历史信息
   *
   * @param message 需要添加的信息
   * @param level   需要添加的消息等级
   */
  default void addHistoryContent(String message, Level level) {
    // Wraps plain text in a DefaultHistoryContent.
    this.addHistoryContent(new DefaultHistoryContent(message), level);
  }

  /**
   * 添加流程执行历史内容
   *
   * @param historyContent 需要添加的内容
   * @param level          添加的流程执行历史内容等级
   */
  default void addHistoryContent(IHistoryContent historyContent, Level level) {
    // Content and display level are the same.
    addHistoryContent(historyContent, level, level);
  }

  /**
   * 添加流程执行历史内容
   *
   * @param historyContent 流程执行历史内容
   * @param level          内容等级
   * @param displayLevel   显示等级（为 null 时使用内容等级）
   */
  default void addHistoryContent(IHistoryContent historyContent, Level level, Level displayLevel) {
    // Does nothing when there is no current process history. A null displayLevel falls back to
    // level. The content is stored on the parent workflow history under this process's id.
    Optional.ofNullable(getProcessHistory())
            .ifPresent(history -> history.getParent()
                    .addProcessContent(history.getId(),
                            historyContent, level,
                            displayLevel == null ? level : displayLevel));
  }
}
