/*
 * Appends one HAR entry to a HAR file on disk, run as a separate task. When the file is absent it
 * creates the directories and file and starts a new version 1.2 log holding just this entry.
 * Otherwise it reads the existing log, adds the entry and writes the whole log back. One static
 * lock shared by every instance serializes these read-modify-write steps.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import edu.umass.cs.benchlab.har.HarCreator;
import edu.umass.cs.benchlab.har.HarEntries;
import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarLog;
import edu.umass.cs.benchlab.har.tools.HarFileReader;
import edu.umass.cs.benchlab.har.tools.HarFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 记录HAR的任务
 */
public class HarLogTask extends Thread {
	
	private static ResourceManager resources = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(HarLogTask.class, resources);
	
	/**
	 * Shared across all instances and all files, so only one task at a time reads or writes any
	 * HAR file. Without it, two tasks appending to the same file could each read the old log, and
	 * the second write would drop the first task's entry.
	 */
	private static ReentrantLock fileLock = new ReentrantLock();
	
	private File file;
	private HarEntry entry;
	HarFileWriter writer;
	HarCreator creator;
	HarLog log;
	String version;
	
	public HarLogTask(HarEntry entry, File file) {
		writer = new HarFileWriter();
		creator = new HarCreator("SuperMap", null, null);
		log = null;
		version = "1.2";
		
		this.file = file;
		this.entry = entry;
	}
	
	@Override
	public void run() {
		// The lock is taken before the try, so the finally block only unlocks a lock this thread
		// actually holds.
		fileLock.lock();
		
		try {
			// 如果文件不存在就生成
			if (!file.exists()) {
				if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
					logger.debug("Failed to create directory " + file.getAbsolutePath());
				}
				if (!file.createNewFile()) {
					logger.debug("create file " + file.getAbsolutePath() + "fail");
				}
				log = new HarLog(version, creator, null, null);
				HarEntries entries = new HarEntries();
				entries.addEntry(entry);
				log.setEntries(entries);
			}
			// 文件已经存在，追加记录
			else {
				// 读出Har文件
				HarFileReader reader = new HarFileReader();
				// Each append reads and rewrites the full log, so the cost of one task grows with
				// the number of entries already in the file.
				log = reader.readHarFile(file);

				// 增加一个entry
				HarEntries entries = log.getEntries();
				entries.addEntry(entry);
				log.setEntries(entries);
			}

			// 写入har文件
			writer.writeHarFile(log, file);
		} catch (IOException e) {
			// On an IOException the entry is not written and only a debug line is logged; the
			// finally block still releases the lock.
			logger.debug("WriteHarFileByTask fail:" + e.getMessage());
		}
		finally {
			fileLock.unlock();
		}
	}
}
