package com.torrerio.sps.core.history;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.history.impl.DefaultHistoryEntry;
import com.torrerio.sps.core.history.impl.ExecutionTagsContent;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.HistoryHeaderImpl;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.IProcessItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * 工作流执行历史
 *
 */
public interface IWorkflowHistory {

  /**
   * 获取工作流名称
   *
   * @return 工作流名称
   */
  String getWorkflowName();

  /**
   * 设置工作流名称
   *
   * @param workflowName 工作流名称
   */
  void setWorkflowName(String workflowName);

  /**
   * 初始化一个新的流程执行历史
   *
   * @param processItem 线程执行体
   * @return 流程执行历史
   */
  IProcessHistory newProcessHistory(IProcessItem processItem);

  /**
   * 初始化一个新的流程执行历史
   *
   * @param moniker 执行工厂名（命名空间 + 流程名）
   * @return 流程执行历史
   */
  IProcessHistory newProcessHistory(String moniker);

  /**
   * 初始化一个新的流程执行历史
   *
   * @param threadName 执行线程名
   * @param headerEntry 头文件项
   * @return 流程执行历史
   */
  IProcessHistory newProcessHistory(String threadName, HeaderContent headerEntry);

  /**
   * 获取流程执行历史
   *
   * @param processId 流程执行历史 ID
   * @return 流程执行历史
   */
  IProcessHistory getProcessHistory(String processId);

  /**
   * 获取正在运行中的流程执行历史
   *
   * @param forkedThreadName 运行线程名
   * @return 流程执行历史
   */
  IProcessHistory getProcessHistoryByThreadName(String forkedThreadName);

  /**
   * 获取全部流程执行历史
   *
   * @return Array[流程执行历史]
   */
  IProcessHistory[] getProcesses();

  /**
   * 获得流程运行是否成功
   *
   * @return 流程运行是否成功
   */
  boolean isSuccessful();

  /**
   * Paired with isSuccessful.
   */
  void setSuccessful(boolean successful);

  /**
   * 获得流程的运行模式
   * <p>
   * 模式分为只读和编辑模式，编辑模式下可以保存
   *
   * @return 运行模式
   */
  String getModel();

  /**
   * 设置流程的运行模式
   *
   * @param model 运行模式
   */
  void setModel(String model);

  /**
   * 获得工作流 Id
   *
   * @return 工作流 Id
   */
  String getId();

  /**
   * 设置工作流 Id
   *
   * @param id Id
   */
  void setId(String id);

  /**
   * 执行初始化（比如：io 操作）
   */
  void open();

  /**
   * 打开流程日志
   *
   * @param processId 流程 Id
   */
  void openProcessHistory(String processId);

  /**
   * 关闭流程日志
   *
   * @param processId 流程 Id
   */
  void closeProcessHistory(String processId);

  /**
   * 获取工作流开始执行的时间
   *
   * @return 工作流开始执行的时间
   */
  default long getStartTime() {
    // -1 means no start time is known. Implementations that track the time override this.
    return -1;
  }

  /**
   * 设置工作流开始执行的时间
   *
   * @param startTime 工作流开始执行的时间
   */
  void setStartTime(long startTime);

  /**
   * 获取工作流执行完成的时间
   *
   * @return 工作流执行完成的时间
   */
  default long getFinishTime() {
    // -1 means no finish time is known, for example while the workflow is still running.
    return -1;
  }

  /**
   * 设置工作流结束的时间
   *
   * @param finishTime 工作流结束的时间
   */
  void setFinishTime(long finishTime);

  /**
   * 释放资源（比如：io 操作）
   */
  default void close() {
  }

  /**
   * 直接添加历史日志项，不添加到进程上
   *
   * @param entry 流程执行历史日志项
   */
  void add(IHistoryEntry entry);

  /**
   * 直接添加历史日志 WorkflowHistory 下
   *
   * @param content 流程日志内容
   * @param level   日志级别
   */
  void addContent(IHistoryContent content, Level level);

  /**
   * 直接添加历史日志 WorkflowHistory 下 progress 为 -1 表示不展示
   *
   * @param content  流程日志内容
   * @param level    日志级别
   * @param progress 进度
   */
  void addContent(IHistoryContent content, Level level, long progress);

