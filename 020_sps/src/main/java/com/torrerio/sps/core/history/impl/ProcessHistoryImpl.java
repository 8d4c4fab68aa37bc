/*
 * Keeps the history of one process run inside a workflow history: descriptive fields, a concurrent
 * queue of entries, the latest input and top-level result entries, a status, and start/finish
 * times. Entries arrive through addEntry, which updates input, output, status and times as side
 * effects. getEntries and getEntriesByDisplayLevels return filtered copies of the queue.
 * createHeader and fromHeader round-trip the five descriptive fields (factory, namespace, name,
 * thread, title) through a HeaderContent; id, status, times and entries are not part of the
 * header.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.AbstractHistoryEntry;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.Tuple2;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

class ProcessHistoryImpl implements IProcessHistory {
	/**
	 * Keys shared by createHeader and fromHeader; renaming one stops headers written with the old
	 * key from being read back.
	 */
	private final static String FACTORY_KEY = "factory";
	private final static String NAMESPACE_KEY = "namespace";
	private final static String NAME_KEY = "name";
	private final static String TITLE_KEY = "title";
	private final static String THREAD_KEY = "thread";
	//原始History
	private final IWorkflowHistory parent;
	private String threadName;
	//流程ID
	private String processId;
	//流程工厂名称
	private String factoryName;
	//流程名称
	private String processName;
	//流程标题
	private String title;
	//流程状态
	private String status = "waiting";
	/**
	 * Most recent entry whose content is InputContent; each new one replaces the previous one.
	 */
	private ProcessEntry inputEntry;
	/**
	 * Most recent top-level result entry; entries with SubResultContent never land here.
	 */
	private ProcessEntry outputEntry;
	//工作流命名空间
	private String namespace;
	// 开始时间
	private long startTime = -1;
	// 结束时间
	private long finishTime = -1;

	/**
	 * A concurrent queue, so entries can be appended while readers take toArray copies; insertion
	 * order is kept.
	 */
	private final ConcurrentLinkedQueue<ProcessEntry> entries;

	public ProcessHistoryImpl(IWorkflowHistory parent) {
		this(parent, null);
	}

	public ProcessHistoryImpl(IWorkflowHistory parent, String processId) {
		this.parent = parent;
		this.processId = processId;
		this.entries = new ConcurrentLinkedQueue<>();
	}

	@Override
	public IWorkflowHistory getParent() {
		return parent;
	}

	@Override
	public String getThreadName() {
		return threadName;
	}

	@Override
	public IProcessHistory setThreadName(String threadName) {
		this.threadName = threadName;
		return this;
	}

	@Override
	public String getFactoryName() {
		return factoryName;
	}

	@Override
	public IProcessHistory setFactoryName(String factoryName) {
		this.factoryName = factoryName;
		return this;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public IProcessHistory setNamespace(String namespace) {
		this.namespace = namespace;
		return this;
	}

	@Override
	public String getProcessName() {
		return processName;
	}

	@Override
	public IProcessHistory setProcessName(String processName) {
		this.processName = processName;
		return this;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public IProcessHistory setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public IProcessHistory setStartTime(long startTime) {
		this.startTime = startTime;
		return this;
	}

	@Override
	public long getFinishTime() {
		return finishTime;
	}

	@Override
	public IProcessHistory setFinishTime(long finishTime) {
		this.finishTime = finishTime;
		return this;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public IProcessHistory setStatus(String status) {
		// Null or empty falls back to the initial "waiting" value, so getStatus never returns null
		// or empty.
		if (StringUtils.isNullOrEmpty(status)) {
			this.status = "waiting";
		} else {
			this.status = status;
		}
		return this;
	}

	@Override
	public ProcessEntry[] getEntries(Level... levels) {
		// Filters a copied array of the current entries, comparing each entry's level with the
		// requested levels; the queue itself is left unchanged.
		return Utils.getEnabledEntries(entries.toArray(new ProcessEntry[0]),
				AbstractHistoryEntry::getLevel, ProcessEntry[]::new, levels);
	}

	@Override
	public ProcessEntry[] getEntriesByDisplayLevels(Level... displayLevels) {
		return Utils.getEnabledEntries(entries.toArray(new ProcessEntry[0]),
				AbstractHistoryEntry::getDisplayLevel, ProcessEntry[]::new, displayLevels);
	}

	/**
	 * Null is ignored. The checks below are independent, so one entry can update several derived
	 * fields; for input and output the last matching entry wins, for times the first.
	 */
	void addEntry(ProcessEntry entry) {
		if (entry == null) {
			return;
		}

		this.entries.add(entry);
		if (entry.getContent() instanceof InputContent) {
			this.inputEntry = entry;
		}
		if (entry.getContent() instanceof ResultContent
				&& !(entry.getContent() instanceof SubResultContent)) {
			this.outputEntry = entry;
			// Status comes from the result, so a result with a null or empty status resets it to
			// "waiting".
			this.setStatus(((ResultContent) entry.getContent()).getStatus());
		}

		if (entry.getContent() instanceof DefaultHistoryContent) {
			// 若流程已经已经进行了赋值，则不进行二次赋值，仅使用最早的时间
			Tuple2<Integer, Date> dateTuple2 = Utils.tryResolveTimeContent(entry.getContent());
			if (dateTuple2 != null) {
				// Code 1 sets the start time and code 2 the finish time, each only while still <=
				// 0 (unset), so the first matching entry wins; e.g. start entries at 1000 then 900
				// leave startTime at 1000.
				if (dateTuple2.o1() == 1 && startTime <= 0) {
					setStartTime(dateTuple2.o2().getTime());
				} else if (dateTuple2.o1() == 2 && finishTime <= 0) {
					setFinishTime(dateTuple2.o2().getTime());
				}
			}
		}
	}

	@Override
	public ProcessEntry getInput() {
		return inputEntry;
	}

	@Override
	public ProcessEntry getOutput() {
		return outputEntry;
	}

	@Override
	public HeaderContent createHeader() {
		return new HeaderContent().add(FACTORY_KEY, getFactoryName()).add(NAMESPACE_KEY,
				getNamespace()).add(NAME_KEY, getProcessName()).add(THREAD_KEY,
						getThreadName()).add(TITLE_KEY, getTitle());
	}

	@Override
	public String getId() {
		return processId;
	}

	@Override
	public IProcessHistory setId(String id) {
		this.processId = id;
		return this;
	}

	public static ProcessHistoryImpl fromHeader(IWorkflowHistory parent, String id,
			HeaderContent header) {
		// A missing header yields null rather than an empty history. The cast is needed because
		// the chained setters return IProcessHistory; the new instance has no entries and status
		// "waiting".
		if (header == null) {
			return null;
		}
		return (ProcessHistoryImpl) new ProcessHistoryImpl(parent, id)
				.setFactoryName(header.getValue(FACTORY_KEY)).setNamespace(
						header.getValue(NAMESPACE_KEY)).setProcessName(header.getValue(
								NAME_KEY)).setThreadName(header.getValue(THREAD_KEY)).setTitle(
										header.getValue(TITLE_KEY));
	}
}
