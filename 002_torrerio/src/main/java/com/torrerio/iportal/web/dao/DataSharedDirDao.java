/*
 * Declares storage operations for records of data placed in the shared directory. It covers
 * insert, read by id, update, batch delete, and search driven by one search parameter type, either
 * as a page or as a count.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataSharedDirSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface DataSharedDirDao {

	boolean insertDataInSharedDir(DataInSharedDir dataInSharedDir);

	DataInSharedDir selectDataInSharedDir(Integer dataId);

	boolean updateDataInSharedDir(DataInSharedDir dataInSharedDir);

	boolean deleteDataInSharedDir(List<Integer> ids);

	Page<DataInSharedDir> selectDataSharedDirsByParam(DataSharedDirSearchParameter parameter);

	/**
	 * Accepts the same filter object as selectDataSharedDirsByParam but returns an Integer count
	 * instead of a page of records.
	 */
	Integer selectDirCountBySearchParameter(DataSharedDirSearchParameter parameter);

	List<DataInSharedDir> selectDataSharedDirsByDataIds(List<Integer> ids);

}
