/*
 * Writes chunks through a DAO that the constructor wires up, and tracks each chunk in a memory
 * cache keyed by stream id and sequence while it is being written. storeChunk puts the chunk into
 * the cache before writing and takes it out afterwards, whether the write succeeds or fails, so
 * the cache holds only chunks in mid-write. Aborting, size totals and the operating check read
 * that cache. Removal and combining go straight to the DAO.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.commontypes.ValueExistsException;
import com.torrerio.iportal.web.dao.impl.StreamChunkMetaInfoDaoDBImpl;
import com.torrerio.iportal.web.utils.cache.ConcurrentMemoryUploadingChunkCache;
import com.torrerio.iportal.web.utils.cache.UploadingChunkCache;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkUnsupportedStopException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.StreamChunkDao;
import java.io.IOException;
import java.io.InputStream;
import org.apache.ibatis.session.SqlSession;

/**
 * The chunks of uploads in progress: each chunk's bytes go to the data storage and its record to the
 * portal's database (SeparatedStreamChunkDaoImpl); the chunks still being written are held in memory
 * (UploadingChunkCache) so that they can be stopped and counted.
 */
public class StreamChunksContainerImpl implements StreamChunksContainer {
    private final StreamChunkDao chunkDao;
    private final UploadingChunkCache uploadingChunks = new ConcurrentMemoryUploadingChunkCache();

    /**
     * Builds the DAO chain once. The meta-info DAO runs on the given session and has its table
     * initialised before any chunk is stored. It is plugged into the separated chunk DAO together
     * with the byte storage adaptor.
     */
    public StreamChunksContainerImpl(SqlSession session) {
        StreamChunkMetaInfoDaoDBImpl metaInfoDao = new StreamChunkMetaInfoDaoDBImpl(session);
        metaInfoDao.initTable();
        SeparatedStreamChunkDaoImpl dao = new SeparatedStreamChunkDaoImpl();
        dao.setStreamChunkMetaInfoDao(metaInfoDao);
        dao.setChunkStreamStorage(new ChunkStreamStorageAdaptor());
        this.chunkDao = dao;
    }

    @Override
    public void storeChunk(String streamId, StreamChunk chunk) throws IOException, ChunkExistException {
        int sequence = chunk.getMetaInfo().sequence;
        try {
            // putIfAbsent is the duplicate guard. A second upload of the same stream and sequence
            // is rejected while the first is still being written. Once the first finishes, the
            // cache no longer holds it.
            uploadingChunks.putIfAbsent(streamId, sequence, chunk);
        } catch (ValueExistsException e) {
            throw new ChunkExistException(streamId, sequence, e);
        }
        try {
            chunkDao.addChunk(streamId, chunk);
        } finally {
            uploadingChunks.remove(streamId, sequence);
        }
    }

    @Override
    public void removeChunk(String chunkId) throws IOException {
        chunkDao.remove(chunkId);
    }

    @Override
    public void removeChunks(String streamId) throws IOException {
        chunkDao.removeChunksBySetId(streamId);
    }

    @Override
    public void abortStreamChunkStorage(String streamId, int sequence)
            throws ChunkNotFoundException, ChunkUnsupportedStopException {
        // Only a chunk in mid-write can be stopped. A chunk that has finished, or was never
        // started, is no longer in the cache and gives ChunkNotFoundException.
        StreamChunk chunk = uploadingChunks.get(streamId, sequence);
        if (chunk == null) {
            throw new ChunkNotFoundException(streamId, sequence);
        }
        try {
            // Some chunk kinds cannot be stopped. Their UnsupportedOperationException is rethrown
            // as the checked exception of the interface.
            chunk.stop();
        } catch (UnsupportedOperationException e) {
            throw new ChunkUnsupportedStopException(streamId, sequence, e);
        }
    }

    @Override
    public InputStream combineToInputStream(String streamId)
            throws ChunksNotFoundException, ChunksNotContinuousException, IOException {
        return chunkDao.openInputStream(streamId);
    }

    @Override
    public long getTotalSize(String streamId) {
        // Adds the sizes declared in the meta info of stored chunks and of chunks still being
        // written. For example, two stored 5 MB chunks and one 5 MB chunk in progress give 15 MB.
        long size = 0;
        for (StreamChunk chunk : chunkDao.getChunksBySetId(streamId)) {
            size += chunk.getMetaInfo().size;
        }
        for (StreamChunk chunk : uploadingChunks.get(streamId)) {
            size += chunk.getMetaInfo().size;
        }
        return size;
    }

    @Override
    public boolean isOperating(String streamId) {
        // True while at least one chunk of the stream is in the cache, that is, still being
        // written.
        return !uploadingChunks.get(streamId).isEmpty();
    }
}
