/*
 * Records the run history of one workflow as a queue of entries, plus one sub-history per process
 * keyed by process id. All writing funnels into add: the log helpers, addContent,
 * addProcessContent, setSuccessful and the start/finish time setters all build an entry and pass
 * it there. add drops everything unless the history is editable, so open must run first and close
 * ends writing. Success and times are derived from the entries rather than set directly. The
 * process map is guarded by a read/write lock, the entry queue is concurrent, and the process tree
 * uses synchronized methods.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.XmlUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.history.AbstractWorkflowHistory;
import com.torrerio.sps.core.history.HistoryClosedEvent;
import com.torrerio.sps.core.history.HistoryClosedListener;
import com.torrerio.sps.core.history.HistoryEntryAddedEvent;
import com.torrerio.sps.core.history.HistoryEntryAddedListener;
import com.torrerio.sps.core.history.HistoryOpenedEvent;
import com.torrerio.sps.core.history.HistoryOpenedListener;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.IHistoryEntry;
import com.torrerio.sps.core.history.IHistoryHeader;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 工作流历史。
 * 
 */
public class WorkflowHistoryImpl extends AbstractWorkflowHistory {

	private String workflowName;
	private String id;
	private String model;

	/**
	 * Assigned only inside add, when a ResultContent entry arrives; the last such entry wins.
	 */
	private boolean successful;

	/**
	 * -1 means not yet recorded; add keeps only the first start and the first finish time it sees.
	 */
	private long startTime = -1;
	private long finishTime = -1;
	/**
	 * Largest entry time seen so far; getFinishTime falls back to it when no finish time was
	 * recorded.
	 */
	private long lastEntryTime = -1;

	/**
	 * Insertion-ordered, so getProcesses and the thread-name lookup follow creation order; every
	 * access holds the lock.
	 */
	private final LinkedHashMap<String, ProcessHistoryImpl> processHistories = new LinkedHashMap<>();

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Appended without the lock; readers copy it into an array, so they get a point-in-time
	 * snapshot in insertion order.
	 */
	private final ConcurrentLinkedQueue<IHistoryEntry> entries = new ConcurrentLinkedQueue<>();

	/**
	 * Starts as every Level value; setEnabledLevels replaces it only with a non-empty array.
	 */
	private Level[] enabledLevels;

	private final EventListenerList listeners = new EventListenerList();

	/**
	 * Root node with no id; buildProcessTree hangs the process parent/child links under it, and
	 * close clears it.
	 */
	private final Tree<IProcess> processTree = new Tree<>();

	/**
	 * 历史是否可编辑，当 {@link #close()} 被调用后，即只读了。
	 */
	private boolean editable = false;

	public WorkflowHistoryImpl() {
		this(IdUtil.fastSimpleUUID());
	}

