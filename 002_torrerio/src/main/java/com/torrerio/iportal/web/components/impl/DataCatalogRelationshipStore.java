/*
 * Catalog store for relationship-type data files, built on AbstractDataCatalogStore. It lazily
 * fetches the "relationshipStorageIdDao" bean from the iPortal database context and keeps data in
 * StorageManager's RS storage. Its records are tagged as RELATIONSHIP_STORE. It accepts six file
 * types and decides per item whether that item carries coordinates. output looks up a catalog's
 * stored ID by type and streams the stored content to the caller.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.components.RelationshipDataOutput;
import com.torrerio.iportal.web.dao.DataCatalogStorageIdDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DataCatalogRelationshipStore extends AbstractDataCatalogStore implements RelationshipDataOutput {

    public DataCatalogRelationshipStore() {
        super();
    }

    public DataCatalogRelationshipStore(int poolSize) {
        super(poolSize);
    }

    @Override
    public DataCatalogStorageIdDao getDataCatalogStorageIdDao() {
        // Resolves the DAO bean on first use when none was injected and keeps it through the
        // setter, so later calls skip the lookup.
        DataCatalogStorageIdDao dao = super.getDataCatalogStorageIdDao();
        if (dao == null) {
            dao = IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean("relationshipStorageIdDao", DataCatalogStorageIdDao.class);
            setDataCatalogStorageIdDao(dao);
        }
        return dao;
    }

    @Override
    public Set<DataItem.DataItemType> supportDataTypes() {
        return Collections.unmodifiableSet(Sets.newHashSet(
                DataItem.DataItemType.UDB,
                DataItem.DataItemType.WORKSPACE,
                DataItem.DataItemType.CSV,
                DataItem.DataItemType.EXCEL,
                DataItem.DataItemType.GEOJSON,
                DataItem.DataItemType.SHP));
    }

    @Override
    public boolean hasGeographicInfo(DataItem dataItem) {
        boolean hasGeographicInfo = true;
        // Only CSV and Excel can be judged non-geographic; UDB, workspace, GeoJSON and SHP items
        // are always treated as geographic.
        if(DataItem.DataItemType.CSV == dataItem.type || DataItem.DataItemType.EXCEL == dataItem.type ){
            // CSV needs metadata with x and y index columns plus a separator, while Excel needs x
            // and y index plus field types; for example, a CSV with xIndex and yIndex set but a
            // blank separator gives false.
            hasGeographicInfo = dataItem.dataMetaInfo != null && !StringUtils.isBlank(dataItem.dataMetaInfo.getxIndex()) && !StringUtils.isBlank(dataItem.dataMetaInfo.getyIndex()) && (DataItem.DataItemType.CSV != dataItem.type || !StringUtils.isBlank(dataItem.dataMetaInfo.getSeparator()))
                    && (DataItem.DataItemType.EXCEL != dataItem.type || !ArrayUtils.isEmpty(dataItem.dataMetaInfo.getFieldTypes()));
        }
        return hasGeographicInfo;
    }

    @Override
    protected Storage getCatalogStorage() {
        return StorageManager.getInstance().getRSStorageInstance();
    }

    @Override
    public void output(int catalogId, OutputStream out, String mediaType) throws IOException {
        // mediaType must be a DataItemType constant name such as "CSV", since valueOf throws
        // IllegalArgumentException otherwise.
        Map<DynamicDataStoreType, String> maps = find(catalogId, DataItem.DataItemType.valueOf(mediaType));
        if(maps != null && !StringUtils.isBlank(maps.get(DynamicDataStoreType.RELATIONSHIP_STORE))){
            DataItem dataItem = new DataItem();
            // find yields only IDs keyed by store type, so a bare DataItem is built to carry the
            // relationship-store ID to the storage.
            dataItem.storageId = maps.get(DynamicDataStoreType.RELATIONSHIP_STORE);
            getCatalogStorage().output(dataItem, out, 0, -1, null, mediaType);
        }else{
            // Reached when the catalog has no relationship-store ID for that type, including when
            // find returns null.
            throw new IllegalStateException("unsupport output fileType:" + mediaType);
        }
    }

    @Override
    protected DynamicDataStoreType getStorageType() {
        return DynamicDataStoreType.RELATIONSHIP_STORE;
    }

}
