/*
 * Gives every IWorkflowHistory operation a do-nothing body so subclasses override only what they
 * need. Setters, open and close, add and logging calls are ignored, getters return empty arrays,
 * an empty model string or false, and the only real state is the lazy operation helper built in
 * the constructor.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.log.Level;

import java.util.Comparator;

/**
 * WorkflowHistory抽象类实现,该类实现中不做任何功能逻辑
 */
public abstract class AbstractWorkflowHistory implements IWorkflowHistory {
	/**
	 * 惰性操作器
	 */
	private final LazyWorkflowHistoryOperation lazyOperation;

	protected AbstractWorkflowHistory() {
		// The helper receives this before any subclass constructor runs, so subclass fields are
		// not yet initialized while it is being built.
		this.lazyOperation = new LazyWorkflowHistoryOperation(this);
	}

	@Override
	public LazyWorkflowHistoryOperation getLazyOperation() {
		return this.lazyOperation;
	}

	@Override
	public void setWorkflowName(String name) {

	}

	@Override
	public IProcessHistory[] getProcesses() {
		// Returns a fresh empty array rather than null, so callers can iterate without a null
		// check.
		return new IProcessHistory[]{};
	}

	@Override
	public void setSuccessful(boolean isSuccessful) {
	}

	@Override
	public String getModel() {
		// An empty string, not null, stands for no model.
		return "";
	}

	@Override
	public void setModel(String model) {
	}

	@Override
	public void setId(String id) {
	}

	@Override
	public void open() {
	}

	@Override
	public void openProcessHistory(String processId) {
	}

	@Override
	public void closeProcessHistory(String processId) {

	}

	@Override
	public void setStartTime(long startTime) {
	}

	@Override
	public void setFinishTime(long finishTime) {
	}

	/**
	 * Entries passed here are discarded; a subclass must override add and the addContent variants
	 * for anything to be recorded.
	 */
	@Override
	public void add(IHistoryEntry entry) {
	}

	@Override
	public void addContent(IHistoryContent content, Level level) {
	}

	@Override
	public void addContent(IHistoryContent content, Level level, long time) {

	}

	@Override
	public void addContent(IHistoryContent content, Level level, Level displayLevel) {

	}

	@Override
	public void addContent(IHistoryContent content, Level level, Level displayLevel, long time) {

	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level) {
	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, long time) {

	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel) {

	}

	@Override
	public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel, long time) {

	}

	@Override
	public void setEnabledLevels(Level... levels) {
	}

	@Override
	public Level[] getEnabledLevels() {
		// Reports no enabled levels.
		return new Level[0];
	}

	/**
	 * Each level method and its InProcess variant ignore both the text and the process id.
	 */
	@Override
	public void trace(String trace) {
	}

	@Override
	public void traceInProcess(String processId, String trace) {

	}

	@Override
	public void debug(String debug) {
	}

	@Override
	public void debugInProcess(String processId, String debug) {

	}

	@Override
	public void info(String info) {
	}

	@Override
	public void infoInProcess(String processId, String info) {

	}

	@Override
	public void warn(String warn) {
	}

	@Override
	public void warnInProcess(String processId, String warn) {

	}

	/**
	 * Throwable overloads also ignore their argument, including null.
	 */
	@Override
	public void warn(Throwable e) {
	}

	@Override
	public void warnInProcess(String processId, Throwable e) {

	}

	@Override
	public void error(String error) {
	}

	@Override
	public void errorInProcess(String processId, String error) {

	}

	@Override
	public void error(Throwable e) {
	}

	@Override
	public void errorInProcess(String processId, Throwable e) {

	}

	@Override
	public void fatal(String fatal) {
	}

	@Override
	public void fatalInProcess(String processId, String fatal) {

	}

	@Override
	public boolean isEditable() {
		// Always false here, and setEditable below does not change it.
		return false;
	}

	@Override
	public void setEditable(boolean isEditable) {

	}

	/**
	 * The comparator and level filters are ignored; every query returns an empty array.
	 */
	@Override
	public IHistoryEntry[] getEntries(Comparator<IHistoryEntry> comparator, Level... levels) {
		return new IHistoryEntry[0];
	}

	@Override
	public IHistoryEntry[] getEntriesByDisplayLevels(Comparator<IHistoryEntry> comparator, Level... displayLevels) {
		return new IHistoryEntry[0];
	}

	@Override
	public IHistoryEntry[] getEntries(Level... levels) {
		return new IHistoryEntry[0];
	}

	@Override
	public IHistoryEntry[] getEntriesByDisplayLevels(Level... displayLevels) {
		return new IHistoryEntry[0];
	}

	/**
	 * Listeners are not stored, so adding one has no effect and none is ever notified by this
	 * class.
	 */
	@Override
	public void addHistoryEntryAddedListener(HistoryEntryAddedListener listener) {
	}

	@Override
	public void removeHistoryEntryAddedListener(HistoryEntryAddedListener listener) {

	}

	@Override
	public void addHistoryOpenedListener(HistoryOpenedListener listener) {
	}

	@Override
	public void removeHistoryOpenedListener(HistoryOpenedListener listener) {

	}

	@Override
	public void addHistoryClosedListener(HistoryClosedListener listener) {

	}

	@Override
	public void removeHistoryClosedListener(HistoryClosedListener listener) {

	}
}
