package com.torrerio.sps.core.history;

import java.util.List;
import java.util.Map;

/**
 * Pages through stored workflow histories. Histories opened while running are tracked through
 * cache and remove.
 */
public interface IHistoryPageReader {
  /**
   * 历史读取
   *
   * @param page     分页
   * @param pageSize 分页数量
   */
  List<IWorkflowHistory> read(int page, int pageSize);

  int getSize();

  /**
   * 添加历史缓存
   *
   * @param historyOpenedEvent 打开历史
   */
  void cache(HistoryOpenedEvent historyOpenedEvent);

  /**
   * Counterpart of cache, called when a history is closed.
   */
  void remove(HistoryClosedEvent historyClosedEvent);

  Map<String, String> deleteHistory(String... idList);

  void deleteAllHistory();

}
