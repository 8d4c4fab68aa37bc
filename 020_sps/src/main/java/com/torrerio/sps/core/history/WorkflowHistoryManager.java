/*
 * Creates the history storage, save strategy and enabled levels from configuration, and manages
 * the lifecycle of workflow histories. It hands out histories (the shared empty one while
 * disabled), and listens to their open and close events. Those events keep a start-time-sorted
 * list of running histories, the reader cache and the save strategy in step. It also maps thread
 * names to process histories, so the history for the current thread can be found. Paged reads,
 * deletion and file paths go through the storage's reader. A shutdown hook flushes the save
 * strategy, and recording stays off until setEnabled(true).
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.BooleanUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.config.DynamicHistoryConfig;
import com.torrerio.sps.config.GPAConfigManager;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.impl.HistoryFileStorageOption;
import com.torrerio.sps.core.history.impl.SaveAfterChange;
import com.torrerio.sps.core.history.impl.SaveAfterClose;
import com.torrerio.sps.core.history.impl.WorkflowHistoryConfig;
import com.torrerio.sps.core.history.impl.WorkflowHistoryImpl;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.AbstractPaging;
import com.torrerio.sps.core.utils.IPaging;
import com.torrerio.sps.core.utils.PrioritySortedList;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * 历史记录存储的初始化构造类, 以及历史记录生命周期的方法管理, 主要接口
 * {@link WorkflowHistoryManager#onHistoryClosed} 历史关闭时, 交由保存策略释放历史，并将其移出管理列表
 * {@link WorkflowHistoryManager#onHistoryOpened}
 * 历史打开时，将历史加入管理列表与读取缓存，并交由保存策略捕获
 *
 * <p>
 * 清理日志:
 * {@link IHistoryStorageOption#tryClean} 根据设置保留时长，清理历史日志
 * </p>
 */
public class WorkflowHistoryManager {
	/**
	 * A copy of the passed config, or the default config when null is passed.
	 */
	private final WorkflowHistoryConfig historyConfig;
	private final IHistoryStorageOption historyStorage;
	/**
	 * Histories that are currently open, sorted by ascending start time; entries are added on open
	 * and removed on close.
	 */
	private final PrioritySortedList<IWorkflowHistory> workflowHistories;
	private IHistorySaveStrategy saveStrategy;

	class AscendingPaging extends AbstractHistoryPaging {

		/***
		 * 升序分页
		 *
		 * @param page
		 * @param pageSize
		 * @return
		 */
		protected IWorkflowHistory[] ascendingPage(int page, int pageSize) {
			List<IWorkflowHistory> workflowHistories = readHistories(page, pageSize);
			return workflowHistories.toArray(new IWorkflowHistory[0]);
		}

		@Override
		protected IWorkflowHistory[] getDatas(int page, int pageSize) {
			return ascendingPage(page, pageSize);
		}
	}

	class DescendingPaging extends AbstractHistoryPaging {

		/***
		 * 降序分页
		 *
		 * @param page
		 * @param pageSize
		 * @return
		 */
		protected IWorkflowHistory[] descendingPage(int page, int pageSize) {
			// 要从后面几页开始
			int totalSize = getTotalDataCount();
			// For example, with 50 records, pageSize 10 and page 0, start is 40 and records 40 to
			// 49 are read. With 5 records and pageSize 10, start would be negative and is clamped
			// to 0.
			int start = totalSize - pageSize - page;
			if (start < 0) {
				start = 0;
			}
			List<IWorkflowHistory> workflowHistories = readHistories(start, pageSize);
			// 数组反转
			List<IWorkflowHistory> reverseHistories = CollUtil.reverse(workflowHistories);
			return reverseHistories.toArray(new IWorkflowHistory[0]);
		}

		@Override
		protected IWorkflowHistory[] getDatas(int page, int pageSize) {
			return descendingPage(page, pageSize);
		}
	}

