/*
 * Keeps uploaded stream chunks in memory, grouped by set id and then keyed by sequence number,
 * with both levels held in concurrent maps. Every operation first finds the set's inner map
 * through getOrCreateChunks, so a read or removal for an unknown set id also leaves an empty set
 * behind.
 */
package com.torrerio.iportal.web.utils.cache;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.StreamChunk;

import java.util.Collection;
import java.util.Map;

public class ConcurrentMemoryUploadingChunkCache extends UploadingChunkCache {
	private Map<String, Map<Integer, StreamChunk>> chunkSets = Maps.newConcurrentMap();

	@Override
	public void put(String setId, Integer sequence, StreamChunk chunk) {
		Map<Integer, StreamChunk> streamChunkCache = getOrCreateChunks(setId);
		streamChunkCache.put(sequence, chunk);
	}

	@Override
	public StreamChunk get(String setId, Integer sequence) {
		Map<Integer, StreamChunk> streamChunkCache = getOrCreateChunks(setId);
		return streamChunkCache.get(sequence);
	}

	@Override
	public Collection<StreamChunk> get(String setId) {
		// Returns the inner map's values view, so chunks put or removed later show up in it.
		return getOrCreateChunks(setId).values();
	}

	@Override
	public void remove(String setId, Integer sequence) {
		getOrCreateChunks(setId).remove(sequence);
	}

	@Override
	public void clearAll() {
		chunkSets.clear();
	}

	private Map<Integer, StreamChunk> getOrCreateChunks(String setId) {
		Map<Integer, StreamChunk> streamChunkCache = chunkSets.get(setId);
		if (streamChunkCache != null) {
			return streamChunkCache;
		}
		// The second lookup under the lock stops two threads racing on a new set id from each
		// installing a map, which would lose one thread's chunks.
		synchronized (this) {
			streamChunkCache = chunkSets.get(setId);
			if (streamChunkCache != null) {
				return streamChunkCache;
			}
			streamChunkCache = Maps.newConcurrentMap();
			chunkSets.put(setId, streamChunkCache);
		}
		return streamChunkCache;
	}

}
