package com.torrerio.iportal.web.utils.filestorage.interfaces;

import com.torrerio.iportal.web.commontypes.StreamChunkMetaInfo;

import java.util.List;

/**
 * Holds only chunk index records, not stream data. Results come back as booleans rather than
 * checked exceptions, and a key with no records gives an empty list.
 */
public interface StreamChunkMetaInfoDao {

    /**
     * 添加分段索引信息
     * @param key 底层存储流的id
     * @param chunk 分段索引信息
     */
    boolean addChunkMetaInfo(String key, StreamChunkMetaInfo chunk);

    /**
     * 获取所有的分段索引信息
     * @param key 底层存储流的id
     * @return 表示索引的list，如果没有索引，则返回空的list
     */
    List<StreamChunkMetaInfo> getChunkMetaInfosBySetId(String key);

    /**
     * 移除key所有相关的分段索引信息
     * @param key 底层存储流的id
     */
    boolean removeChunkMetaInfosBySetId(String key);

    /**
     * 移除与key对应的包索引信息
     * @param key 底层存储流的id
     */
    boolean removeChunkMetaInfo(String key);
}