	/**
	 * 历史记录生命周期事件
	 */
	private final HistoryOpenedListener openedListener = this::onHistoryOpened;
	private final HistoryClosedListener closedListener = this::onHistoryClosed;
	/**
	 * 历史记录的分页查询
	 */
	private final Supplier<IPaging<IWorkflowHistory>> ascendingPagingProvider;
	private final Supplier<IPaging<IWorkflowHistory>> descendingPagingProvider;

	private Level[] enabledLevels;
	/**
	 * Starts false, so createHistory returns the empty history until setEnabled(true) is called.
	 */
	private final AtomicBoolean enabled;

	/**
	 * Thread name to process history, with threadForcePrint holding a flag under the same key; the
	 * two maps are always updated together.
	 */
	private final Map<String, IProcessHistory> threadHistories;
	private final Map<String, Boolean> threadForcePrint;
	private final IHistoryPageReader historyReader;

	/**
	 * 自定义历史记录配置的初始化
	 *
	 * @param historyConfig
	 */
	public WorkflowHistoryManager(WorkflowHistoryConfig historyConfig) {
		// 历史记录配置及对应的存储方式
		this.historyConfig = Optional.ofNullable(historyConfig).map(WorkflowHistoryConfig::new)
				.orElse(WorkflowHistoryConfig.DEFAULT);
		// A config without storage fails construction here.
		Objects.requireNonNull(this.historyConfig.getHistoryStorage());
		historyStorage = this.historyConfig.getHistoryStorage();
		// 历史记录分页
		workflowHistories = new PrioritySortedList<>((o1, o2) -> Long.compare(o1.getStartTime(), o2.getStartTime()));
		ascendingPagingProvider = () -> new AscendingPaging();
		descendingPagingProvider = () -> new DescendingPaging();
		// 设置记录日志等级
		enabledLevels = Level.getHigherLevels(this.historyConfig.getLevel());
		enabled = new AtomicBoolean(false);
		// 初始化保存策略
		initSaveStrategy();
		// 应用关闭时刷盘保存历史记录
		registerShutdownHook();
		// 历史记录读取
		historyReader = historyStorage.getReader();
		this.threadHistories = new ConcurrentHashMap<>();
		this.threadForcePrint = new ConcurrentHashMap<>();
		// 应用配置的设置
		DynamicHistoryConfig dynamicConfig = GPAConfigManager.getInstance().getHistoryConfigurations();
		// Stored dynamic settings may replace the configured level and the retention policy.
		applyDynamicHistoryConfig(dynamicConfig);
	}

	public void setDynamicHistoryConfig(DynamicHistoryConfig dynamicHistory) {
		// Applied to this manager first, then stored in GPAConfigManager.
		applyDynamicHistoryConfig(dynamicHistory);
		GPAConfigManager.getInstance().setDynamicHistoryConfig(dynamicHistory);
	}

	private void applyDynamicHistoryConfig(DynamicHistoryConfig dynamicConfig) {
		if (dynamicConfig != null) {
			Level level = dynamicConfig.getLevel();
			if (level != null) {
				enabledLevels = Level.getHigherLevels(level);
			} else {
				// A missing level is filled in with the static config's level on the passed
				// object, so the stored config carries it.
				dynamicConfig.setLevel(this.historyConfig.getLevel());
			}
			// Retention only applies to file storage. Regular cleaning sets the retention days and
			// cleans at once; otherwise the retention is set to -1.
			if (historyStorage instanceof HistoryFileStorageOption) {
				if (dynamicConfig.isCleanRegularly()) {
					((HistoryFileStorageOption) historyStorage).setRetentionDays(dynamicConfig.getRetentionDays());
					historyStorage.tryClean();
				} else {
					((HistoryFileStorageOption) historyStorage).setRetentionDays(-1);
				}
			}
		}
	}

	public DynamicHistoryConfig getDynamicHistoryConfig() {
		return GPAConfigManager.getInstance().getHistoryConfigurations();
	}

