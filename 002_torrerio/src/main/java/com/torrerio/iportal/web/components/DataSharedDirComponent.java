/*
 * Declares the operations that manage data in shared directories: importing a data item or reading
 * its meta info asynchronously, each handing back a Future to wait on, a catalog import that
 * returns nothing, a check whether an import for an id is running, path-mapping lookups, and
 * deletion by data id.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;

import java.util.List;
import java.util.concurrent.Future;

//管理共享目录的组件

public interface DataSharedDirComponent {
    /**
     * 删除已经导入到共享目录中的数据的配置文件
     * @param dataIds
     */
	public boolean deleteDataMetaInfo(List<Integer> dataIds);
    /**
     * 异步地将数据导入到共享目录
     */
	public Future<?> asyncImportToSharedDirectory(DataItem dataItem);
    /**
     * 异步地从数据库读取数据元信息
     */
	public Future<?> asyncReadDataMetaInfoFromDB(DataItem dataItem);
    /**
     * 是否正在从外部复制数据到共享目录
     */
	public boolean isImportRunning(Integer id);
	// 得到GpaServer专用的共享目录路径映射工具类
	public SharedDirPathMapping getGPAServerSharedDirPathMapping();    
	// 根据共享目录类型，得到共享目录路径映射工具类
	public SharedDirPathMapping getSharedDirPathMapping(String shared_Dir_Mode);
	//异步导入数据到数据目录中
	public void asyncImportToDataCatalog(DataItem dataItem);
	//根据dataId获取 共享目录中的数据信息
	public DataInSharedDir getDataInSharedDir(Integer dataId);
	/**
	 * Takes the same list of data ids as deleteDataMetaInfo and reports the whole batch as one
	 * boolean.
	 */
	public boolean deleteDataInSharedDir(List<Integer> dataIds);
	public String getUserIdByName(String userName);
}
