/*
 * Connects the GPA side to structured-data storage. It reports the current PostGIS storage
 * connection by parsing its JDBC URL, and it copies, deletes and registers structured data by
 * delegating to StructureddataComponent and StructureddataDao. A copy first creates a new portal
 * data item, then copies the table and writes its metadata, and removes that item if a later step
 * fails. A delete drops each table before removing the items and their metadata inside one
 * transaction.
 */
package com.torrerio.iportal.structureddata.component.impl;

import com.torrerio.iportal.gpa.component.GPASDComponent;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.dao.StructureddataDao;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.rest.HttpException;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("gpaSDComponent")
public class GPASDComponentImpl implements GPASDComponent {

    /**
     * Lower bound of the copy suffix. With Short.MAX_VALUE 32767, nextRandomId yields 100 + [0,
     * 32666], so 100 to 32766.
     */
    private static final Integer MIN_RANDOM_ID = 100;

    private final SecureRandom random = new SecureRandom();

    StorageManager storageManager = StorageManager.getInstance();

    @Autowired
    private StructureddataComponent structureddataComponent;
    @Autowired
    private StructureddataDao structureddataDao;

    @Override
    public DatasourceConnectionInfo getSDPGConnectionInfo() {
        DataSourceConnectionPoolInfo curStorage = storageManager.getStorage();
        DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
        // With no storage, or a blank URL or username, an empty info object with unset fields is
        // returned, so callers must check its fields.
        if (curStorage == null || StringUtils.isBlank(curStorage.jdbcUrl) || StringUtils.isBlank(curStorage.username)) {
            return datasourceConnectionInfo;
        }
        String[] strArray = curStorage.jdbcUrl.split("//");
        datasourceConnectionInfo.server = strArray[1].split("/")[0];
        datasourceConnectionInfo.user = curStorage.username;
        datasourceConnectionInfo.password = curStorage.password;
        datasourceConnectionInfo.dataBase = StringUtils.substringBefore(strArray[1].split("/")[1], "?");
        datasourceConnectionInfo.engineType = EngineType.POSTGIS;
        datasourceConnectionInfo.driver = curStorage.driverClass;
        return datasourceConnectionInfo;
    }

    @Override
    public CommonDataMetaInfo getSimpleDataMetaInfo(String dataId) {
        return structureddataComponent.getSimpleDataMetaInfo(dataId);
    }

    private Integer nextRandomId() {
        return MIN_RANDOM_ID + random.nextInt(Short.MAX_VALUE - MIN_RANDOM_ID);
    }

    @Override
    public DataItem copyData(DataItem dataItem) {
        // The copy's name is the source file name plus a random suffix, for example "roads" with
        // id 4521 becomes "roads_4521".
        CommonDataMetaInfo commonDataMetaInfo = structureddataComponent.getSimpleDataMetaInfo(dataItem.id.toString());
        Integer id = nextRandomId();
        commonDataMetaInfo.name = dataItem.fileName +"_" + id;

        // The item record is created first so that its new id can become part of the copied table
        // name.
        DataItem copeDataItem = structureddataComponent.createDataItemRecodeInPortalStorage(commonDataMetaInfo);

        // 复制数据表
        String sourceTableName = commonDataMetaInfo.tableName;
        // The target table name is built from the new item's file name, passed through
        // useChineseSpell, and the new item's id.
        commonDataMetaInfo.tableName = Tool.resolveTableName(Tool.useChineseSpell(copeDataItem.fileName), copeDataItem.id.toString());
        String oldTableName = structureddataDao.selectTableName(commonDataMetaInfo.tableName);
        // An existing table with that name is never overwritten: the new item is deleted and a 500
        // error is thrown.
        if (StringUtils.isNotEmpty(oldTableName)) {
            structureddataComponent.deleteDataItemInPortalStorage(Arrays.asList(copeDataItem.id.toString()));
            throw new HttpException(500, "Copy table failed, the table name is " + dataItem.fileName);
        }
        // Points the metadata at the copy, so the inserted row describes the new item and not the
        // source.
        commonDataMetaInfo.id = copeDataItem.id.toString();

        try {
            structureddataDao.copyTable(commonDataMetaInfo.tableName, sourceTableName);
            structureddataDao.insertDataMetaInfo(commonDataMetaInfo);
        } catch (RuntimeException e) {
            // On any runtime failure during the table copy or the metadata insert, the new item
            // record is deleted before the exception is rethrown.
            structureddataComponent.deleteDataItemInPortalStorage(Arrays.asList(copeDataItem.id.toString()));
            throw e;
        }

        return copeDataItem;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteDatas(List<String> deleteIDs) {
        // 删除表
        for (String deleteId : deleteIDs) {
            CommonDataMetaInfo dataMetaInfo = structureddataComponent.getSimpleDataMetaInfo(deleteId);
            // Ids without metadata have no table to drop, but they are still passed to the item
            // and metadata deletions below.
            if (dataMetaInfo != null) {
                structureddataComponent.dropTable(dataMetaInfo.tableName);
            }
        }
        structureddataComponent.deleteDataItemInPortalStorage(deleteIDs);
        // The returned value reflects only the metadata deletion.
        return structureddataComponent.deleteDataMeta(deleteIDs);
    }

    @Override
    public void updateDataMetaInfo(DataItem dataItem) {
        structureddataComponent.refreshDataMetaInfo(dataItem.id);
    }

    @Override
    public void addDataMetaInfo(CommonDataMetaInfo dataMetaInfo) {
        // A missing table name is derived from the name, passed through useChineseSpell, and the
        // id, the same way copyData builds one.
        if (StringUtils.isEmpty(dataMetaInfo.tableName)) {
            dataMetaInfo.tableName = Tool.resolveTableName(Tool.useChineseSpell(dataMetaInfo.name), dataMetaInfo.id);
        }
        structureddataDao.insertDataMetaInfo(dataMetaInfo);
    }
}
