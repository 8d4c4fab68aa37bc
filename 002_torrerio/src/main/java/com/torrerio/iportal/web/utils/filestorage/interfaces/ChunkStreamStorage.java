package com.torrerio.iportal.web.utils.filestorage.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ChunkStreamStorage {

    /**
     * Stores the stream under key. openInputStream later joins the stored streams in the order the
     * keys are listed.
     */
    void add(String key, InputStream value) throws IOException;

    /**
     * 将多个包组合成输入流
     * 严格要求包的流的顺序
     * @param keys 包所在DAO管理的id
     * @return 按顺序组合的整体输入流
     * @throws IOException
     */
    public InputStream openInputStream(List<String> keys) throws IOException;
    
    /**
     * 移除id对应的底层存储的数据流
     * @param key
     * @throws IOException 
     */
    public void remove(String key) throws IOException;

}