	/**
	 * 是否记录历史
	 *
	 * @return true:记录日志
	 */
	public boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * 设置是否启用历史记录
	 *
	 * @param enabled true:启用
	 */
	public void setEnabled(boolean enabled) {
		this.enabled.getAndSet(enabled);
	}

	/**
	 * 获取日志记录的日志等级，为启用记录的日志等级
	 *
	 * @return
	 */
	public Level[] getEnabledLevels() {
		return enabledLevels;
	}

	/**
	 * 根据配置的保存策略名称初始化历史保存策略
	 */
	private void initSaveStrategy() {
		// Only the strategy names "SaveAfterChange" and "SaveAfterClose" are recognized; any other
		// name gets a strategy whose methods all do nothing.
		if (StringUtils.stringEquals("SaveAfterChange", this.historyConfig.getSaveStrategy(), true)) {
			saveStrategy = new SaveAfterChange();
		} else if (StringUtils.stringEquals("SaveAfterClose", this.historyConfig.getSaveStrategy(), true)) {
			saveStrategy = new SaveAfterClose();
		} else {
			saveStrategy = new IHistorySaveStrategy() {

				@Override
				public String getName() {
					return "DoNotSave";
				}

				@Override
				public void capture(IWorkflowHistory history) {

				}

				@Override
				public void flush() {

				}

				@Override
				public void release(IWorkflowHistory history) {

				}

				@Override
				public void setHistoryStorage(IHistoryStorageOption historyStorage) {

				}
			};
		}
		saveStrategy.setHistoryStorage(historyStorage);
	}

	/**
	 * 注册应用关闭事件, 在应用关闭时通过保存策略将历史刷盘保存
	 */
	private void registerShutdownHook() {
		Thread shutdownHook = new Thread(() ->
				saveStrategy.flush()
		);
		// At JVM shutdown, whatever the strategy still holds is flushed.
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}

	public IWorkflowHistory createHistory() {
		if (!enabled.get()) {
			// 空实例默认没有实际实现逻辑,性能影响最小
			return EmptyWorkflowHistory.getInstance();
		}
		// The history receives the current level array. A later dynamic config change assigns a
		// new array to this manager, so histories already created keep the old one.
		WorkflowHistoryImpl workflowHistory = new WorkflowHistoryImpl();
		workflowHistory.setEnabledLevels(getEnabledLevels());
		workflowHistory.addHistoryOpenedListener(this.openedListener);
		workflowHistory.addHistoryClosedListener(this.closedListener);
		return workflowHistory;
	}

	public static IWorkflowHistory createClosedWorkflowHistory() {
		return EmptyWorkflowHistory.getInstance();
	}

	/**
	 * <pre>
	 *  触发流程启动的回调.
	 *
	 * 将流程的历史加入管理列表，并交由保存策略捕获
	 * </pre>
	 */
	private void onHistoryOpened(HistoryOpenedEvent event) {
		try {
			// A null or empty history is not tracked.
			if (event.getHistory() == null || event.getHistory() instanceof EmptyWorkflowHistory) {
				return;
			}
			// The order is: track the history, cache it for reading, remove expired histories,
			// then let the strategy capture it. Exceptions are logged and not rethrown, so opening
			// a history never fails here.
			workflowHistories.add(event.getHistory());
			this.historyReader.cache(event);
			// 清理已过期历史
			historyStorage.tryClean();
			// 根据保存策略保存历史文件
			saveStrategy.capture(event.getHistory());
		} catch (Exception e) {
			LoggerUtils.error(WorkflowHistoryManager.class, e);
		}

	}

