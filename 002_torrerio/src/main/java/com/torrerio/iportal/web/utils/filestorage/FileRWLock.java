/*
 * Cross-process read/write locking for a file, using OS file locks on a companion "<path>.lock"
 * file. lockWrite takes an exclusive lock through an output stream, and lockReader takes a shared
 * lock through an input stream. Neither waits: both return null when the lock is unavailable.
 * unLock releases the held lock and closes the stream it came from, and delete removes the lock
 * file. An instance stores one lock and stream at a time, so a second lock call overwrites the
 * fields from the first.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class FileRWLock {
	private File lockFile = null;
	private FileOutputStream lockOutput = null;
	private FileInputStream lockInput = null;

	private FileLock fileLock;
	private static ResourceManager resourceManager = new ResourceManager(StorageResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(FileRWLock.class, resourceManager);

	public FileRWLock(File lockFile) {
		// "/data/x" becomes "/data/x.lock". A failure to create it is only logged, and later lock
		// calls then fail and return null.
		this.lockFile = new File(lockFile.getAbsolutePath() + ".lock");
		if (!this.lockFile.exists()) {
			try {
				this.lockFile.createNewFile();
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

	public FileLock lockWrite() {

		try {
			// Opening for output truncates the lock file, which holds no data and serves only for
			// locking.
			lockOutput = new FileOutputStream(lockFile);
			// tryLock returns null when another process holds the lock, and that stream is closed.
			// A lock already held in this JVM throws OverlappingFileLockException, which is caught
			// and gives null.
			fileLock = lockOutput.getChannel().tryLock();
			if (null == fileLock) {
				lockOutput.close();
			}
		} catch (IOException | RuntimeException e) {
			logger.warn(e.getMessage(), e);
			IOUtils.closeQuietly(lockOutput);
			return null;
		}

		return fileLock;

	}

	public FileLock lockReader() {
		try {
			lockInput = new FileInputStream(lockFile);
			// A shared lock over the whole range 0 to Long.MAX_VALUE, which needs a readable
			// channel, hence the input stream.
			fileLock = lockInput.getChannel().tryLock(0l, Long.MAX_VALUE, true);

			if (null == fileLock) {
				lockInput.close();
			}

		} catch (IOException | RuntimeException e) {
			logger.warn(e.getMessage(), e);
			IOUtils.closeQuietly(lockInput);
			return null;
		}

		return fileLock;

	}

	public boolean unLock() {
		if (null != fileLock && fileLock.isValid()) {
			// Read before release, because it decides which of the two streams belongs to this
			// lock.
			boolean isShared = fileLock.isShared();
			try {
				fileLock.release();
				fileLock = null;
				if (isShared) {
					lockInput.close();
					lockInput = null;
				} else {
					lockOutput.close();
					lockOutput = null;
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
				return false;
			}
		} else {

			// False when nothing is held or the lock is no longer valid.
			return false;
		}
		return true;

	}

	public boolean delete() {

		if (lockFile.exists()) {
			// A missing lock file counts as success, and deleteQuietly gives false only if
			// deletion fails.
			return FileUtils.deleteQuietly(lockFile);
		}
		
        return true;
	}

}
