/*
 * Catalog store for SMTILES tile packages on top of AbstractDataCatalogStore. It lazily looks up
 * the "tileStorageIdDao" bean, keeps data in StorageManager's tile storage and records entries as
 * TILE_STORE. Every item is treated as geographic.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.dao.DataCatalogStorageIdDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;

import java.util.Collections;
import java.util.Set;

public class DataCatalogTileStore extends AbstractDataCatalogStore {

    public DataCatalogTileStore() {
        super();
    }

    public DataCatalogTileStore(int poolSize){
        super(poolSize);
    }

    @Override
    public DataCatalogStorageIdDao getDataCatalogStorageIdDao() {
        // The first call without an injected DAO fetches the bean and caches it through the
        // setter, so later calls return the cached one.
        DataCatalogStorageIdDao dao = super.getDataCatalogStorageIdDao();
        if(dao == null){
            dao = IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean("tileStorageIdDao", DataCatalogStorageIdDao.class);
            setDataCatalogStorageIdDao(dao);
        }
        return dao;
    }

    @Override
    public Set<DataItem.DataItemType> supportDataTypes() {
        // SMTILES is the only accepted type; a new one-element unmodifiable set is built on each
        // call.
        return Collections.unmodifiableSet(Sets.newHashSet(DataItem.DataItemType.SMTILES));
    }

    @Override
    public boolean hasGeographicInfo(DataItem dataItem) {
        return true;
    }

    @Override
    protected Storage getCatalogStorage() {
        return StorageManager.getInstance().getTileStorageInstance();
    }

    @Override
    protected DynamicDataStoreType getStorageType(){
        return DynamicDataStoreType.TILE_STORE;
    }
}