	/**
	 * <pre>
	 * 	当关闭流程历史后，调用保存策略的释放回调，
	 * 并将该历史移除出工作流历史管理器。
	 * </pre>
	 */
	private void onHistoryClosed(HistoryClosedEvent event) {
		try {
			if (event.getHistory() == null || event.getHistory() instanceof EmptyWorkflowHistory) {
				return;
			}
			// The strategy releases the history before it leaves the list and the reader cache;
			// the listeners are removed, so later events from it are ignored.
			saveStrategy.release(event.getHistory());
			event.getHistory().removeHistoryOpenedListener(this.openedListener);
			event.getHistory().removeHistoryClosedListener(this.closedListener);
			workflowHistories.remove(event.getHistory());
			this.historyReader.remove(event);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowHistoryManager.class, e);
		}
	}

	public void setThreadHistory(String threadName, IProcessHistory processHistory) {
		setThreadHistory(threadName, processHistory, false);
	}

	public void setThreadHistory(String threadName, IProcessHistory processHistory, boolean forcePrint) {
		threadHistories.put(threadName, processHistory);
		threadForcePrint.put(threadName, forcePrint);
	}

	public void removeThreadHistory(String threadName) {
		threadHistories.remove(threadName);
		threadForcePrint.remove(threadName);
	}

	public void removeThreadHistory(IProcessHistory processHistory) {
		// Matches by identity; the keys are collected first, so the map is not changed while it is
		// being streamed.
		threadHistories.entrySet().stream()
				.filter(item -> (processHistory == item.getValue()))
				.map(Map.Entry::getKey)
				.collect(Collectors.toList())
				.forEach(this::removeThreadHistory);
	}

	public IProcessHistory tryFindRunningProcessHistory(String threadName) {
		return tryFindRunningProcessHistory(threadName, false);
	}

	public IProcessHistory tryFindRunningProcessHistory(String threadName, boolean findParentThreadProcessHistory) {
		// Running workflow histories are searched first, in start-time order, and the first match
		// wins.
		for (IWorkflowHistory history : workflowHistories.toList()) {
			IProcessHistory processHistory = history.getProcessHistoryByThreadName(threadName);
			if (processHistory != null) {
				return processHistory;
			}
		}
		IProcessHistory processHistory = threadHistories.get(threadName);
		// The thread map is used only when its force-print flag is true or the caller asks for it;
		// otherwise null is returned.
		if (BooleanUtil.isTrue(threadForcePrint.get(threadName))) {
			return processHistory;
		}
		return findParentThreadProcessHistory ? processHistory : null;
	}

	/**
	 * 删除设置的历史记录条目
	 *
	 * @param ids 历史记录的id，将其作为删除对象
	 * @return
	 */
	public Map<String, String> deleteHistories(String... ids) {
		return this.historyReader.deleteHistory(ids);
	}

	/**
	 * 清空所有的历史记录条目
	 */
	public void deleteAllHistory() {
		this.historyReader.deleteAllHistory();
	}

	/**
	 * 根据流程历史的id，返回目标历史的存储路径
	 *
	 * @param historyId 流程历史记录id
	 * @return 历史记录的存储路径
	 */
	public String getHistoryFilePath(String historyId) {
		// A path exists only for a file-backed reader with a known file; otherwise "" is returned.
		if (this.historyReader instanceof FileHistoryCache) {
			File historyFile = ((FileHistoryCache) historyReader).getHistoryFile(historyId);
			if (historyFile != null) {
				return historyFile.getPath();
			}
		}
		return "";
	}

	public IPaging<IWorkflowHistory> getAscendingPagingProvider() {
		return this.ascendingPagingProvider.get();
	}

	abstract class AbstractHistoryPaging extends AbstractPaging<IWorkflowHistory> {

		protected AbstractHistoryPaging() {
			super(IWorkflowHistory.class);
		}

		@Override
		public int getTotalDataCount() {
			// The total comes from the reader, which is what the descending start calculation
			// relies on.
			return historyReader.getSize();
		}

		protected List<IWorkflowHistory> readHistories(int page, int pageSize) {
			return historyReader.read(page, pageSize);
		}
	}

	public IPaging<IWorkflowHistory> getDescendingPagingProvider() {
		return descendingPagingProvider.get();
	}
}
