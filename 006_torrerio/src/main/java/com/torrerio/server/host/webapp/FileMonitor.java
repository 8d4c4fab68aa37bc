/*
 * Polls one directory every second on a daemon Timer and calls the listener's update when a
 * top-level file is added, modified or removed. DirMonitorTask keeps a snapshot mapping file names
 * to lastModified; each tick compares the listing with it, retakes the snapshot on change and then
 * notifies. The ReentrantLock and the enabled flag are shared between the timer thread and pause,
 * resume and stop, so resume's snapshot reset never overlaps a listener call. A listener must be
 * set before start schedules anything.
 */
package com.torrerio.server.host.webapp;

import com.google.common.collect.Lists;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class FileMonitor implements ConfigMonitor {

	/**
	 * Names or name prefixes to skip; the same list object goes to DirMonitorTask and out of
	 * getIgnoreFiles, so changes to it are seen by later ticks.
	 */
	private final List<String> ignoreFiles;
	private Timer timer = null;
	/**
	 * Set by start and never cleared, so calling start again after stop schedules nothing.
	 */
	private boolean started = false;
	private Listener listener = null;
	/**
	 * 资源管理器
	 */
	private static ResourceManager resourceManager =
			new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	/**
	 * 日志类
	 */
	private LocLogger logger = LogUtil.getLocLogger(FileMonitor.class, resourceManager);
	/**
	 * 文件夹路径
	 */
	private String filePath;

	/**
	 * Reentrant because run calls pause while already holding it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private boolean enabled = true;
	private DirMonitorTask dirMonitorTask;

	/**
	 * Rejects a null path and any path that is not an existing directory; building the task takes
	 * the first snapshot, so files present now are never reported as new.
	 */
	public FileMonitor(String filePath, List<String> ignoreFiles) {
		if (filePath == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					Resource.IllegalArgument.name(), "filePath"));
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isDirectory()) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					Resource.InvalidFile.name(), filePath));
		}
		this.filePath = filePath;
		this.ignoreFiles = ignoreFiles;
		this.dirMonitorTask = new DirMonitorTask(filePath, ignoreFiles);
	}

	public FileMonitor(String filePath) {
		this(filePath, Lists.<String> newArrayList());
	}

	/**
	 * 设置监听器
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void resume() {
		// The snapshot is retaken before re-enabling, so changes made while paused are absorbed
		// instead of firing update on the next tick.
		lock.lock();
		try {
			dirMonitorTask.takeSnapshot();
			enabled = true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void pause() {
		lock.lock();
		try {
			// Only the flag changes; the timer keeps firing and run returns early.
			this.enabled = false;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void start() {
		this.enabled = true;
		if (this.listener != null && !started) {
			// The second argument makes the Timer thread a daemon, and the name shows which
			// directory it watches.
			timer = new Timer(FileMonitor.class.getSimpleName()+"-Monitor "+this.filePath, true);
			// First check after one second, then every second with fixed delay, so a slow listener
			// pushes later ticks back.
			timer.schedule(dirMonitorTask, 1000, 1000);
			started = true;
		}
	}

	@Override
	public void stop() {
		boolean lockAcquired = false;
		boolean interrupted = false;
		try {
			// Waits at most a minute, since a tick holds the lock while the listener runs; on
			// timeout or interrupt it still disables and cancels, only without the lock.
			lockAcquired = lock.tryLock(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			interrupted = true;
			logger.debug("interrrupted", e);
			Thread.currentThread().interrupt();
		}
		try {
			this.enabled = false;
			if(timer != null) {
				// Cancelling stops future ticks; a tick already running finishes.
				timer.cancel();
			}
		} finally {
			// Only a lock actually acquired may be released; unlocking otherwise throws
			// IllegalMonitorStateException.
			if(lockAcquired) {
				lock.unlock();
			}

			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public  boolean isStarted() {
		return started;
	}

	public List<String> getIgnoreFiles() {
		return ignoreFiles;
	}

	private class DirMonitorTask extends TimerTask {
		private File dir;
		private List<String> ignoreFiles;
		/**
		 * Keyed by bare file name, with lastModified in milliseconds.
		 */
		private Map<String, Long> fileTimestamps = new HashMap<String, Long>();

		public DirMonitorTask(String filePath, List<String> ignoreFiles) {
			this.dir = new File(filePath);
			this.ignoreFiles = ignoreFiles;
			this.takeSnapshot();
		}

		/**
		 * Rebuilds the snapshot from scratch; if listFiles returns null the snapshot stays empty,
		 * so files that reappear later count as new.
		 */
		private void takeSnapshot() {
			File[] files = this.dir.listFiles(new MonitorFileFilter());
			fileTimestamps.clear();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					continue;
				}

				if (isIgnored(file.getName())) {
					continue;
				}

				this.fileTimestamps.put(file.getName(), file.lastModified());
			}
		}

		/**
		 * Exact equality already implies startsWith, so the prefix test alone decides: an entry
		 * "tmp" skips "tmp", "tmp.xml" and "tmpdata".
		 */
		private boolean isIgnored(String fileName) {
			for (String ignoreFile : ignoreFiles) {
				boolean isEqual = fileName.equals(ignoreFile) || fileName.startsWith(ignoreFile);
				if (isEqual) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void run() {
			// Cheap exit without the lock; the flag is checked again under the lock because pause
			// or stop may have changed it.
			if (enabled == false) {
				return;
			}
			lock.lock();
			try {
				if (enabled && this.hasChanged()) {
					// update snapshot
					this.takeSnapshot();
					try {
						// The lock is reentrant, so pause does not block here; the finally
						// re-enables the monitor even when update throws, and such exceptions are
						// only logged at debug level.
						pause();
						listener.update();
					} catch (Exception ex) {
						logger.debug(ex.getMessage(), ex);
					} finally {
						enabled = true;
					}
				}
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Stops at the first new or modified file and checks deletions only when nothing else
		 * changed. Example: snapshot {a.xml:100, b.xml:200} and a listing of just a.xml at 100
		 * gives no change in the loop, oldFiles minus current leaves {b.xml}, and a deletion is
		 * reported.
		 */
		private boolean hasChanged() {
			File[] files = this.dir.listFiles(new MonitorFileFilter());
			boolean changed = false;
			// listFiles 在目录不可读或已删除时返回 null
			files = files != null ? files : new File[0];
			Set<String> oldFiles = new HashSet<String>(this.fileTimestamps.keySet());
			List<String> currentFiles = new LinkedList<String>();
			for (File file : files) {
				if (file.isDirectory()) {
					continue;
				}

				if (isIgnored(file.getName())) {
					continue;
				}

				String fileName = file.getName();
				currentFiles.add(fileName);
				if (!fileTimestamps.containsKey(fileName)) {
					changed = true;

					logger.debug("new file:{}", file.getAbsolutePath());
					break;
				}

				if (fileTimestamps.get(fileName).longValue() != file.lastModified()) {
					changed = true;
					logger.debug("file updated:{}", file.getAbsolutePath());
					break;
				}
			}

			// After a break currentFiles is partial, so oldFiles may still hold present names; the
			// !changed test below keeps that from mattering.
			oldFiles.removeAll(currentFiles);
			if (!changed && !oldFiles.isEmpty()) {
				changed = true;
				logger.debug("file deleted:{}", StringUtils.join(oldFiles, ','));
			}
			return changed;
		}


		/**
		 * Rejects names ending in .properties, .db or .db-journal, trimmed and case-insensitive;
		 * directories pass here and are skipped by the callers.
		 */
		private class MonitorFileFilter implements FileFilter {
			@Override
			public boolean accept(File file) {
				String lowerCaseFileName = file.getName().trim().toLowerCase();
				if (lowerCaseFileName.endsWith(".properties")) {
					return false;
				} else if (lowerCaseFileName.endsWith(".db")) {
					return false;
				} else if (lowerCaseFileName.endsWith(".db-journal")) {
					return false;
				}

				return true;
			}
		}
	}

}
