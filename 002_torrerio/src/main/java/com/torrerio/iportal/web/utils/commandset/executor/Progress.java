/*
 * Mutable current/total pair that CommandExecutor replaces at the start of each run and advances
 * as commands finish. isFinished treats current reaching total as done.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * 命令执行者进度
 */
public class Progress implements Serializable {
	private static final long serialVersionUID = 4831050715563548236L;
	private final static int defaultCurrent = 0;
	private final static int defaultTotal = 100;
	public int current;
	public int total;

	public Progress() {
		this.current = defaultCurrent;
		this.total = defaultTotal;
	}

	public Progress(int current, int total) {
		// Both values must be positive, so a current of 0 comes only from the no-argument
		// constructor or a direct field write.
		Preconditions.checkArgument(current > 0);
		Preconditions.checkArgument(total > 0);

		this.current = current;
		this.total = total;
	}

	/**
	 * Null counts as not finished, and current above total counts as finished.
	 */
	public static boolean isFinished(Progress progress) {
		if (progress == null) {
			return false;
		} else if (progress.current >= progress.total) {
			return true;
		} else {
			return false;
		}
	}
}
