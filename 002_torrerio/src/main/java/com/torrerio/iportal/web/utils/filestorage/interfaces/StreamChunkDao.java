package com.torrerio.iportal.web.utils.filestorage.interfaces;

import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * addChunk rejects a chunk that already exists with ChunkExistException. removeChunksBySetId drops
 * the chunk index and chunk data. remove also deletes the underlying stream, so use remove when a
 * whole stream is discarded. getChunksBySetId returns an empty list rather than null when there
 * are no chunks.
 */
public interface StreamChunkDao {

    /**
     * 添加数据流包的索引信息到数据库并添加数据流到底层存储
     * @param key 底层存储的数据流的id
     * @param chunk 包的索引类
     * @throws ChunkExistException
     * @throws IOException
     */
    void addChunk(String key, StreamChunk chunk) throws ChunkExistException, IOException;

    /**
     * 判断某个包序号是否存在
     * @param key 包的id
     * @param sequence 包的序号
     * @return
     */
    boolean exist(String key, int sequence);

    /**
     * 获取所有的分段信息
     * @param key 底层存储的输入流id
     * @return 包含所有分段信息的list，如果没有分段信息，则返回空的list
     */
    List<StreamChunk> getChunksBySetId(String key);

    /**
     * 打开对应id为key的输入流，用于读取底层存储的输入流
     * @param key 底层存储的数据流的id
     * @throws ChunksNotFoundException
     * @throws ChunksNotContinuousException
     * @throws IOException
     */
    InputStream openInputStream(String key ) throws IOException, ChunksNotFoundException, ChunksNotContinuousException;

    /**
     * 删除一个数据流相关的所有分段索引信息和分段信息
     *
     * @param key 底层存储的数据流的id
     * @throws IOException
     */
    void removeChunksBySetId(String key) throws IOException;

    /**
     * 删除数据流和分段相关的索引信息，分段信息和底层的数据流
     * @param key 底层存储的输入流的id
     * @throws IOException
     */
    void remove(String key) throws IOException;
}