  /**
   * 直接添加历史日志 WorkflowHistory 下
   *
   * @param content      流程日志内容
   * @param level        日志级别
   * @param displayLevel 显示级别
   */
  void addContent(IHistoryContent content, Level level, Level displayLevel);

  /**
   * 直接添加历史日志 WorkflowHistory 下
   *
   * @param content      流程日志内容
   * @param level        日志级别
   * @param displayLevel 显示级别
   * @param progress     进度（-1 标识不展示）
   */
  void addContent(IHistoryContent content, Level level, Level displayLevel, long progress);

  /**
   * 添加日志内容到指定的流程历史日志项
   *
   * @param processId 指定流程 ID
   * @param content   流程日志内容
   * @param level     日志级别
   */
  void addProcessContent(String processId, IHistoryContent content, Level level);

  /**
   * 添加日志内容到指定的流程历史日志项
   *
   * @param processId 指定流程 ID
   * @param content   流程日志内容
   * @param level     日志级别
   * @param progress  进度
   */
  void addProcessContent(String processId, IHistoryContent content, Level level, long progress);

  /**
   * 添加日志内容到指定的流程历史日志项
   *
   * @param processId    指定流程 ID
   * @param content      流程日志内容
   * @param level        日志级别
   * @param displayLevel 显示级别
   */
  void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel);

  /**
   * 添加日志内容到指定的流程历史日志项
   *
   * @param processId    指定流程 ID
   * @param content      流程日志内容
   * @param level        日志级别
   * @param displayLevel 显示级别
   * @param progress     进度
   */
  void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel,
                         long progress);

  /**
   * 添加日志内容
   *
   * @param message 添加的信息
   * @param level   日志级别
   * @param time    日志时间
   */
  default void add(String message, Level level, long time) {
    // Only time, level and content are set. The display level is left to DefaultHistoryEntry's own
    // default.
    DefaultHistoryEntry entry = new DefaultHistoryEntry();
    entry.setTime(time);
    entry.setLevel(level);
    entry.setContent(new DefaultHistoryContent(message));
    // Goes through add(IHistoryEntry), so it lands on the workflow history and not on a process.
    this.add(entry);
  }

  /**
   * 设置允许记录的日志等级，默认为 Null(表示全部等级)
   *
   * @param enabledLevels 记录的日志等级
   */
  void setEnabledLevels(Level... enabledLevels);

  /**
   * 查看已设置的允许记录的日志等级
   *
   * @return 允许记录的日志等级
   */
  Level[] getEnabledLevels();

  /**
   * 记录 trace 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void trace(String text);

  /**
   * 在指定名称的子进程记录 trace 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void traceInProcess(String text, String processId);

  /**
   * 记录 debug 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void debug(String text);

  /**
   * 在指定名称的子进程记录 debug 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void debugInProcess(String text, String processId);

  /**
   * 记录 info 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void info(String text);

  /**
   * 在指定名称的子进程记录 info 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void infoInProcess(String text, String processId);

  /**
   * 记录 warn 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void warn(String text);

  /**
   * 在指定名称的子进程记录 warn 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void warnInProcess(String text, String processId);

  /**
   * 记录 warn 级别的异常
   *
   * @param throwable warn 级别的异常
   */
  void warn(Throwable throwable);

  /**
   * 记录 warn 级别的异常到指定进程
   *
   * @param processId 子进程名
   * @param throwable warn 级别的异常
   */
  void warnInProcess(String processId, Throwable throwable);

  /**
   * 记录 error 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void error(String text);

  /**
   * 在指定名称的子进程记录 error 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void errorInProcess(String text, String processId);

  /**
   * 记录 error 级别的异常
   *
   * @param throwable error 级别的异常
   */
  void error(Throwable throwable);

  /**
   * 在指定名称的子进程记录 error 级别的异常
   *
   * @param processId 子进程名
   * @param throwable error 级别的异常
   */
  void errorInProcess(String processId, Throwable throwable);

  /**
   * 记录 fatal 级别的输出
   *
   * @param text 需要记录的输出信息
   */
  void fatal(String text);

  /**
   * 在指定名称的子进程记录 fatal 级别输出
   *
   * @param text 需要记录的输出信息
   */
  void fatalInProcess(String text, String processId);


  /**
   * 获取文件是否可以编辑状态
   *
   * @return 是否可编辑
   */
  boolean isEditable();


  /**
   * 设置文件编辑状态
   *
   * @param editable 是否可编辑
   */
  void setEditable(boolean editable);

  /**
   * 获取历史日志项
   *
   * @return 历史日志项
   */
  default IHistoryEntry[] getEntries(Comparator<IHistoryEntry> comparator) {
    // Passes every Level constant in declaration order, so no entry is filtered out by level.
    return getEntries(comparator, Level.class.getEnumConstants());
  }

  default IHistoryEntry[] getEntriesByDisplayLevels(Comparator<IHistoryEntry> comparator) {
    // Same as above, but filters by display level.
    return getEntriesByDisplayLevels(comparator, Level.class.getEnumConstants());
  }

  /**
   * The comparator sets the order of the returned array, and levels sets which entries are kept.
   */
  IHistoryEntry[] getEntries(Comparator<IHistoryEntry> comparator, Level... level);

  IHistoryEntry[] getEntriesByDisplayLevels(Comparator<IHistoryEntry> comparator, Level... level);

  /**
   * 获取历史日志项
   *
   * @return 历史日志项
   */
  default IHistoryEntry[] getEntries() {
    // Every Level is passed, so all entries are returned in the implementation's own order.
    return getEntries(Level.class.getEnumConstants());
  }

  default IHistoryEntry[] getEntriesByDisplayLevels() {
    return getEntriesByDisplayLevels(Level.class.getEnumConstants());
  }

  /**
   * 获取指定类型的历史日志项
   *
   * @param levels 日志等级
   * @return 历史日志项
   */
  IHistoryEntry[] getEntries(Level... levels);

  /**
   * 获取指定类型的历史日志项
   *
   * @param levels 日志等级
   * @return 历史日志项
   */
  IHistoryEntry[] getEntriesByDisplayLevels(Level... levels);

  /**
   * 添加日志项加入事件监听
   *
   * @param entryAddedListener 监听事件
   */
  void addHistoryEntryAddedListener(HistoryEntryAddedListener entryAddedListener);

  /**
   * 移除日志项加入事件监听
   *
   * @param entryAddedListener 监听事件
   */
  void removeHistoryEntryAddedListener(HistoryEntryAddedListener entryAddedListener);

  // 文件打开事件监听

  void addHistoryOpenedListener(HistoryOpenedListener historyOpenedListener);

  void removeHistoryOpenedListener(HistoryOpenedListener historyOpenedListener);

  // 文件关闭事件监听

  void addHistoryClosedListener(HistoryClosedListener historyCloseListener);

  void removeHistoryClosedListener(HistoryClosedListener historyCloseListener);

  /**
   * 获取懒历史操作，会延期文件关闭
   *
   * @return LazyWorkflowHistoryOperation
   */
  default LazyWorkflowHistoryOperation getLazyOperation() {
    // A new operation object is built on every call, wrapping this history.
    return new LazyWorkflowHistoryOperation(this);
  }

  /**
   * 查询 TAGS 内容
   */
  default Map<String, String> getTags() {
    // Without an id, the entries are not read at all and an empty map is returned.
    if (StringUtils.isNullOrEmpty(this.getId())) {
      return new HashMap<>();
    }
    // Only the first ExecutionTagsContent among the entries is used. Later tag contents are
    // ignored. When none exists, a new empty mutable map is returned.
    return Stream.of(this.getEntries())
      .map(IHistoryEntry::getContent)
      .filter(ExecutionTagsContent.class::isInstance)
      .map(ExecutionTagsContent.class::cast)
      .map(ExecutionTagsContent::getTags)
      .findFirst()
      .orElse(new HashMap<>());
  }

  /**
   * 获取 Header 标签内容
   */
  default IHistoryHeader getHeader() {
    // Returns a new empty header on each call. It holds none of this history's data unless an
    // implementation overrides it.
    return new HistoryHeaderImpl();
  }
}
