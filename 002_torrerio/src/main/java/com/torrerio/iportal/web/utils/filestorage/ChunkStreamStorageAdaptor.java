/*
 * Serves chunk content from the Storage that the StorageManager singleton returns on each call.
 * add and remove pass straight through, while openInputStream joins several chunks into one
 * stream. It hands a ChunkWriter to a fixed thread pool, and the writer copies each chunk, in list
 * order, into a PipedOutputStream while the caller reads the connected PipedInputStream. The
 * writer keeps any exception in a volatile field and always closes the pipe, so the wrapping
 * reader turns end of stream into an IOException when the writer failed.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.filestorage.interfaces.ChunkStreamStorage;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 文件块操作实现类
 */
public class ChunkStreamStorageAdaptor implements ChunkStreamStorage {

	private final static LocLogger logger = LogUtil.getLocLogger(ChunkStreamStorageAdaptor.class,
			ResourceManager.getCommontypesResource());
	/**
	 * Pool size when none is given. Each open stream holds one pool thread until its writer
	 * finishes, so further streams wait in the pool queue.
	 */
	private static final int DEFAULT_MAX_ACTIVE = 50;
	/**
	 * Capacity in bytes of the pipe between writer thread and reader; setPipeBufferSize affects
	 * only streams opened afterwards.
	 */
	private int pipeBufferSize = 2048;
	private ExecutorService executor;

	public ChunkStreamStorageAdaptor() {
		this(DEFAULT_MAX_ACTIVE);
	}

	public ChunkStreamStorageAdaptor(int maxActive) {
		executor = Executors.newFixedThreadPool(maxActive, new NamedThreadFactory("ChunkStreamStorage.executor"));
	}

	public void setPipeBufferSize(int pipeBufferSize) {
		this.pipeBufferSize = pipeBufferSize;
	}

	@Override
	public void add(String chunkId, InputStream in) throws IOException {
		// Passes a null operation id and a size of -1, and looks up the storage again on every
		// call.
		getStorage().add(chunkId, in, null, -1l);
	}

	@Override
	public InputStream openInputStream(List<String> chunkIds) throws IOException {
		PipedOutputStream out = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(out, pipeBufferSize);
		final ChunkWriter writer = new ChunkWriter(getStorage(), chunkIds, out);
		executor.execute(writer);
		// Failure is checked only at end of stream. This works because the writer records the
		// exception in its catch before the finally closes the pipe, so -1 reaches the reader only
		// after failure is set.
		return new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b < 0) {
					writer.checkFailure();
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n < 0) {
					writer.checkFailure();
				}
				return n;
			}
		};
	}

	@Override
	public void remove(String chunkId) throws IOException {
		getStorage().delete(chunkId);
	}

	private Storage getStorage() {
		return StorageManager.getInstance().getStorageInstance();
	}

	private static class ChunkWriter implements Runnable {
		private final Storage storage;
		private final List<String> chunkIds;
		private final OutputStream outputStream;
		/**
		 * Volatile because the field is written on a pool thread and read on the caller's reading
		 * thread.
		 */
		private volatile Exception failure;

		public ChunkWriter(Storage storage, List<String> list, OutputStream outputStream) {
			this.storage = storage;
			// The wrapper blocks changes through this reference but is a view of the caller's
			// list, so later changes to that list show through.
			this.chunkIds = Collections.unmodifiableList(list);
			this.outputStream = outputStream;
		}

		@Override
		public void run() {
			try {
				for (String chunkId : chunkIds) {
					// Joining a one-element array gives the chunk id itself; each chunk is written
					// from offset 0 with length -1 and a null operation id.
					storage.output(StringUtils.join(new String[] { chunkId }), outputStream, 0l, -1l, null);
				}
			} catch (Exception e) {
				// A failure is recorded and logged, and the stream closes below. The reader then
				// gets an IOException instead of end of stream.
				failure = e;
				logger.error(e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(outputStream);
			}
		}

		/**
		 * Wraps the writer's exception as the cause, so the reader sees the original error.
		 */
		private void checkFailure() throws IOException {
			if (failure != null) {
				throw new IOException(failure);
			}
		}

	}

}
