/*
 * A do-nothing process history: every setter returns this same object without storing anything,
 * and every getter returns a fixed value. The id, thread, factory and namespace getters give "",
 * the process name, title, input, output and header give null, the times give 0, and the entry
 * queries give empty arrays. getParent returns the shared empty workflow history, so the two empty
 * types refer to each other. A single instance is created lazily by getInstance.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.log.Level;

/**
 * 空的流程历史记录,所有动作不做任何处理
 */
class EmptyProcessHistory implements IProcessHistory {

	/**
	 * volatile is what makes the double-checked locking in getInstance work: a thread that reads a
	 * non-null value also sees a fully constructed object.
	 */
	private volatile static IProcessHistory instance;

	@Override
	public IWorkflowHistory getParent() {
		return EmptyWorkflowHistory.getInstance();
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public IProcessHistory setId(String id) {
		return this;
	}

	@Override
	public String getThreadName() {
		return "";
	}

	@Override
	public IProcessHistory setThreadName(String name) {
		return this;
	}

	@Override
	public String getFactoryName() {
		return "";
	}

	@Override
	public IProcessHistory setFactoryName(String name) {
		return this;
	}

	@Override
	public String getNamespace() {
		return "";
	}

	@Override
	public IProcessHistory setNamespace(String namespace) {
		return this;
	}

	@Override
	public String getProcessName() {
		// Unlike the id and name getters above, this returns null rather than "", so callers must
		// handle null.
		return null;
	}

	@Override
	public IProcessHistory setProcessName(String name) {
		return this;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public IProcessHistory setTitle(String title) {
		return this;
	}

	@Override
	public long getStartTime() {
		return 0;
	}

	@Override
	public IProcessHistory setStartTime(long startTime) {
		return this;
	}

	@Override
	public long getFinishTime() {
		return 0;
	}

	@Override
	public IProcessHistory setFinishTime(long finishTime) {
		return this;
	}

	@Override
	public IProcessHistory setStatus(String status) {
		return this;
	}

	@Override
	public ProcessEntry[] getEntries(Level... Levels) {
		// A new empty array is returned on each call, and the requested levels are ignored.
		return new ProcessEntry[0];
	}

	@Override
	public ProcessEntry[] getEntriesByDisplayLevels(Level... levels) {
		return new ProcessEntry[0];
	}

	@Override
	public ProcessEntry getInput() {
		return null;
	}

	@Override
	public ProcessEntry getOutput() {
		return null;
	}

	@Override
	public HeaderContent createHeader() {
		return null;
	}

	/**
	 * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
	 * exists, and the second check inside the lock stops two threads from each creating one.
	 */
	static IProcessHistory getInstance() {
		if (instance == null) {
			synchronized (EmptyProcessHistory.class) {
				if (instance == null) {
					instance = new EmptyProcessHistory();
				}
			}
		}
		return instance;
	}

}
