/*
 * Adds the existence check and the insert-once rule to a chunk cache, and leaves storage to
 * subclasses through get and put.
 */
package com.torrerio.iportal.web.utils.cache;

import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.commontypes.ValueExistsException;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public abstract class UploadingChunkCache implements DoubleKeyCache<String, Integer, StreamChunk> {

	@Override
	public boolean exist(String setId, Integer sequence) {
		// A null or empty set id is rejected rather than treated as missing.
		if (StringUtils.isEmpty(setId)) {
			throw new IllegalArgumentException("setId should not be empty");
		}
		StreamChunk streamChunk = this.get(setId, sequence);
		return streamChunk != null;
	}

	@Override
	public void putIfAbsent(String setId, Integer sequence, StreamChunk chunk) throws ValueExistsException {
		checkExist(setId, sequence);
		// 加锁后再次检查，避免并发重复写入
		synchronized (this) {
			checkExist(setId, sequence);
			// put runs while the lock is still held, so no other putIfAbsent on this instance can
			// get in between the check and the write.
			put(setId, sequence, chunk);
		}
	}

	protected void checkExist(String setId, Integer sequence) throws ValueExistsException {
		if (exist(setId, sequence)) {
			// The message joins set id and sequence with no separator, so "abc" and 3 give "abc3".
			throw new ValueExistsException(setId + sequence);
		}
	}

	public abstract Collection<StreamChunk> get(String setId);


}