	public WorkflowHistoryImpl(String id) {
		this.id = id;
		this.enabledLevels = Level.values();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getWorkflowName() {
		return workflowName;
	}

	@Override
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	/**
	 * Returns null for a null item or an id that already has a history, so an existing history is
	 * never replaced. The check and the put share one write lock, so two threads cannot both
	 * create the same id.
	 */
	@Override
	public IProcessHistory newProcessHistory(IProcessItem processItem) {
		if (processItem == null) {
			return null;
		}

		try {
			lock.writeLock().lock();

			if (processHistories.containsKey(processItem.getId())) {
				// 已存在
				return null;
			}

			ProcessHistoryImpl processHistory = new ProcessHistoryImpl(this, processItem.getId());
			processHistory.setId(processItem.getId());
			// 与 processItem 无关，表示为 process 节点的 id
			processHistory.setNamespace(processItem.getProcess().getName().getNamespace().getNamespace());
			// 与 processItem 无关，表示为 process 节点的 name
			processHistory.setProcessName(processItem.getProcess().getName().getSimpleName());
			processHistory.setTitle(processItem.getTitle());
			processHistory.setFactoryName(processItem.getProcess().getFactory());
			// Records the creating thread so getProcessHistoryByThreadName can later find this
			// history.
			processHistory.setThreadName(Thread.currentThread().getName());

			processHistories.put(processHistory.getId(), processHistory);

			return processHistory;

		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Creates a history with only its id set; the same null-on-empty-id and null-on-duplicate
	 * rules apply.
	 */
	@Override
	public IProcessHistory newProcessHistory(String processId) {
		if (StringUtils.isNullOrEmpty(processId)) {
			return null;
		}

		try {
			lock.writeLock().lock();

			if (processHistories.containsKey(processId)) {
				// 已存在
				return null;
			}

			ProcessHistoryImpl processHistory = new ProcessHistoryImpl(this, processId);

			processHistories.put(processId, processHistory);

			return processHistory;
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public IProcessHistory newProcessHistory(String processId, HeaderContent header) {
		if (StringUtils.isNullOrEmpty(processId) || header == null) {
			return null;
		}

		try {
			lock.writeLock().lock();

			if (processHistories.containsKey(processId)) {
				// 已存在
				return null;
			}

			// fromHeader may return null; nothing is stored then, and the following get returns
			// null because the id was absent before.
			ProcessHistoryImpl processHistory = ProcessHistoryImpl.fromHeader(this, processId, header);
			if (processHistory != null) {
				processHistories.put(processId, processHistory);
			}

			return processHistories.get(processId);

		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public IProcessHistory getProcessHistory(String processId) {
		try {
			lock.readLock().lock();

			return processHistories.getOrDefault(processId, null);

		} finally {
			lock.readLock().unlock();
		}

	}

	@Override
	public IProcessHistory getProcessHistoryByThreadName(String threadName) {
		if (StringUtils.isNullOrEmpty(threadName)) {
			return null;
		}

		try {
			lock.readLock().lock();

			// Returns the first match in creation order when several histories carry the same
			// thread name.
			return processHistories.values().stream()
					.filter(processHistory -> StringUtils.stringEquals(processHistory.getThreadName(), threadName, false))
					.findFirst().orElse(null);

		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public IProcessHistory[] getProcesses() {
		try {
			lock.readLock().lock();

			// A copy; histories created afterwards do not appear in the returned array.
			return processHistories.values().toArray(new IProcessHistory[0]);

		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean isSuccessful() {
		return successful;
	}

	@Override
	public void setSuccessful(boolean isSuccessful) {
		// The flag is not set here: a ResultContent is logged and add derives successful from it,
		// so on a history that is not editable the call changes nothing.
		ResultContent content = new ResultContent();
		content.setStatus(isSuccessful ? "succeeded" : "failed");
		addContent(content, Level.OFF, DateUtil.current());
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Order matters: the entry is queued and listeners are notified before the success flag, times
	 * and process history are updated, so listeners still see the previous values.
	 */
	@Override
	public void add(IHistoryEntry entry) {
		if (!isEditable() || entry == null) {
			return;
		}

		entries.add(entry);

		fireHistoryEntryAdded(new HistoryEntryAddedEvent(this, entry));

		if (entry instanceof DefaultHistoryEntry) {
			IHistoryContent content = entry.getContent();

			// Any status other than "succeeded" sets the flag to false, so a later failed result
			// overrides an earlier success.
			if (content instanceof ResultContent) {
				if (StringUtils.stringEquals(((ResultContent) content).getStatus(), "succeeded",
						true)) {
					this.successful = true;
				} else {
					this.successful = false;
				}
			}

			if (content instanceof DefaultHistoryContent) {
				Tuple2 tuple = Utils.tryResolveTimeContent(content);
				if (tuple != null) {
					// 1 表示开始时间，2 表示结束时间
					if (((Integer) tuple.o1()).intValue() == 1 && this.startTime <= 0) {
						this.startTime = ((Date) tuple.o2()).getTime();
					} else if (((Integer) tuple.o1()).intValue() == 2 && this.finishTime <= 0) {
						this.finishTime = ((Date) tuple.o2()).getTime();
					}
				}
			}

		} else if (entry instanceof ProcessEntry) {
			// A process entry goes into this queue and also into its process history; if no
			// history exists for the id, it stays only in this queue.
			String processId = ((ProcessEntry) entry).getId();
			ProcessHistoryImpl processHistory = (ProcessHistoryImpl) getProcessHistory(processId);
			if (processHistory != null) {
				processHistory.addEntry((ProcessEntry) entry);
			}

		}

		// Max keeps entries with older timestamps from moving it back: after times 5000 and then
		// 3000 it stays 5000.
		this.lastEntryTime = Math.max(this.lastEntryTime, entry.getTime());
	}

	@Override
	public void addContent(IHistoryContent content, Level level) {
		addContent(content, level, DateUtil.current());
	}

	@Override
	public void addContent(IHistoryContent content, Level level, long time) {
		addContent(content, level, level, time);
	}

	@Override
	public void addContent(IHistoryContent content, Level level, Level displayLevel) {
		addContent(content, level, displayLevel, DateUtil.current());
	}

	/**
	 * The overloads without displayLevel pass level for both, and those without time use the
	 * current time.
	 */
	@Override
	public void addContent(IHistoryContent content, Level level, Level displayLevel, long time) {
		if (!isEditable() || content == null) {
			return;
		}

		DefaultHistoryEntry entry = new DefaultHistoryEntry();
		entry.setContent(content);
		entry.setLevel(level);
		entry.setDisplayLevel(displayLevel);
		entry.setTime(time);

		add(entry);

	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level) {
		addProcessContent(processId, content, level, DateUtil.current());
	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, long time) {
		addProcessContent(processId, content, level, level, time);
	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel) {
		addProcessContent(processId, content, level, displayLevel, DateUtil.current());
	}

	/**
	 * Content for an unknown process id is dropped silently, before any entry is built.
	 */
	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel,
			long time) {
		if (!isEditable() || content == null) {
			return;
		}

		ProcessHistoryImpl processHistory = (ProcessHistoryImpl) getProcessHistory(processId);
		if (processHistory == null) {
			return;
		}

		ProcessEntry entry = new ProcessEntry();
		entry.setId(processId);
		entry.setContent(content);
		entry.setTime(time);
		entry.setLevel(level);
		entry.setDisplayLevel(displayLevel);

		add(entry);

	}

	@Override
	public void setEnabledLevels(Level... levels) {
		// A null or empty argument is ignored and the previous levels stay in effect.
		if (ArrayUtil.isNotEmpty(levels)) {
			this.enabledLevels = levels;
		}
	}

	@Override
	public Level[] getEnabledLevels() {
		return enabledLevels;
	}

	@Override
	public void trace(String trace) {
		addContent(new DefaultHistoryContent(trace), Level.TRACE);
	}

	@Override
	public void traceInProcess(String processId, String trace) {
		addProcessContent(processId, new DefaultHistoryContent(trace), Level.TRACE);
	}

	@Override
	public void debug(String debug) {
		addContent(new DefaultHistoryContent(debug), Level.DEBUG);
	}

	@Override
	public void debugInProcess(String processId, String debug) {
		addProcessContent(processId, new DefaultHistoryContent(debug), Level.DEBUG);
	}

	@Override
	public void info(String info) {
		addContent(new DefaultHistoryContent(info), Level.INFO);
	}

	@Override
	public void infoInProcess(String processId, String info) {
		addProcessContent(processId, new DefaultHistoryContent(info), Level.INFO);
	}

	@Override
	public void warn(String warn) {
		addContent(new DefaultHistoryContent(warn), Level.WARN);
	}

	@Override
	public void warnInProcess(String processId, String warn) {
		addProcessContent(processId, new DefaultHistoryContent(warn), Level.WARN);
	}

	@Override
	public void warn(Throwable e) {
		addContent(new ExceptionContent(e), Level.WARN);
	}

	@Override
	public void warnInProcess(String processId, Throwable e) {
		addProcessContent(processId, new ExceptionContent(e), Level.WARN);
	}

	@Override
	public void error(String error) {
		addContent(new DefaultHistoryContent(error), Level.ERROR);
	}

	@Override
	public void errorInProcess(String processId, String error) {
		addProcessContent(processId, new DefaultHistoryContent(error), Level.ERROR);
	}

	@Override
	public void error(Throwable e) {
		addContent(new ExceptionContent(e), Level.ERROR);
	}

	@Override
	public void errorInProcess(String processId, Throwable e) {
		addProcessContent(processId, new ExceptionContent(e), Level.ERROR);
	}

	@Override
	public void fatal(String fatal) {
		addContent(new DefaultHistoryContent(fatal), Level.FATAL);
	}

	@Override
	public void fatalInProcess(String processId, String fatal) {
		addProcessContent(processId, new DefaultHistoryContent(fatal), Level.FATAL);
	}

	/**
	 * Opening an already editable history does nothing. Opened listeners run before editing is
	 * switched on, so anything they try to add is dropped.
	 */
	@Override
	public void open() {
		if (isEditable()) {
			return;
		}

		long current = DateUtil.current();

		fireOpened(new HistoryOpenedEvent(this, current));

		this.setEditable(true);

		// Header, model and start time all carry the same timestamp. Because add keeps only the
		// first start time, reopening after close does not move startTime.
		addContent(new HeaderContent().add("name", getWorkflowName()).add("id", getId()), Level.OFF,
				Level.INFO, current);
		addContent(new WorkflowModelContent(getModel()), Level.OFF, current);

		setStartTime(current);

	}

	@Override
	public void openProcessHistory(String processId) {
		IProcessHistory processHistory = getProcessHistory(processId);
		if (processHistory != null) {
			// Binds the process to the calling thread for getProcessHistoryByThreadName before its
			// header and start-time entries are written.
			processHistory.setThreadName(Thread.currentThread().getName());

			addProcessContent(processId, processHistory.createHeader(), Level.OFF, Level.INFO, DateUtil.current());
			long current = DateUtil.current();
			addProcessContent(processId, Utils.createStartTimeContent(current), Level.OFF, current);
		}

	}

	@Override
	public void closeProcessHistory(String processId) {
		IProcessHistory processHistory = getProcessHistory(processId);
		if (processHistory != null) {
			// Clearing the name means a later thread with the same name no longer finds this
			// process history.
			processHistory.setThreadName("");

			long current = DateUtil.current();
			addProcessContent(processId, Utils.createFinishTimeContent(current), Level.OFF, current);
		}

	}

	@Override
	public long getStartTime() {
		return this.startTime;
	}

	@Override
	public void setStartTime(long startTime) {
		// Only logs a start-time entry; add applies it only while editable and only if no start
		// time is recorded yet.
		addContent(Utils.createStartTimeContent(startTime), Level.OFF, startTime);
	}

	@Override
	public long getFinishTime() {
		// With no finish time recorded, the result is -1 while an execution instance with this id
		// exists, otherwise the last entry time. For example, with no instance and a last entry at
		// 5000, the result is 5000.
		if (this.finishTime == -1) {
			return ProcessManager.getExecutionManager().getExecutionInstance(this.id) != null ? this.finishTime
					: this.lastEntryTime;
		}
		return this.finishTime;
	}

	@Override
	public void setFinishTime(long finishTime) {
		addContent(Utils.createFinishTimeContent(finishTime), Level.OFF, finishTime);
	}

	@Override
	public void close() {
		if (!isEditable()) {
			return;
		}

		// The finish time must be written before editing is switched off, or add would drop it;
		// closed listeners still see an editable history.
		setFinishTime(DateUtil.current());

		fireClosed(new HistoryClosedEvent(this));

		this.setEditable(false);

		// After clearing, getParentProcessTitles returns an empty list.
		this.processTree.clear();
	}

	@Override
	public boolean isEditable() {
		return this.editable;
	}

	@Override
	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}

	@Override
	public IHistoryEntry[] getEntries(Comparator<IHistoryEntry> comparator, Level... levels) {
		if (comparator == null) {
			return getEntries(levels);
		}

		// Sorts a copy of the queue and then filters by each entry's level; a null comparator
		// keeps queue (insertion) order.
		return Utils.getEnabledEntries(entries.stream().sorted(comparator).toArray(IHistoryEntry[]::new),
				IHistoryEntry::getLevel, IHistoryEntry[]::new, levels);
	}

	@Override
	public IHistoryEntry[] getEntriesByDisplayLevels(Comparator<IHistoryEntry> comparator, Level... displayLevels) {
		if (comparator == null) {
			return getEntriesByDisplayLevels(displayLevels);
		}

		// Same as the comparator form of getEntries, but filters on the display level instead of
		// the level.
		return Utils.getEnabledEntries(entries.stream().sorted(comparator).toArray(IHistoryEntry[]::new),
				IHistoryEntry::getDisplayLevel, IHistoryEntry[]::new, displayLevels);
	}

	@Override
	public IHistoryEntry[] getEntries(Level... levels) {
		return Utils.getEnabledEntries(entries.toArray(new IHistoryEntry[0]), IHistoryEntry::getLevel,
				IHistoryEntry[]::new, levels);
	}

	@Override
	public IHistoryEntry[] getEntriesByDisplayLevels(Level... displayLevels) {
		return Utils.getEnabledEntries(entries.toArray(new IHistoryEntry[0]), IHistoryEntry::getDisplayLevel,
				IHistoryEntry[]::new, displayLevels);
	}

	/**
	 * 指定等级是否为可用等级。
	 * 
	 * @param level 等级。
	 */
	private boolean isLevelEnabled(Level level) {
		// Enum constants are singletons, so an identity comparison is enough.
		for (Level l : this.enabledLevels) {
			if (l == level) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addHistoryEntryAddedListener(HistoryEntryAddedListener listener) {
		listeners.add(HistoryEntryAddedListener.class, listener);
	}

	@Override
	public void removeHistoryEntryAddedListener(HistoryEntryAddedListener listener) {
		listeners.remove(HistoryEntryAddedListener.class, listener);
	}

	protected void fireHistoryEntryAdded(HistoryEntryAddedEvent event) {
		// getListeners returns an array copy, so listeners added or removed during dispatch do not
		// affect the current round. Listeners run synchronously on the caller's thread.
		HistoryEntryAddedListener[] ls = listeners.getListeners(HistoryEntryAddedListener.class);
		for (HistoryEntryAddedListener l : ls) {
			l.entryAdded(event);
		}
	}

	@Override
	public void addHistoryOpenedListener(HistoryOpenedListener listener) {
		listeners.add(HistoryOpenedListener.class, listener);
	}

	@Override
	public void removeHistoryOpenedListener(HistoryOpenedListener listener) {
		listeners.remove(HistoryOpenedListener.class, listener);
	}

	protected void fireOpened(HistoryOpenedEvent event) {
		HistoryOpenedListener[] ls = listeners.getListeners(HistoryOpenedListener.class);
		for (HistoryOpenedListener l : ls) {
			l.opened(event);
		}
	}

	@Override
	public void addHistoryClosedListener(HistoryClosedListener listener) {
		listeners.add(HistoryClosedListener.class, listener);
	}

	@Override
	public void removeHistoryClosedListener(HistoryClosedListener listener) {
		listeners.remove(HistoryClosedListener.class, listener);
	}

	protected void fireClosed(HistoryClosedEvent event) {
		HistoryClosedListener[] ls = listeners.getListeners(HistoryClosedListener.class);
		for (HistoryClosedListener l : ls) {
			l.closed(event);
		}
	}

	/**
	 * Progress is the share of process nodes in the model XML whose history status maps to 0 in
	 * TaskResult, truncated to a whole percent. With 3 of 4 done it is 75, and 2 of 3 gives 66. A
	 * missing or unparsable model, or any other failure, yields 0.
	 */
	private int computeProgress() {
		try {
			Document document = XmlUtil.readXML(getModel());
			NodeList processes = XmlUtil.getNodeListByXPath("processflow/processes/process", document);
			int total = processes.getLength();
			if (total == 0) {
				return 0;
			}
			int done = 0;
			for (IProcessHistory history : getProcesses()) {
				if (TaskResult.getStatus(history.getStatus()) == 0) {
					done++;
				}
			}
			return (int) ((done / (double) total) * 100);
		} catch (Throwable ignore) {
			return 0;
		}
	}

	@Override
	public IHistoryHeader getHeader() {
		String id = getId();
		// Histories without an id produce no header.
		if (StringUtils.isNullOrEmpty(id)) {
			return null;
		}

		HistoryHeaderImpl header = new HistoryHeaderImpl();
		header.setId(id);
		header.setWorkflowName(getWorkflowName());
		header.setStartTime(getStartTime());
		header.setFinishTime(getFinishTime());
		boolean successfully = isSuccessful();
		header.setSuccessful(successfully);

		// A successful run reports 100. Otherwise progress comes from a live execution instance
		// for this id, else from computeProgress.
		if (successfully == true) {
			header.setProgress(100);
		} else {
			header.setProgress(Optional.ofNullable(ExecutionManager.getInstance().getExecutionInstance(id))
					.map(IExecutionInstance::getProgress).orElse(computeProgress()));
		}

		// Tags come from the first ExecutionTagsContent among the entries that getEntries returns;
		// if there is none, the header's tags are left unset.
		Stream.of(getEntries()).map(IHistoryEntry::getContent).filter(ExecutionTagsContent.class::isInstance)
				.map(ExecutionTagsContent.class::cast).map(ExecutionTagsContent::getTags).findFirst()
				.ifPresent(header::setTags);

		return header;
	}

	/**
	 * Adds son under the node for parent, searching the whole tree. If parent is not found, a new
	 * parent node is created directly under the root. For example, (B, A) on an empty tree gives
	 * root→A→B, and (C, B) then gives A→B→C. Repeating a call adds a duplicate child.
	 */
	public synchronized void buildProcessTree(IProcess son, IProcess parent) {
		if (son == null && parent == null) {
			return;
		}
		Tree<IProcess> child = new Tree<>();
		child.setId(son);
		Tree<IProcess> parentTree = processTree.getNode(parent);
		if (parentTree == null) {
			parentTree = new Tree<>();
			parentTree.setId(parent);
			parentTree.addChildren(child);
			processTree.addChildren(parentTree);
		} else {
			parentTree.addChildren(child);
		}

	}

	/**
	 * Titles start with current itself and then go up through its parents. With A→B→C and current
	 * C, the result is [C, B, A]; it is empty if current is not in the tree.
	 */
	public synchronized List<String> getParentProcessTitles(IProcess current) {
		List<String> titles = new ArrayList<>();
		collectParentTitles(current, titles);
		return titles;
	}

	/**
	 * 递归收集父级节点标题
	 * 
	 * @param current 当前节点
	 * @param titles  标题列表（引用传递）
	 */
	private void collectParentTitles(IProcess current, List<String> titles) {
		if (current == null) {
			return;
		}
		Tree<IProcess> currentTree = processTree.getNode(current);
		if (currentTree == null) {
			return;
		}
		titles.add(currentTree.getId().getTitle());
		// The climb stops at a top-level node, because its parent is the id-less root, and the
		// recursion returns on a null id.
		if (currentTree.getParent() != null) {
			// 递归处理父节点（反向遍历）
			collectParentTitles(currentTree.getParentId(), titles);
		}

	}
}
