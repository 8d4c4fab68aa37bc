package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;

import java.util.concurrent.Future;

/**
 * The async methods return Future<?>, so callers can wait or cancel but get no typed result.
 * asyncImportToDataCatalog returns void and cannot be awaited. isImportRunning answers by data id.
 * Ids are boxed Integer, so null can be passed.
 */
public interface GPASharedDirComponent {

    /**
     * Get DataInSharedDir entity by dataId.
     *
     * @param dataId
     * @return
     */
    public DataInSharedDir getDataInSharedDir(Integer dataId);


    /**
     * Delete DataInSharedDir by dataId.
     *
     * @param dataId
     * @return
     */
    public boolean deleteDataInSharedDir(Integer dataId);

    /**
     * Get SharedDirPathMapping.
     *
     * @return
     */
    public SharedDirPathMapping getSharedDirPathMapping();


    /**
     * Import to SharedDirectory asynchronously.
     *
     * @param dataItem
     * @return
     */
    public Future<?> asyncImportToSharedDirectory(DataItem dataItem);


    /**
     * Index data into data catalog.
     *
     * @param dataItem
     */
    public void asyncImportToDataCatalog(DataItem dataItem);


    /**
     * Check whether data is being imported or not.
     *
     * @param dataId
     * @return
     */
    public boolean isImportRunning(Integer dataId);

    /**
     * 异步从数据库读取数据元信息
     *
     * @param dataItem
     * @return
     */
    public Future<?> asyncReadDataMetaInfoFromDB(DataItem dataItem);

    /**
     * Get user Id by user login name.
     *
     * @return
     */
    public String getUserIdByName(String userName);
}
