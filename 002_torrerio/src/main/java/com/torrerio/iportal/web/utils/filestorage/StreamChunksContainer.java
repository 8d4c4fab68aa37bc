/*
 * Contract for holding a stream's uploaded chunks, keyed by stream id and chunk sequence, until
 * combineToInputStream joins them into one input stream.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkUnsupportedStopException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the uploaded chunks of streams until they are combined into one stored item.
 */
public interface StreamChunksContainer {
    void storeChunk(String streamId, StreamChunk chunk) throws IOException, ChunkExistException;

    void removeChunk(String chunkId) throws IOException;

    void removeChunks(String streamId) throws IOException;

    void abortStreamChunkStorage(String streamId, int sequence)
            throws ChunkNotFoundException, ChunkUnsupportedStopException;

    /**
     * Fails with a checked exception when the stream has no chunks or its chunks are not
     * continuous.
     */
    InputStream combineToInputStream(String streamId)
            throws ChunksNotFoundException, ChunksNotContinuousException, IOException;

    long getTotalSize(String streamId);

    boolean isOperating(String streamId);
}
