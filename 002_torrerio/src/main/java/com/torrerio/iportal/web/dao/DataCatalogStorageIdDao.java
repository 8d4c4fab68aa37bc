/*
 * Maps integer data ids to string storage ids: put, get, remove.
 */
package com.torrerio.iportal.web.dao;

public interface DataCatalogStorageIdDao {
    void put(int dataId, String storageId);

    String get(int dataId);

    void remove(int dataId);
}
