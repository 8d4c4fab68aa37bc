/*
 * Holds the shared state of a history entry and renders its leading time-and-level line; the
 * display level falls back to the real level until one is set.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.DateUtils;

public abstract class AbstractHistoryEntry implements IHistoryEntry {
	private Level level = Level.INFO;
	private Level displayLevel;
	/**
	 * Stays -1 until setTime is called.
	 */
	private long time = -1;
	private IHistoryContent content;

	@Override
	public Level getLevel() {
		return this.level;
	}

	@Override
	public void setLevel(Level level) {
		// A null level is stored as INFO, so level is never null and getTimeLeadingLine can always
		// call name() on it.
		this.level = Optional.ofNullable(level).orElse(Level.INFO);
	}

	@Override
	public Level getDisplayLevel() {
		return Optional.ofNullable(this.displayLevel).orElse(this.level);
	}

	@Override
	public void setDisplayLevel(Level level) {
		this.displayLevel = level;
	}

	@Override
	public long getTime() {
		return this.time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public IHistoryContent getContent() {
		return this.content;
	}

	@Override
	public void setContent(IHistoryContent content) {
		this.content = content;
	}

	@Override
	public String getTimeLeadingLine() {
		String dateString = DateUtils.formatDate(this.time);
		String levelName = this.level.name();
		// Both levels are shown only when a display level is set and differs, e.g. level WARN with
		// display INFO gives "[time] [WARN|INFO]"; otherwise just "[time] [WARN]".
		if (this.level != this.displayLevel && this.displayLevel != null) {
			String displayLevelName = this.displayLevel.name();
			return StrUtil.format("[{}] [{}|{}]", dateString, levelName, displayLevelName);
		} else {
			return StrUtil.format("[{}] [{}]", dateString, levelName);
		}
	}
}
